// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
    ItemStack getResult();
    void setResult(ItemStack result);
}
