/*
 * Walks the recipe editor through clicks and chat answers. A draft opens on a free id, and grid
 * cells take copies of cursor or shift-clicked items. The result amount can be nudged but stays at
 * least 1, and save lists every validation error before it registers anything. The settings screen
 * renames, retypes, blocks, hides, sets permissions and copies, and delete asks for confirmation
 * and writes a backup.
 */
package me.crown.customrecipes;

import static me.crown.customrecipes.model.RecipeType.SHAPED;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;

/**
 * Editor slots: grid 10-12, 19-21, 28-30, result 25, -1 at 24, +1 at 26, Back 45, Clear 47, Save
 * 49, settings 51. The player's inventory starts at raw slot 54, or 45 under the settings screen.
 */
class EditorTest extends ServerTest {
    /**
     * Because new_shaped_recipe is taken, the draft gets the suffix _2. A shapeless draft starts
     * from its own base id. Slot 11 on the type screen picks shaped, and slot 51 opens settings,
     * whose id lore starts with the id.
     */
    @Test void createOpensTheEditorOnADraftWithAFreeId() throws Exception {
        seed(recipe("new_shaped_recipe", SHAPED, STICK, OAK_PLANKS));
        start();
        var steve = op("Steve");
        run(steve, "er create");
        assertEquals("Choose Recipe Type", title(steve));
        click(steve, 11);
        assertEquals("Recipe Workbench", title(steve));
        click(steve, 51);
        assertTrue(lore(steve, 11).startsWith("new_shaped_recipe_2 |"));
        run(steve, "er create shapeless");
        click(steve, 51);
        assertTrue(lore(steve, 11).startsWith("new_shapeless_recipe |"));
        run(steve, "er create round");
        assertEquals("Use /er create shaped or /er create shapeless.", last(steve));
    }

    @Test void editorCopiesCursorItemsAndKeepsTheResultAmountInRange() throws Exception {
        start();
        var steve = op("Steve");
        steve.give(new ItemStack(ENDER_PEARL, 16));
        steve.give(new ItemStack(STICK));
        steve.give(new ItemStack(COAL));
        run(steve, "er create shaped");
        // Clicking inventory slot 54 picks up the 16 pearls, and clicking grid cell 10 places a
        // one-item copy. The cursor still holds all 16.
        click(steve, 54, 10);
        assertEquals(1, slot(steve, 10).getAmount());
        assertEquals(16, steve.getOpenInventory().getCursor().getAmount());
        // A right-click on a grid cell empties it.
        click(steve, 10, ClickType.RIGHT);
        assertNull(slot(steve, 10));
        // Setting the result from a 16-pearl cursor keeps the stack's amount. Pressing -1 once
        // gives 16 - 1 = 15.
        click(steve, 25, 26);
        assertEquals(16, slot(steve, 25).getAmount());
        click(steve, 24, 54);
        assertEquals(15, slot(steve, 25).getAmount());

        // Shift-left-clicks fill the next free grid cells in order: the stick goes to 10 and the
        // coal to 11, one item each.
        click(steve, 55, ClickType.SHIFT_LEFT);
        click(steve, 56, ClickType.SHIFT_LEFT);
        assertEquals(STICK, slot(steve, 10).getType());
        assertEquals(1, slot(steve, 11).getAmount());
        // A shift-right-click makes the coal the result at amount 1. Pressing -1 then leaves it at
        // 1, so the lower bound holds.
        click(steve, 56, ClickType.SHIFT_RIGHT);
        click(steve, 24);
        assertEquals(COAL, slot(steve, 25).getType());
        assertEquals(1, slot(steve, 25).getAmount());
        // Clear empties the grid, and Back returns to the library without writing the draft to
        // recipes.yml.
        click(steve, 47);
        assertNull(slot(steve, 10));
        click(steve, 45);
        assertEquals("Easy Recipes", title(steve));
        assertFalse(Files.readString(data().resolve("recipes.yml")).contains("new_shaped_recipe"));
    }

