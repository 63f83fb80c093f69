/*
 * The two recipe shapes; other() toggles between them, so SHAPED gives SHAPELESS and back.
 */
package me.crown.customrecipes.model;

public enum RecipeType {
    SHAPED,
    SHAPELESS;

    public RecipeType other() {
        return this == SHAPED ? SHAPELESS : SHAPED;
    }
}
