/*
 * Immutable settings snapshot read from the plugin's config file, with a default for each key and
 * lower bounds on the numeric values.
 */
package me.crown.customrecipes.config;

import org.bukkit.configuration.file.FileConfiguration;

public record StudioSettings(String libraryTitle, String editorTitle, boolean autoDiscover,
        int backupCount, int chatTimeoutSeconds, long clickCooldownMillis) {

    public static StudioSettings read(FileConfiguration config) {
        return new StudioSettings(
                config.getString("library-title", "<aqua><bold>Easy Recipes</bold>"),
                config.getString("editor-title", "<aqua><bold>Recipe Workbench</bold>"),
                config.getBoolean("auto-discover", true),
                Math.max(1, config.getInt("backup-count", 10)),
                Math.max(10, config.getInt("search-timeout-seconds", 45)),
                Math.max(0, config.getLong("click-cooldown-millis", 175L)));
    }
}
