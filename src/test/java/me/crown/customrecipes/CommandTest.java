/*
 * Drives the er command from the console and from a player. Each subcommand is checked against
 * live registration, recipes.yml and the text in the log or chat. The areas covered are toggling,
 * paging, info, blocking the server's own recipes for a result, help, unknown words and tab
 * completion.
 */
package me.crown.customrecipes;

import static me.crown.customrecipes.model.RecipeType.SHAPED;
import static me.crown.customrecipes.model.RecipeType.SHAPELESS;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;

import me.crown.customrecipes.model.RecipeDefinition;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    @Test void enableDisableToggleAndShiftClickChangeTheLiveRecipe() throws Exception {
        seed(recipe("wand", SHAPED, STICK, DIAMOND));
        start();
        console("er disable wand");
        assertFalse(registered("wand"));
        console("er enable wand");
        assertTrue(registered("wand"));
        console("er toggle wand");
        assertFalse(registered("wand"));
        // Console-run actions are echoed into the log with a [console] prefix.
        assertTrue(log().contains("[console] Recipe disabled: wand"));
        var steve = op("Steve");
        run(steve, "er");
        // A shift-left-click on the first library icon re-enables the recipe, and the change is
        // written to recipes.yml and shown in the icon lore.
        click(steve, 0, ClickType.SHIFT_LEFT);
        assertEquals("Recipe enabled: wand", last(steve));
        assertTrue(registered("wand"));
        assertTrue(lore(steve, 0).contains("Enabled"));
        assertTrue(Files.readString(data().resolve("recipes.yml")).contains("enabled: true"));
    }

    @Test void listShowsEightAPageClampedAndSaysWhenEmpty() throws Exception {
        // Nine recipes at eight a page make two pages, so page 2 holds only r9.
        seed(IntStream.rangeClosed(1, 9).mapToObj(i -> recipe("r" + i, SHAPED, DIAMOND_SWORD, STICK)).toArray(RecipeDefinition[]::new));
        start();
        console("er list 2");
        assertTrue(log().contains("page 2/2\n[console] ● r9 → Diamond Sword\n"));
        output.reset();
        // A page past the end is clamped to the last page, and a word that is not a number falls
        // back to page 1.
        console("er list 99");
        assertTrue(log().contains("page 2/2"));
        output.reset();
        console("er list none");
        assertTrue(log().contains("page 1/2\n[console] ● r1 → Diamond Sword"));
        // With recipes.yml deleted, the reload empties the library and list prints its empty
        // message.
        Files.delete(data().resolve("recipes.yml"));
        console("er reload");
        console("er list");
        assertTrue(log().endsWith("[console] No recipes have been saved yet.\n"));
    }

    @Test void infoTellsResultTypeStatusAndBlocking() throws Exception {
        // "1 hidden of 1" counts the server's own recipes for the same result, here the one torch
        // recipe. "off" has blocking saved but is disabled, so info reports the originals as
        // allowed and adds a note.
        seed(recipe("coal_torch", SHAPELESS, TORCH, COAL).withSuppressExisting(true), recipe("off", SHAPED, TORCH, STICK).withEnabled(false).withSuppressExisting(true));
        start();
        console("er info coal_torch");
        assertTrue(log().contains("[console] Result: Torch x1\n[console] Type: Shapeless • Status: enabled\n[console] Existing recipes: blocked (1 hidden of 1)\n"));
        output.reset();
        console("er info off");
        assertTrue(log().contains("Status: disabled\n[console] Existing recipes: allowed (1 hidden of 1)\n[console] Blocking is saved and will apply when this recipe is enabled."));
        console("er info nope");
        assertTrue(log().contains("[console] No recipe named nope exists."));
        console("er info");
        assertTrue(log().endsWith("[console] Add a recipe ID. Use /er list to see them.\n"));
    }

    @Test void originalsBlockAndAllowTheServersRecipesForTheResult() throws Exception {
        seed(recipe("coal_torch", SHAPELESS, TORCH, COAL));
        start();
        var torch = NamespacedKey.minecraft("torch");
        console("er originals coal_torch");
        assertTrue(log().contains("[console] Use /er originals <recipe> <block|allow>."));
        console("er originals coal_torch maybe");
        assertTrue(log().contains("[console] Choose block or allow."));
        // Blocking removes only recipes for the same result, so minecraft:torch goes and
        // minecraft:stick stays.
        console("er originals coal_torch block");
        assertNull(Bukkit.getRecipe(torch));
        assertNotNull(Bukkit.getRecipe(NamespacedKey.minecraft("stick")));
        // "off" is accepted as a synonym for allow, and the vanilla torch recipe comes back.
        console("er originals coal_torch off");
        assertNotNull(Bukkit.getRecipe(torch));
        assertTrue(log().endsWith("[console] Existing result recipes allowed for: coal_torch\n"));
    }

    @Test void helpUnknownWordsAndTabCompletion() throws Exception {
        seed(recipe("wand", SHAPED, STICK, DIAMOND));
        start();
        var steve = op("Steve");
        run(steve, "er help");
        assertTrue(steve.messages().contains("/er create [shaped|shapeless] — start a recipe"));
        run(steve, "er dance");
        assertEquals("Unknown option. Use /er help.", last(steve));
        // Completion filters by the typed prefix, and "W" still matches "wand", so case is
        // ignored.
        assertEquals(List.of("create"), server.tabComplete(steve, "er cr"));
        assertEquals(List.of("shaped", "shapeless"), server.tabComplete(steve, "er create "));
        assertEquals(List.of("wand"), server.tabComplete(steve, "er toggle W"));
        assertEquals(List.of("block", "allow"), server.tabComplete(steve, "er originals wand "));
    }
}
