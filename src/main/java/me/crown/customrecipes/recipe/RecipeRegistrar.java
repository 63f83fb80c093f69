/*
 * Registers the plugin's recipe definitions with the server and keeps each added key mapped to its
 * definition. It can also take out other keyed server recipes whose result material matches a
 * definition marked to suppress existing recipes, and it holds those recipes so they can be added
 * back later. replaceAll does a full reload: it clears its own recipes, restores what it
 * suppressed, registers each enabled definition and then suppresses matches again; unregisterAll
 * only undoes. Most public methods synchronize on this instance.
 */
package me.crown.customrecipes.recipe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.model.RecipeType;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public final class RecipeRegistrar {
    private final JavaPlugin plugin;
    private final Map<NamespacedKey, RecipeDefinition> registered = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> suppressed = new LinkedHashMap<>();

    public RecipeRegistrar(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Suppressed recipes are restored before registering so the later scan sees them again.
     * Suppression runs last so the keys just registered are already in registered and are skipped.
     * Disabled definitions are neither registered nor reported; each rejected one adds an "id:
     * message" entry to failed.
     */
    public synchronized RegistrationReport replaceAll(List<RecipeDefinition> definitions) {
        clearRegistered();
        restoreSuppressed();
        List<String> failed = new ArrayList<>();
        List<RecipeDefinition> active = new ArrayList<>();
        for (RecipeDefinition definition : definitions) {
            if (!definition.enabled()) continue;
            try {
                register(definition);
                active.add(definition);
            } catch (IllegalArgumentException ex) {
                failed.add(definition.id() + ": " + ex.getMessage());
            }
        }
        int suppressedCount = suppressExistingRecipes(active);
        return new RegistrationReport(active.size(), suppressedCount, failed);
    }

    /**
     * Any recipe with the same key is removed first, since addRecipe returns false for a key
     * already in use. Throws IllegalArgumentException if the layout is empty or Bukkit still
     * rejects it; the id is then not tracked, nor is its old definition.
     */
    public synchronized void register(RecipeDefinition definition) {
        NamespacedKey key = key(definition.id());
        Bukkit.removeRecipe(key);
        registered.remove(key);
        // Any type other than SHAPED is built as a shapeless recipe.
        boolean added = definition.type() == RecipeType.SHAPED ? Bukkit.addRecipe(shaped(key, definition)) : Bukkit.addRecipe(shapeless(key, definition));
        if (!added) throw new IllegalArgumentException("Bukkit rejected the recipe key or layout.");
        registered.put(key, definition);
    }

    /**
     * Only this plugin's key is removed; recipes suppressed for this definition stay out until the
     * next restore.
     */
    public synchronized void remove(String id) {
        NamespacedKey key = key(id);
        Bukkit.removeRecipe(key);
        registered.remove(key);
    }

    public synchronized Optional<RecipeDefinition> find(NamespacedKey key) {
        return Optional.ofNullable(registered.get(key));
    }

    public synchronized void unregisterAll() {
        clearRegistered();
        restoreSuppressed();
    }

    /**
     * Counts recipes other than this plugin's that produce the same material: those held in
     * suppressed plus live keyed recipes the server still lists. Only the material is compared,
     * not item meta. Recipes that are not Keyed are never counted, and a null or air result gives
     * 0.
     */
    public synchronized int matchingExistingRecipeCount(ItemStack result) {
        if (result == null || result.getType().isAir()) return 0;
        Material material = result.getType();
        int count = (int) suppressed.values().stream().filter(recipe -> recipe.getResult().getType() == material).count();
        Iterator<Recipe> recipes = Bukkit.recipeIterator();
        while (recipes.hasNext()) {
            Recipe recipe = recipes.next();
            if (recipe instanceof Keyed keyed && !registered.containsKey(keyed.getKey()) && recipe.getResult().getType() == material) count++;
        }
        return count;
    }

    public synchronized int suppressedRecipeCount(ItemStack result) {
        if (result == null || result.getType().isAir()) return 0;
        Material material = result.getType();
        return (int) suppressed.values().stream().filter(recipe -> recipe.getResult().getType() == material).count();
    }

    private void clearRegistered() {
        for (NamespacedKey key : registered.keySet()) Bukkit.removeRecipe(key);
        registered.clear();
    }

    /**
     * Example: two active definitions with suppress-existing that both produce the same material
     * give a one-entry set, and every other keyed recipe with that result is taken out. The return
     * value is the size of the whole suppressed map, which also holds any entries the earlier
     * restore could not add back.
     */
    private int suppressExistingRecipes(List<RecipeDefinition> active) {
        Set<Material> blockedResults = active.stream().filter(RecipeDefinition::suppressExisting).map(definition -> definition.result().getType()).collect(Collectors.toCollection(LinkedHashSet::new));
        if (blockedResults.isEmpty()) return 0;
        Map<NamespacedKey, Recipe> matches = new LinkedHashMap<>();
        Iterator<Recipe> recipes = Bukkit.recipeIterator();
        while (recipes.hasNext()) {
            Recipe recipe = recipes.next();
            if (recipe instanceof Keyed keyed && !registered.containsKey(keyed.getKey()) && blockedResults.contains(recipe.getResult().getType())) {
                // putIfAbsent keeps the first recipe seen for a key.
                matches.putIfAbsent(keyed.getKey(), recipe);
            }
        }
        // Removal waits until the scan is over, so the server's recipe list does not change while
        // its iterator is in use. Only recipes the server confirms as removed are held for
        // restoring.
        for (Map.Entry<NamespacedKey, Recipe> entry : matches.entrySet()) if (Bukkit.removeRecipe(entry.getKey())) suppressed.put(entry.getKey(), entry.getValue());
        return suppressed.size();
    }

    /**
     * An entry is dropped once its key is back on the server or adding it succeeds. Otherwise it
     * is kept and logged, so the next restore tries again.
     */
    private void restoreSuppressed() {
        Iterator<Map.Entry<NamespacedKey, Recipe>> entries = suppressed.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<NamespacedKey, Recipe> entry = entries.next();
            if (Bukkit.getRecipe(entry.getKey()) != null || Bukkit.addRecipe(entry.getValue())) entries.remove();
            else plugin.getLogger().warning("Could not restore recipe " + entry.getKey() + ".");
        }
    }

    /**
     * Does nothing for disabled definitions or ones with discover off. It does not check that the
     * key is registered.
     */
    public void discover(RecipeDefinition definition, Iterable<? extends Player> players) {
        if (!definition.enabled() || !definition.discover()) return;
        NamespacedKey key = key(definition.id());
        for (Player player : players) player.discoverRecipe(key);
    }

    /**
     * Only keys in registered whose definition has discover set are sent, and an empty list is not
     * sent.
     */
    public void discoverAll(Player player) {
        List<NamespacedKey> keys = registered.entrySet().stream().filter(entry -> entry.getValue().discover()).map(Map.Entry::getKey).toList();
        if (!keys.isEmpty()) player.discoverRecipes(keys);
    }

    /**
     * Every key uses this plugin's namespace; Bukkit's NamespacedKey rejects invalid key text with
     * IllegalArgumentException, which replaceAll reports as a failed definition.
     */
    public NamespacedKey key(String id) {
        return new NamespacedKey(plugin, id);
    }

    private ShapedRecipe shaped(NamespacedKey key, RecipeDefinition definition) {
        RecipeLayout.ShapedPlan plan = RecipeLayout.shaped(definition.grid());
        ShapedRecipe recipe = new ShapedRecipe(key, definition.result());
        recipe.shape(plan.rows().toArray(String[]::new));
        // ExactChoice needs the crafting item to match the stored stack, not just its material.
        plan.ingredients().forEach((symbol, item) -> recipe.setIngredient(symbol, new RecipeChoice.ExactChoice(item)));
        return recipe;
    }

    private ShapelessRecipe shapeless(NamespacedKey key, RecipeDefinition definition) {
        ShapelessRecipe recipe = new ShapelessRecipe(key, definition.result());
        for (ItemStack item : RecipeLayout.shapeless(definition.grid())) recipe.addIngredient(new RecipeChoice.ExactChoice(item));
        return recipe;
    }

    /**
     * The failure list is copied, so the report does not change with the caller's list.
     */
    public record RegistrationReport(int registered, int suppressed, List<String> failed) {
        public RegistrationReport {
            failed = List.copyOf(failed);
        }
    }
}
