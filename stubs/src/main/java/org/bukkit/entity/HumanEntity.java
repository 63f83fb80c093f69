// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends CommandSender {
    UUID getUniqueId();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    InventoryView getOpenInventory();
    boolean discoverRecipe(NamespacedKey recipe);
    int discoverRecipes(Collection<NamespacedKey> recipes);
}
