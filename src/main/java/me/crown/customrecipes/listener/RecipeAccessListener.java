/*
 * Enforces per-recipe crafting permissions and unlocks recipes when a player joins. When a
 * crafting grid matches a keyed recipe the registrar knows, a player lacking that recipe's
 * permission has the result cleared and gets a denial message, rate-limited per player. On join,
 * every recipe is discovered for the player if the auto-discover setting is on.
 */
package me.crown.customrecipes.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.crown.customrecipes.CustomRecipesPlugin;
import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.text.StudioText;

import org.bukkit.Keyed;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public final class RecipeAccessListener implements Listener {
    private final CustomRecipesPlugin plugin;
    /**
     * Time of the last denial message per player, in epoch milliseconds; entries are only added or
     * overwritten here.
     */
    private final Map<UUID, Long> lastDeniedMessage = new HashMap<>();

    public RecipeAccessListener(CustomRecipesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // Only keyed recipes can be looked up; recipes the registrar doesn't find are left
        // untouched.
        if (event.getRecipe() instanceof Keyed keyed) {
            plugin.registrar().find(keyed.getKey()).ifPresent(definition -> enforce(event, definition));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.settings().autoDiscover()) {
            plugin.registrar().discoverAll(event.getPlayer());
        }
    }

    private void enforce(PrepareItemCraftEvent event, RecipeDefinition definition) {
        // A blank permission means anyone may craft the recipe.
        if (definition.permission().isBlank()) {
            return;
        }
        if (!(event.getView().getPlayer() instanceof Player player)) {
            return;
        }
        if (player.hasPermission(definition.permission())) {
            return;
        }
        // The result is cleared on every denied prepare event, before the throttle check, so the
        // slot stays empty even while messages are suppressed.
        event.getInventory().setResult(null);
        long now = System.currentTimeMillis();
        // At most one message per player every 2500 ms; a player never messaged defaults to 0, so
        // the first denial always sends.
        if (now - lastDeniedMessage.getOrDefault(player.getUniqueId(), 0L) < 2500) {
            return;
        }
        lastDeniedMessage.put(player.getUniqueId(), now);
        player.sendMessage(StudioText.mm("<red>You need <white>" + definition.permission() + "</white> to craft this recipe."));
    }
}
