// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Stand-in only: the stand-in server hands the plug-in its place before onEnable. */
    public final void init(Server server, String name, File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    @Override public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    public PluginCommand getCommand(String command) { return commands.get(command); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Copies config.yml out of the plug-in's jar unless the data folder already has one. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (defaults == null) throw new IllegalArgumentException("The plug-in has no config.yml");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(defaults, file.toPath());
        } catch (IOException ex) { throw new UncheckedIOException(ex); }
    }

    /** An unreadable config.yml is logged and read as empty, so every setting takes its default. */
    public void reloadConfig() {
        // Unlike Bukkit, the jar's config.yml is not set as defaults, so keys absent from the file
        // have no value.
        YamlConfiguration next = new YamlConfiguration();
        File file = new File(dataFolder, "config.yml");
        try { if (file.exists()) next.load(file); }
        catch (IOException | InvalidConfigurationException ex) { logger.severe("Cannot load " + file + ": " + ex.getMessage()); }
        config = next;
    }

    @Override public void onEnable() {}
    @Override public void onDisable() {}
}
