// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... rows) { shape = rows.clone(); return this; }
    /**
     * Accepts a symbol that is not in the shape, unlike Bukkit, which throws for it.
     */
    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) { choices.put(symbol, choice); return this; }
    public String[] getShape() { return shape.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return new LinkedHashMap<>(choices); }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public NamespacedKey getKey() { return key; }
}
