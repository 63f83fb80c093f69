/*
 * Holds recipe definitions in memory by id, in insertion order, and stores them in recipes.yml in
 * the data folder. load replaces the whole map with what the file holds and skips entries that
 * fail to parse or validate. save and delete change the map, back up the current file, then
 * rewrite the whole file through a temporary file and a move. If that write fails they put the map
 * back as it was. export writes the same content to a new file, and every public method
 * synchronizes on this instance.
 */
package me.crown.customrecipes.storage;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Stream;

import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.model.RecipeType;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class RecipeStore {
    /**
     * Year, month, day, a dash, then hour, minute and second, all in UTC.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("uuuuMMdd-HHmmss").withZone(ZoneOffset.UTC);
    private final Path dataFolder;
    private final Path recipeFile;
    private final Logger logger;
    private final int backupCount;
    /**
     * Its iteration order is the order recipes are written to the file.
     */
    private final Map<String, RecipeDefinition> recipes = new LinkedHashMap<>();

    public RecipeStore(Path dataFolder, Logger logger, int backupCount) {
        this.dataFolder = dataFolder;
        this.recipeFile = dataFolder.resolve("recipes.yml");
        this.logger = logger;
        this.backupCount = backupCount;
    }

    public synchronized void load() throws IOException, InvalidConfigurationException {
        Files.createDirectories(dataFolder);
        // A missing file is created with an empty recipes section so the load below succeeds. It
        // keeps schema-version 1 until the first write, which always writes 2.
        if (Files.notExists(recipeFile)) Files.writeString(recipeFile, "# Made by examplemaker on Discord\nschema-version: 1\nrecipes: {}\n");
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.load(recipeFile.toFile());
        ConfigurationSection section = yaml.getConfigurationSection("recipes");
        // Entries go into a separate map, so a failing file load throws before the current recipes
        // are cleared.
        Map<String, RecipeDefinition> loaded = new LinkedHashMap<>();
        if (section != null) {
            for (String id : section.getKeys(false)) {
                try {
                    RecipeDefinition definition = readDefinition(id, section.getConfigurationSection(id));
                    List<String> errors = definition.validate();
                    if (!errors.isEmpty()) logger.warning("Skipped recipe '" + id + "': " + String.join(" ", errors));
                    else loaded.put(definition.id(), definition);
                } catch (IllegalArgumentException ex) {
                    logger.warning("Skipped recipe '" + id + "': " + ex.getMessage());
                }
            }
        }
        recipes.clear();
        recipes.putAll(loaded);
    }

    public synchronized List<RecipeDefinition> all() {
        return List.copyOf(recipes.values());
    }

    public synchronized Optional<RecipeDefinition> find(String id) {
        return Optional.ofNullable(recipes.get(id));
    }

    public synchronized boolean contains(String id) {
        return recipes.containsKey(id);
    }

    /**
     * A non-null oldId that differs from the new id is a rename, so the old entry is dropped; null
     * means no earlier id. If the write fails, the whole map is restored from the copy, but a
     * backup made before the failure stays.
     */
    public synchronized void save(RecipeDefinition definition, String oldId) throws IOException {
        Map<String, RecipeDefinition> before = new LinkedHashMap<>(recipes);
        if (oldId != null && !oldId.equals(definition.id())) recipes.remove(oldId);
        recipes.put(definition.id(), definition);
        try { writeAll(true); }
        catch (IOException ex) {
            recipes.clear();
            recipes.putAll(before);
            throw ex;
        }
    }

    public synchronized boolean delete(String id) throws IOException {
        RecipeDefinition removed = recipes.remove(id);
        if (removed == null) return false;
        try { writeAll(true); return true; }
        catch (IOException ex) { recipes.put(id, removed); throw ex; }
    }

    public synchronized Path export() throws IOException {
        Path exports = dataFolder.resolve("exports");
        Files.createDirectories(exports);
        Path target = uniquePath(exports, "recipes-" + STAMP.format(Instant.now()), ".yml");
        writeYaml(target);
        return target;
    }

    private RecipeDefinition readDefinition(String id, ConfigurationSection section) {
        if (section == null) throw new IllegalArgumentException("Missing recipe section.");
        RecipeType type;
        // A missing type counts as SHAPED, and matching ignores case; any other name becomes
        // IllegalArgumentException, which load logs before skipping the entry.
        try { type = RecipeType.valueOf(section.getString("type", "SHAPED").toUpperCase()); }
        catch (IllegalArgumentException ex) { throw new IllegalArgumentException("Unknown recipe type."); }
        ItemStack result = section.getItemStack("result");
        List<?> savedGrid = section.getList("grid", List.of());
        // The grid always has nine slots. Short lists are padded with null, extra entries are
        // ignored, and values that are not ItemStacks become null.
        List<ItemStack> grid = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            Object value = i < savedGrid.size() ? savedGrid.get(i) : null;
            grid.add(value instanceof ItemStack item ? item : null);
        }
        // Missing fields default to enabled, discover on, no suppression, an empty permission,
        // author "unknown" and zero timestamps.
        return new RecipeDefinition(id, type, section.getBoolean("enabled", true), section.getBoolean("discover", true),
                section.getBoolean("suppress-existing", false),
                section.getString("permission", ""), result, grid, section.getString("author", "unknown"),
                section.getLong("created-at", 0L), section.getLong("updated-at", 0L));
    }

    private void writeAll(boolean backup) throws IOException {
        Files.createDirectories(dataFolder);
        if (backup && Files.exists(recipeFile)) backupCurrent();
        Path temporary = dataFolder.resolve("recipes.yml.tmp");
        writeYaml(temporary);
        // Falls back to a plain replacing move when the file system cannot move atomically.
        try { Files.move(temporary, recipeFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException ex) { Files.move(temporary, recipeFile, StandardCopyOption.REPLACE_EXISTING); }
    }

    private void writeYaml(Path path) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("schema-version", 2);
        for (RecipeDefinition definition : recipes.values()) {
            String root = "recipes." + definition.id();
            yaml.set(root + ".type", definition.type().name());
            yaml.set(root + ".enabled", definition.enabled());
            yaml.set(root + ".discover", definition.discover());
            yaml.set(root + ".suppress-existing", definition.suppressExisting());
            yaml.set(root + ".permission", definition.permission());
            yaml.set(root + ".author", definition.author());
            yaml.set(root + ".created-at", definition.createdAt());
            yaml.set(root + ".updated-at", definition.updatedAt());
            yaml.set(root + ".result", definition.result());
            yaml.set(root + ".grid", definition.grid());
        }
        yaml.save(path.toFile());
    }

    private void backupCurrent() throws IOException {
        Path backups = dataFolder.resolve("backups");
        Files.createDirectories(backups);
        Path target = uniquePath(backups, "recipes-" + STAMP.format(Instant.now()), ".yml");
        Files.copy(recipeFile, target, StandardCopyOption.COPY_ATTRIBUTES);
        try (Stream<Path> files = Files.list(backups)) {
            List<Path> snapshots = files.filter(path -> path.getFileName().toString().startsWith("recipes-"))
                    .sorted(Comparator.comparingLong(this::lastModified).reversed()).toList();
            // Keeps the newest backupCount files whose names start with "recipes-", ordered by
            // modification time; files whose time cannot be read count as 0 and sort as oldest. A
            // count of zero or less deletes every snapshot, including the one just made.
            for (int i = Math.max(0, backupCount); i < snapshots.size(); i++) Files.deleteIfExists(snapshots.get(i));
        }
    }

    /**
     * Example: if stem.yml exists the result is stem-2.yml, then stem-3.yml.
     */
    private Path uniquePath(Path folder, String stem, String extension) {
        Path candidate = folder.resolve(stem + extension);
        int suffix = 2;
        while (Files.exists(candidate)) candidate = folder.resolve(stem + "-" + suffix++ + extension);
        return candidate;
    }

    private long lastModified(Path path) {
        try { return Files.getLastModifiedTime(path).toMillis(); }
        catch (IOException ex) { return 0L; }
    }
}
