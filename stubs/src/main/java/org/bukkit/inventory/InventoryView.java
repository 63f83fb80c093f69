// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A screen a player has open: raw slots below the top inventory's size are the top inventory,
 * the ones after it the player's own.
 */
public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    ItemStack getItem(int rawSlot);
    void setItem(int rawSlot, ItemStack item);
    ItemStack getCursor();
    void setCursor(ItemStack item);
}
