// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Values by dotted path; nested maps are sections and item stacks are kept as objects. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection child) child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection section ? section : null; }
    @Override public String getString(String path, String def) { Object value = get(path); return value == null || value instanceof MemorySection ? def : value.toString(); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number value ? value.intValue() : def; }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number value ? value.longValue() : def; }
    @Override public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> value ? value : def; }
    @Override public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack value ? value : null; }

    @Override public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            // Here a null value under a missing parent still creates that empty section, whereas
            // Bukkit returns without creating it.
            MemorySection child = values.get(head) instanceof MemorySection existing ? existing : new MemorySection();
            values.put(head, child);
            child.set(path.substring(dot + 1), value);
        } else if (value == null) values.remove(path);
        else values.put(path, value);
    }

    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof MemorySection child ? child.get(path.substring(dot + 1)) : null;
    }

    /** Takes in a parsed YAML map: a map tagged "==" is an item stack, any other map a section. */
    protected void load(Map<?, ?> raw) {
        values.clear();
        raw.forEach((key, value) -> values.put(String.valueOf(key), read(value)));
    }

    /** The reverse of load, as plain maps and lists for a YAML writer. */
    protected Map<String, Object> dump() {
        Map<String, Object> raw = new LinkedHashMap<>();
        values.forEach((key, value) -> raw.put(key, write(value)));
        return raw;
    }

    private static Object read(Object value) {
        // Any map with a "==" key becomes an item stack whatever class it names, whereas Bukkit
        // picks the class from that value.
        if (value instanceof Map<?, ?> map && map.containsKey("==")) return ItemStack.deserialize(map);
        if (value instanceof Map<?, ?> map) { MemorySection section = new MemorySection(); section.load(map); return section; }
        if (value instanceof List<?> list) { List<Object> copy = new ArrayList<>(); list.forEach(item -> copy.add(read(item))); return copy; }
        return value;
    }

    private static Object write(Object value) {
        if (value instanceof ItemStack item) return item.serialize();
        if (value instanceof MemorySection section) return section.dump();
        if (value instanceof List<?> list) { List<Object> copy = new ArrayList<>(); list.forEach(item -> copy.add(write(item))); return copy; }
        return value;
    }
}
