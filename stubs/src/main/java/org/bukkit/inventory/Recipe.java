// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