    @Test void saveReportsEachErrorAndRegistersAValidRecipe() throws Exception {
        start();
        var steve = op("Steve");
        var alex = server.join("Alex", false);
        steve.give(new ItemStack(DIAMOND));
        steve.give(new ItemStack(STICK));
        steve.give(new ItemStack(DIAMOND_SWORD));
        run(steve, "er create shaped");
        // An empty draft reports both errors at once and stays on the workbench.
        click(steve, 49);
        assertEquals(List.of("Fix this before saving:", "• Choose a recipe result.", "• Add at least one ingredient."), steve.messages());
        assertEquals("Recipe Workbench", title(steve));

        // Each pick-up, place and put-back fills the right column: diamond in 12 and 21, stick in
        // 30. Trimming the empty columns leaves a single column of rows "A", "A", "B".
        click(steve, 54, 12, 21, 54, 55, 30, 55);
        click(steve, 56, ClickType.SHIFT_RIGHT);
        click(steve, 49);
        assertEquals("Recipe saved: new_shaped_recipe", last(steve));
        assertEquals("Easy Recipes", title(steve));
        var recipe = (ShapedRecipe) Bukkit.getRecipe(key("new_shaped_recipe"));
        assertArrayEquals(new String[]{"A", "A", "B"}, recipe.getShape());
        // A player who joined before the save already knows the new recipe. The first save also
        // leaves one backup file.
        assertTrue(alex.discovered().contains(key("new_shaped_recipe")));
        assertTrue(Files.readString(data().resolve("recipes.yml")).contains("new_shaped_recipe:"));
        assertEquals(1, Files.list(data().resolve("backups")).count());

        run(steve, "er create shaped");
        click(steve, 54, ClickType.SHIFT_LEFT);
        click(steve, 56, ClickType.SHIFT_RIGHT);
        click(steve, 51, 11);
        // "x" is one character, below the 2-64 id rule, and "bad perm!" holds a space and a "!",
        // which the permission check refuses.
        say(steve, "x");
        click(steve, 31);
        say(steve, "bad perm!");
        click(steve, 40, 49);
        assertTrue(steve.messages().containsAll(List.of("• ID must be 2-64 lowercase characters: letters, numbers, _, -, / or .",
                "• Permission contains unsupported characters.")));
        click(steve, 51, 11);
        // The typed name becomes new_shaped_recipe, which the earlier save already uses. "none"
        // clears the permission, so the clash is the only error left.
        say(steve, "New Shaped Recipe");
        click(steve, 31);
        say(steve, "none");
        click(steve, 40, 49);
        assertEquals("• Another recipe already uses that name.", last(steve));
        assertEquals("Recipe Workbench", title(steve));
    }

    @Test void settingsRenameRetypeBlockHidePermitAndCopy() throws Exception {
        seed(recipe("wand", SHAPED, TORCH, COAL, STICK));
        start();
        var steve = op("Steve");
        run(steve, "er");
        click(steve, 0, ClickType.RIGHT);
        assertEquals("Recipe Settings", title(steve));
        assertTrue(lore(steve, 22).contains("Matches: 1 • Hidden: 0"));
        // The results below show what 13, 22 and 29 did: the recipe turns shapeless with two
        // choices, minecraft:torch is blocked, and the recipe is hidden from discovery.
        click(steve, 13, 22, 29, 31);
        say(steve, "wand.use");
        assertTrue(lore(steve, 31).startsWith("wand.use"));
        click(steve, 11);
        // "Magic Wand" becomes magic_wand. Saving under the new id drops "wand" from both the
        // registry and info.
        say(steve, "Magic Wand");
        assertTrue(lore(steve, 11).startsWith("magic_wand"));
        click(steve, 40, 49);
        assertEquals("Recipe saved: magic_wand", last(steve));
        assertFalse(registered("wand"));
        assertEquals(2, ((ShapelessRecipe) Bukkit.getRecipe(key("magic_wand"))).getChoiceList().size());
        assertNull(Bukkit.getRecipe(NamespacedKey.minecraft("torch")));
        assertFalse(steve.discovered().contains(key("magic_wand")));
        console("er info wand");
        assertTrue(log().contains("No recipe named wand exists."));

        click(steve, 0, ClickType.RIGHT);
        // Hidden is now 1 because the saved recipe blocks the one matching torch recipe.
        assertTrue(lore(steve, 22).contains("Matches: 1 • Hidden: 1"));
        // A copy gets the _copy suffix and is disabled until enabled by hand.
        click(steve, 33);
        assertEquals("Copy created. It starts disabled until you are ready.", last(steve));
        click(steve, 51);
        assertTrue(lore(steve, 11).startsWith("magic_wand_copy"));
        assertEquals("Recipe disabled", name(steve, 15));
        click(steve, 31);
        // "NONE" clears the permission just as "none" does, so the word is matched without regard
        // to case.
        say(steve, "NONE");
        assertTrue(lore(steve, 31).startsWith("Everyone can craft it"));
    }

    @Test void deleteAsksFirstKeepsABackupAndADraftIsDiscarded() throws Exception {
        seed(recipe("apple_pie", SHAPED, BREAD, APPLE), recipe("wand", SHAPED, STICK, DIAMOND));
        start();
        var steve = op("Steve");
        run(steve, "er");
        click(steve, 0, ClickType.RIGHT);
        click(steve, 44);
        assertEquals("Delete Recipe?", title(steve));
        // Slot 24 backs out of the confirmation, and apple_pie is still the first icon.
        click(steve, 24);
        assertEquals("Apple Pie", name(steve, 0));
        long backups = Files.list(data().resolve("backups")).count();
        click(steve, 0, ClickType.RIGHT);
        // Slot 20 confirms. The recipe is unregistered, "Wand" moves to the first slot and exactly
        // one more backup appears.
        click(steve, 44, 20);
        assertEquals("Recipe deleted: apple_pie", last(steve));
        assertEquals("Wand", name(steve, 0));
        assertFalse(registered("apple_pie"));
        assertEquals(backups + 1, Files.list(data().resolve("backups")).count());

        run(steve, "er create shaped");
        click(steve, 51);
        // A draft that was never saved offers Discard in slot 44, which returns to the library.
        assertEquals("Discard recipe", name(steve, 44));
        click(steve, 44);
        assertEquals("Easy Recipes", title(steve));
    }
}
