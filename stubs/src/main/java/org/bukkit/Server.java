// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Inventory createInventory(InventoryHolder holder, int size, Component title);
    boolean addRecipe(Recipe recipe);
    boolean removeRecipe(NamespacedKey key);
    Recipe getRecipe(NamespacedKey key);
    Iterator<Recipe> recipeIterator();
    Collection<? extends Player> getOnlinePlayers();
}
