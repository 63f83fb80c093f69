/*
 * Copies recipe data from an older sibling plugin folder into this plugin's folder, taking the
 * first of three fixed folder names that holds a recipes.yml. A local recipes.yml that already has
 * schema-version 2 blocks the copy. An older local file is first copied to a free archive name.
 * Backups and exports folders are then merged in without overwriting files, and the old folder is
 * left in place.
 */
package me.crown.customrecipes.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

public final class LegacyDataMigration {
    private LegacyDataMigration() {}

    /**
     * Returns true only when recipe data was copied in. An existing recipes.yml is left as it is
     * when it already has schema-version 2 or when no older plugin folder has a recipes.yml to
     * replace it.
     */
    public static boolean copyRecipeData(Path easyRecipesFolder, Logger logger) throws IOException {
        Path recipeFile = easyRecipesFolder.resolve("recipes.yml");
        Path pluginsFolder = easyRecipesFolder.getParent();
        // getParent is null for a path with no parent, such as a single relative name, so there is
        // no plugins folder to search.
        if (pluginsFolder == null) return false;
        // The list order sets priority; only the first folder holding recipes.yml is used.
        Path oldFolder = List.of("CustomRecipes", "CraftLab", "RecipeStudio").stream()
                .map(pluginsFolder::resolve)
                .filter(folder -> Files.exists(folder.resolve("recipes.yml")))
                .findFirst().orElse(null);
        if (oldFolder == null) return false;
        if (Files.exists(recipeFile)) {
            if (isCurrentFormat(recipeFile)) return false;
            // Example: if recipes-before-easy-recipes.yml exists, the archive becomes the same
            // name with -2, then -3, and so on.
            Path archive = availableArchivePath(easyRecipesFolder);
            Files.copy(recipeFile, archive, StandardCopyOption.COPY_ATTRIBUTES);
            logger.info("Archived an older EasyRecipes recipe file as " + archive.getFileName() + ".");
        }
        Files.createDirectories(easyRecipesFolder);
        // REPLACE_EXISTING is needed because the archive step copies the local file and does not
        // move it.
        Files.copy(oldFolder.resolve("recipes.yml"), recipeFile, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
        copyDirectoryIfPresent(oldFolder.resolve("backups"), easyRecipesFolder.resolve("backups"));
        copyDirectoryIfPresent(oldFolder.resolve("exports"), easyRecipesFolder.resolve("exports"));
        logger.info("Copied existing " + oldFolder.getFileName() + " recipes into Easy Recipes. The old folder was kept as a backup.");
        return true;
    }

    private static boolean isCurrentFormat(Path recipeFile) throws IOException {
        // A plain text check, not a YAML parse: any line that equals "schema-version: 2" after
        // trimming counts, at any indent.
        return Files.readString(recipeFile).lines().map(String::trim).anyMatch(line -> line.equals("schema-version: 2"));
    }

    private static Path availableArchivePath(Path folder) {
        Path candidate = folder.resolve("recipes-before-easy-recipes.yml");
        int suffix = 2;
        while (Files.exists(candidate)) candidate = folder.resolve("recipes-before-easy-recipes-" + suffix++ + ".yml");
        return candidate;
    }

    /**
     * Files.walk lists a directory before its contents, so each target folder is made before files
     * are copied into it. Files that already exist at the target are kept.
     */
    private static void copyDirectoryIfPresent(Path source, Path destination) throws IOException {
        if (Files.notExists(source)) return;
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : paths.toList()) {
                Path target = destination.resolve(source.relativize(path));
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else if (Files.notExists(target)) Files.copy(path, target, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }
}
