/*
 * Inventory holder for a confirmation screen, carrying the recipe id it concerns plus the library
 * page and search query to go back to afterwards.
 */
package me.crown.customrecipes.gui;

public final class ConfirmHolder extends StudioHolder {
    private final String recipeId;
    private final int returnPage;
    private final String returnQuery;

    public ConfirmHolder(String recipeId, int returnPage, String returnQuery) {
        this.recipeId = recipeId;
        this.returnPage = returnPage;
        this.returnQuery = returnQuery;
    }

    public String recipeId() {
        return recipeId;
    }

    public int returnPage() {
        return returnPage;
    }

    public String returnQuery() {
        return returnQuery;
    }
}
