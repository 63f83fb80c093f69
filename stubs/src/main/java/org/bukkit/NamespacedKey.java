// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private static final Pattern VALID = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public NamespacedKey(String namespace, String key) {
        // Here '/' passes in the namespace too, while Paper allows it only in the key.
        if (!VALID.matcher(namespace).matches() || !VALID.matcher(key).matches()) throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    @Override public boolean equals(Object other) { return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
