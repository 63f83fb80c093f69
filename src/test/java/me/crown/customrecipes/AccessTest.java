/*
 * Checks who may craft and who learns recipes on join. A recipe with a permission string gives no
 * result until the player holds that permission, while an open recipe crafts at once. Joining
 * players discover only the enabled recipe whose second flag is true, and none once auto-discover
 * is turned off.
 */
package me.crown.customrecipes;

import static me.crown.customrecipes.model.RecipeType.SHAPED;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import me.crown.customrecipes.model.RecipeDefinition;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AccessTest extends ServerTest {
    @Test void craftPermissionClearsTheResultAndTellsThePlayerOnce() throws Exception {
        seed(new RecipeDefinition("vip", SHAPED, true, true, false, "recipes.vip", new ItemStack(DIAMOND), List.of(new ItemStack(COAL)), "tester", 1, 1),
                recipe("free", SHAPED, BREAD, WHEAT));
        start();
        var alex = server.join("Alex", false);
        assertNull(server.craft(alex, key("vip")));
        // The second refused craft adds no message, so the player's message list holds a single
        // line.
        assertNull(server.craft(alex, key("vip")));
        assertEquals(List.of("You need recipes.vip to craft this recipe."), alex.messages());
        assertEquals(BREAD, server.craft(alex, key("free")).getType());
        alex.grant("recipes.vip");
        assertEquals(DIAMOND, server.craft(alex, key("vip")).getType());
    }

    @Test void joiningPlayersDiscoverRecipesThatAllowItWhenAutoDiscoverIsOn() throws Exception {
        // Of the three recipes, "off" is disabled and "hidden" has its second boolean false, so
        // "shown" is the only one a joining player discovers.
        seed(recipe("shown", SHAPED, STICK, OAK_PLANKS), recipe("off", SHAPED, BREAD, WHEAT).withEnabled(false),
                new RecipeDefinition("hidden", SHAPED, true, false, false, "", new ItemStack(TORCH), List.of(new ItemStack(COAL)), "tester", 1, 1));
        start();
        assertEquals(Set.of(key("shown")), server.join("Steve", false).discovered());
        server.stop();
        // Restarting with this config text switches discovery off for later joins.
        start("auto-discover: false\n");
        assertTrue(server.join("Alex", false).discovered().isEmpty());
    }
}
