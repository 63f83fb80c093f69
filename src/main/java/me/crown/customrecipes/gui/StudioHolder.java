/*
 * Common base for the plugin's inventory holders; the subclass type tells which screen an
 * inventory belongs to.
 */
package me.crown.customrecipes.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public abstract class StudioHolder implements InventoryHolder {
    private Inventory inventory;

    /**
     * Package-private setter; getInventory returns null until this has been called.
     */
    final void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public final Inventory getInventory() {
        return inventory;
    }
}
