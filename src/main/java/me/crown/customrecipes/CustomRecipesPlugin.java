/*
 * Acts as the Bukkit plugin entry point. It migrates legacy data, reads settings, loads the saved
 * recipe library, and wires up the registrar, chat input, menus, listeners and the easyrecipe
 * command. onEnable builds these in dependency order and disables the plugin when migration or
 * loading fails. onDisable tears down chat input and the registered recipes. reloadStudio prepares
 * new settings and a new store before swapping them in, so a failed load keeps the current library
 * live.
 */
package me.crown.customrecipes;

import java.io.IOException;
import java.util.Objects;

import me.crown.customrecipes.command.CustomRecipesCommand;
import me.crown.customrecipes.config.StudioSettings;
import me.crown.customrecipes.gui.StudioMenus;
import me.crown.customrecipes.input.ChatInputService;
import me.crown.customrecipes.listener.RecipeAccessListener;
import me.crown.customrecipes.recipe.RecipeRegistrar;
import me.crown.customrecipes.storage.LegacyDataMigration;
import me.crown.customrecipes.storage.RecipeStore;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.java.JavaPlugin;

public final class CustomRecipesPlugin extends JavaPlugin {
    private StudioSettings settings;
    private RecipeStore store;
    private RecipeRegistrar registrar;
    private ChatInputService input;
    private StudioMenus menus;

    @Override public void onEnable() {
        // Migration runs before the default config and recipes are read, so any copied legacy data
        // is already in the data folder when they load; on failure the plugin disables itself and
        // returns before any service exists.
        try { LegacyDataMigration.copyRecipeData(getDataFolder().toPath(), getLogger()); }
        catch (IOException ex) { getLogger().severe("Could not migrate existing recipe data safely: " + ex.getMessage()); getServer().getPluginManager().disablePlugin(this); return; }
        saveDefaultConfig();
        settings = StudioSettings.read(getConfig());
        store = new RecipeStore(getDataFolder().toPath(), getLogger(), settings.backupCount());
        registrar = new RecipeRegistrar(this);
        // A failed load disables the plugin before listeners or the command are registered, so
        // nothing can act on a partly loaded store.
        try { store.load(); } catch (IOException | InvalidConfigurationException ex) {
            getLogger().severe("recipes.yml could not be loaded safely: " + ex.getMessage());
            getServer().getPluginManager().disablePlugin(this); return;
        }
        input = new ChatInputService(this, settings.chatTimeoutSeconds());
        menus = new StudioMenus(this, input);
        var command = new CustomRecipesCommand(this);
        Objects.requireNonNull(getCommand("easyrecipe")).setExecutor(command);
        Objects.requireNonNull(getCommand("easyrecipe")).setTabCompleter(command);
        getServer().getPluginManager().registerEvents(input, this);
        getServer().getPluginManager().registerEvents(menus, this);
        getServer().getPluginManager().registerEvents(new RecipeAccessListener(this), this);
        // Recipes are registered only after every listener is in place; the returned report
        // supplies the active and suppressed counts for the startup log.
        var report = reloadRegisteredRecipes();
        getLogger().info("Easy Recipes loaded " + store.all().size() + " saved recipes; "
                + report.registered() + " are active and " + report.suppressed() + " existing recipes are suppressed.");
    }

    @Override public void onDisable() {
        // Either field can still be null here when onEnable returned early after a failed
        // migration or load.
        if (input != null) input.shutdown();
        if (registrar != null) registrar.unregisterAll();
    }

    public void reloadStudio() throws IOException, InvalidConfigurationException {
        reloadConfig();
        StudioSettings nextSettings = StudioSettings.read(getConfig());
        RecipeStore nextStore = new RecipeStore(getDataFolder().toPath(), getLogger(), nextSettings.backupCount());
        // Loading into a fresh store before assigning any field means an exception propagates with
        // the old settings and store still in use.
        nextStore.load();
        settings = nextSettings;
        store = nextStore;
        reloadRegisteredRecipes();
    }

    public RecipeRegistrar.RegistrationReport reloadRegisteredRecipes() {
        // Every saved recipe is handed to the registrar at once; failures are logged as warnings
        // and still returned so callers can check for a specific recipe.
        var report = registrar.replaceAll(store.all());
        report.failed().forEach(f -> getLogger().warning("Recipe registration failed: " + f));
        return report;
    }
    public StudioSettings settings() { return settings; }
    public RecipeStore store() { return store; }
    public RecipeRegistrar registrar() { return registrar; }
    public StudioMenus menus() { return menus; }
}
