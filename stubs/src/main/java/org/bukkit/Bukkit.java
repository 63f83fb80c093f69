// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * Here setServer can replace an existing server. Paper refuses a second one.
     */
    private static Server server;

    private Bukkit() {}

    /** Stand-in only: the stand-in server sets itself here when it starts. */
    public static void setServer(Server current) { server = current; }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return server.createInventory(holder, size, title); }
    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }
    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
    public static Recipe getRecipe(NamespacedKey key) { return server.getRecipe(key); }
    public static Iterator<Recipe> recipeIterator() { return server.recipeIterator(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
