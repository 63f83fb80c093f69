/*
 * Inventory holder that binds a recipe settings screen to the mutable RecipeDraft it changes.
 */
package me.crown.customrecipes.gui;

import me.crown.customrecipes.model.RecipeDraft;

public final class RecipeSettingsHolder extends StudioHolder {
    private final RecipeDraft draft;

    public RecipeSettingsHolder(RecipeDraft draft) {
        this.draft = draft;
    }

    public RecipeDraft draft() {
        return draft;
    }
}
