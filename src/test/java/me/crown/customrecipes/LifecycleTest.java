/*
 * Starts and stops the plugin against real files under the data folder. A first start writes
 * config and recipes defaults, and later starts register saved recipes and suppress the server
 * recipes they block, which stopping undoes. A recipes.yml that is not valid YAML disables the
 * plugin and is left untouched. The tests also cover copying legacy folders over older data,
 * archiving what they replace, and a reload that keeps the live library when the new file fails.
 */
package me.crown.customrecipes;

import static me.crown.customrecipes.model.RecipeType.SHAPED;
import static me.crown.customrecipes.model.RecipeType.SHAPELESS;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import me.crown.customrecipes.storage.LegacyDataMigration;
import me.crown.customrecipes.storage.RecipeStore;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {
    @Test void enablingWritesDefaultsRegistersSavedRecipesAndDisablingPutsTheServerBack() throws Exception {
        start(null);
        // Starting with no config writes a default config.yml with a 175 ms click cooldown and an
        // empty recipes.yml at schema-version 1.
        assertTrue(Files.readString(data().resolve("config.yml")).contains("click-cooldown-millis: 175"));
        assertTrue(Files.readString(data().resolve("recipes.yml")).contains("schema-version: 1"));
        assertTrue(log().contains("Easy Recipes loaded 0 saved recipes; 0 are active and 0 existing recipes are suppressed."));
        server.stop();

        seed(recipe("coal_torch", SHAPELESS, TORCH, COAL).withSuppressExisting(true), recipe("off", SHAPED, BREAD, WHEAT).withEnabled(false));
        start(null);
        // Two recipes load. "off" is disabled, leaving 1 active, and coal_torch's blocking
        // suppresses the one torch recipe.
        assertTrue(log().contains("Easy Recipes loaded 2 saved recipes; 1 are active and 1 existing recipes are suppressed."));
        assertTrue(registered("coal_torch"));
        assertFalse(registered("off"));
        assertNull(Bukkit.getRecipe(NamespacedKey.minecraft("torch")));
        server.stop();
        // Stopping unregisters the custom recipe and restores minecraft:torch.
        assertFalse(registered("coal_torch"));
        assertNotNull(Bukkit.getRecipe(NamespacedKey.minecraft("torch")));
    }

    @Test void recipesFileThatIsNotYamlDisablesThePluginAndStaysAsItWas() throws Exception {
        Files.createDirectories(data());
        // The unclosed list makes the YAML unparseable.
        Files.writeString(data().resolve("recipes.yml"), "recipes: [\n");
        start();
        assertFalse(server.pluginEnabled());
        assertTrue(log().contains("recipes.yml could not be loaded safely"));
        assertEquals("recipes: [\n", Files.readString(data().resolve("recipes.yml")));
    }

    @Test void legacyDataIsCopiedOverAnOlderRecipesFile() throws Exception {
        Path craftLab = root.resolve("plugins/CraftLab");
        // A legacy folder's store with ten backups saves old_wand, and its exports are copied
        // across as well.
        RecipeStore old = new RecipeStore(craftLab, Logger.getAnonymousLogger(), 10);
        old.load();
        old.save(recipe("old_wand", SHAPED, STICK, DIAMOND), null);
        Files.createDirectories(craftLab.resolve("exports"));
        Files.writeString(craftLab.resolve("exports/recipes-1.yml"), "x: 1\n");
        Files.createDirectories(data());
        Files.writeString(data().resolve("recipes.yml"), "schema-version: 1\nrecipes: {}\n");
        start();
        // The current schema-version 1 file is archived with its exact text before the legacy
        // recipes replace it.
        assertEquals("schema-version: 1\nrecipes: {}\n", Files.readString(data().resolve("recipes-before-easy-recipes.yml")));
        assertTrue(Files.exists(data().resolve("exports/recipes-1.yml")));
        assertTrue(Files.list(data().resolve("backups")).findAny().isPresent());
        assertTrue(registered("old_wand"));
    }

    @Test void migrationKeepsCurrentDataTakesTheFirstLegacyFolderAndNeverOverwritesAnArchive() throws Exception {
        Path plugins = root.resolve("plugins");
        Path ours = plugins.resolve("EasyRecipes");
        Logger logger = Logger.getAnonymousLogger();
        // With no legacy folder there is nothing to copy.
        assertFalse(LegacyDataMigration.copyRecipeData(ours, logger));
        for (String folder : new String[]{"CustomRecipes", "RecipeStudio"}) {
            Files.createDirectories(plugins.resolve(folder));
            Files.writeString(plugins.resolve(folder + "/recipes.yml"), "from: " + folder + "\n");
        }
        Files.createDirectories(ours);
        Files.writeString(ours.resolve("recipes.yml"), "schema-version: 2\n");
        // A current file at schema-version 2 is kept, so nothing is copied.
        assertFalse(LegacyDataMigration.copyRecipeData(ours, logger));
        Files.writeString(ours.resolve("recipes.yml"), "schema-version: 1\n");
        // At schema-version 1 the file is replaced from the first folder in the list order shown,
        // not the second.
        assertTrue(LegacyDataMigration.copyRecipeData(ours, logger));
        assertEquals("from: CustomRecipes\n", Files.readString(ours.resolve("recipes.yml")));
        // Running again archives under a -2 name, leaving the first archive unchanged.
        assertTrue(LegacyDataMigration.copyRecipeData(ours, logger));
        assertEquals("from: CustomRecipes\n", Files.readString(ours.resolve("recipes-before-easy-recipes-2.yml")));
        assertEquals("schema-version: 1\n", Files.readString(ours.resolve("recipes-before-easy-recipes.yml")));
    }

    @Test void reloadReadsBothFilesAndABrokenRecipesFileKeepsTheLiveLibrary() throws Exception {
        seed(recipe("first", SHAPED, STICK, OAK_PLANKS));
        start();
        // Reload rereads both files, so the new title and the second recipe take effect without a
        // restart.
        Files.writeString(data().resolve("config.yml"), "library-title: Shop\nclick-cooldown-millis: 0\n");
        seed(recipe("second", SHAPED, BREAD, WHEAT));
        console("er reload");
        assertTrue(log().contains("Easy Recipes reloaded. 2 recipes are in the library."));
        assertTrue(registered("second"));
        var steve = op("Steve");
        run(steve, "er");
        assertEquals("Shop", title(steve));

        Files.writeString(data().resolve("recipes.yml"), "recipes: [\n");
        console("er reload");
        // A broken recipes.yml on reload leaves both registrations and the library listing in
        // place.
        assertTrue(log().contains("Reload failed. The previous live recipes were kept; check console."));
        assertTrue(registered("first") && registered("second"));
        console("er list");
        assertTrue(log().contains("second → Bread"));
    }
}
