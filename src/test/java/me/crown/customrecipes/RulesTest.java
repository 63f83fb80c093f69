/*
 * Unit checks that run without a server. They cover id normalization and length, shaped layouts
 * and shapeless lists built from a 3×3 grid, and page clamping. They also check settings defaults
 * and clamping, and the store's backup pruning and its skipping of invalid entries.
 */
package me.crown.customrecipes;

import static me.crown.customrecipes.model.RecipeType.SHAPED;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import me.crown.customrecipes.config.StudioSettings;
import me.crown.customrecipes.gui.PageWindow;
import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.recipe.RecipeLayout;
import me.crown.customrecipes.storage.RecipeStore;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
    @Test void idsAreNormalizedAndLimitedToSixtyFourCharacters() {
        // " Wand.v2/x-1 " trims and lowercases to wand.v2/x-1, which fits the 2-64 character set.
        // 65 characters give exactly one error.
        assertEquals(List.of(), ServerTest.recipe(" Wand.v2/x-1 ", SHAPED, STICK, DIAMOND).validate());
        assertEquals(1, ServerTest.recipe("x".repeat(65), SHAPED, STICK, DIAMOND).validate().size());
    }

    @Test void shapedLayoutIsTrimmedAndSimilarItemsShareASymbol() {
        // The grid is row-major: the middle row holds two diamonds and the bottom holds a stick in
        // the centre. Trimming the empty top row and right column gives "AA" and "B ".
        var plan = RecipeLayout.shaped(grid(null, null, null, null, DIAMOND, DIAMOND, null, STICK, null));
        assertEquals(List.of("AA", "B "), plan.rows());
        assertEquals(STICK, plan.ingredients().get('B').getType());
        // A grid with no items at all is rejected.
        assertThrows(IllegalArgumentException.class, () -> RecipeLayout.shaped(grid(new Material[9])));
        List<ItemStack> cells = grid(COAL, null, STICK);
        cells.get(0).setAmount(5);
        // The shapeless list skips the empty cell, keeps the grid order and sets the 5-coal stack
        // to amount 1.
        assertEquals(List.of(COAL, STICK), RecipeLayout.shapeless(cells).stream().map(ItemStack::getType).toList());
        assertEquals(1, RecipeLayout.shapeless(cells).get(0).getAmount());
    }

    @Test void pagesAreClampedIntoRange() {
        // The numbers fit total, requested page and page size in, and page, last page and first
        // offset out. 25 items at 10 a page give last page 2, page 7 clamps to 2 and the offset is
        // 20. Page -1 clamps to 0.
        assertEquals(new PageWindow(2, 2, 20), PageWindow.of(25, 7, 10));
        assertEquals(new PageWindow(0, 0, 0), PageWindow.of(0, 3, 45));
        assertEquals(new PageWindow(0, 1, 0), PageWindow.of(46, -1, 45));
    }

    @Test void settingsFallBackToDefaultsAndClampNumbers() throws Exception {
        var defaults = StudioSettings.read(new YamlConfiguration());
        assertEquals(new StudioSettings("<aqua><bold>Easy Recipes</bold>", "<aqua><bold>Recipe Workbench</bold>", true, 10, 45, 175), defaults);
        var config = new YamlConfiguration();
        // backup-count 0 rises to 1, a 2-second timeout rises to 10, and a -5 ms cooldown becomes
        // 0.
        config.loadFromString("backup-count: 0\nsearch-timeout-seconds: 2\nclick-cooldown-millis: -5\n");
        var clamped = StudioSettings.read(config);
        assertEquals(List.of(1, 10, 0L), List.of(clamped.backupCount(), clamped.chatTimeoutSeconds(), clamped.clickCooldownMillis()));
    }

    @Test void storeKeepsOnlyTheNewestBackupsAndSkipsInvalidEntries(@TempDir Path folder) throws Exception {
        var store = new RecipeStore(folder, Logger.getAnonymousLogger(), 2);
        store.load();
        // With two backups allowed, four saves leave only two files.
        for (int i = 0; i < 4; i++) {
            store.save(ServerTest.recipe("wand", SHAPED, STICK, DIAMOND), "wand");
            Thread.sleep(20);
        }
        assertEquals(2, Files.list(folder.resolve("backups")).count());
        // A store built with -1 leaves no backups after saving.
        new RecipeStore(folder, Logger.getAnonymousLogger(), -1).save(ServerTest.recipe("wand", SHAPED, STICK, DIAMOND), "wand");
        assertEquals(0, Files.list(folder.resolve("backups")).count());
        // The appended entry x is too short an id and bad_type has an unknown type, so load keeps
        // only wand.
        Files.writeString(folder.resolve("recipes.yml"), Files.readString(folder.resolve("recipes.yml"))
                + "  x:\n    type: SHAPED\n  bad_type:\n    type: ROUND\n");
        store.load();
        assertEquals(List.of("wand"), store.all().stream().map(RecipeDefinition::id).toList());
    }

    /**
     * Collectors.toList keeps null cells and returns a mutable list, which List.of would not.
     */
    private static List<ItemStack> grid(Material... cells) {
        return Arrays.stream(cells).map(material -> material == null ? null : new ItemStack(material)).collect(Collectors.toList());
    }
}
