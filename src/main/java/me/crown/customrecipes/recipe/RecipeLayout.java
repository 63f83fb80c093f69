/*
 * Turns a nine-slot crafting grid, read as three rows of three, into the ingredient layouts that
 * Bukkit shaped and shapeless recipes take. shaped trims empty outer rows and columns down to the
 * smallest box holding items and gives each distinct item a letter, reusing the letter for later
 * items that compare similar. shapeless keeps only the present items in grid order. Both return
 * clones set to an amount of one, so the grid's own stacks are not changed.
 */
package me.crown.customrecipes.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.crown.customrecipes.model.RecipeDefinition;

import org.bukkit.inventory.ItemStack;

public final class RecipeLayout {
    private RecipeLayout() {}

    /**
     * Reads indexes 0 to 8, so the grid needs at least nine entries, and throws
     * IllegalArgumentException when none is present. Example: different items only in slots 4 and
     * 8 give rows 1 to 2 and columns 1 to 2, which become the rows "A " and " B".
     */
    public static ShapedPlan shaped(List<ItemStack> grid) {
        // Bounding box of the occupied slots, so the shape is trimmed to its smallest size
        int minRow = 3;
        // The max values start at -1 and the min values at 3, so one present slot moves both;
        // maxRow still below zero afterwards means no slot was present.
        int maxRow = -1;
        int minColumn = 3;
        int maxColumn = -1;
        for (int i = 0; i < 9; i++) {
            if (!RecipeDefinition.present(grid.get(i))) continue;
            int row = i / 3;
            int column = i % 3;
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);
            minColumn = Math.min(minColumn, column);
            maxColumn = Math.max(maxColumn, column);
        }
        if (maxRow < 0) throw new IllegalArgumentException("The ingredient grid is empty.");
        Map<Character, ItemStack> ingredients = new LinkedHashMap<>();
        List<String> rows = new ArrayList<>();
        // Letters are handed out in reading order of the trimmed box, and nine slots allow at most
        // nine distinct letters, 'A' through 'I'.
        char next = 'A';
        for (int row = minRow; row <= maxRow; row++) {
            StringBuilder shape = new StringBuilder();
            for (int column = minColumn; column <= maxColumn; column++) {
                ItemStack item = grid.get(row * 3 + column);
                if (!RecipeDefinition.present(item)) {
                    shape.append(' ');
                    continue;
                }
                // isSimilar does not compare stack amounts, so two stacks of the same item that
                // differ only in size share a letter.
                Character symbol = findSimilar(ingredients, item);
                if (symbol == null) {
                    symbol = next++;
                    ingredients.put(symbol, one(item));
                }
                shape.append(symbol);
            }
            rows.add(shape.toString());
        }
        return new ShapedPlan(rows, ingredients);
    }

    public static List<ItemStack> shapeless(List<ItemStack> grid) {
        return grid.stream().filter(RecipeDefinition::present).map(RecipeLayout::one).toList();
    }

    private static Character findSimilar(Map<Character, ItemStack> ingredients, ItemStack candidate) {
        for (Map.Entry<Character, ItemStack> entry : ingredients.entrySet()) if (entry.getValue().isSimilar(candidate)) return entry.getKey();
        return null;
    }

    private static ItemStack one(ItemStack item) {
        ItemStack copy = item.clone();
        copy.setAmount(1);
        return copy;
    }

    /**
     * The constructor copies the row list and clones every ingredient, so later changes to the
     * inputs do not reach the plan. Map.copyOf does not keep the LinkedHashMap's letter order.
     */
    public record ShapedPlan(List<String> rows, Map<Character, ItemStack> ingredients) {
        public ShapedPlan {
            rows = List.copyOf(rows);
            Map<Character, ItemStack> copy = new LinkedHashMap<>();
            ingredients.forEach((key, value) -> copy.put(key, value.clone()));
            ingredients = Map.copyOf(copy);
        }
    }
}
