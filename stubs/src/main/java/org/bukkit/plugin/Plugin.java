// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    void onEnable();
    void onDisable();
}
