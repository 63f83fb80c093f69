/*
 * Inventory holder that binds an editor inventory to the mutable RecipeDraft it edits.
 */
package me.crown.customrecipes.gui;

import me.crown.customrecipes.model.RecipeDraft;

public final class EditorHolder extends StudioHolder {
    private final RecipeDraft draft;

    public EditorHolder(RecipeDraft draft) {
        this.draft = draft;
    }

    public RecipeDraft draft() {
        return draft;
    }
}
