// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

/** Fired when a crafting grid matches a recipe, before the player takes the result. */
public class PrepareItemCraftEvent extends Event {
    private final Recipe recipe;
    private final InventoryView view;

    public PrepareItemCraftEvent(Recipe recipe, InventoryView view) {
        this.recipe = recipe;
        this.view = view;
    }

    public Recipe getRecipe() { return recipe; }
    public InventoryView getView() { return view; }
    public CraftingInventory getInventory() { return (CraftingInventory) view.getTopInventory(); }
}
