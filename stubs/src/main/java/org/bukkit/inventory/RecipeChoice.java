// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.inventory;

public interface RecipeChoice {
    /** Matches only stacks similar to the given one. */
    final class ExactChoice implements RecipeChoice {
        private final ItemStack item;

        public ExactChoice(ItemStack item) { this.item = item.clone(); }

        @Override public String toString() { return item.toString(); }
    }
}
