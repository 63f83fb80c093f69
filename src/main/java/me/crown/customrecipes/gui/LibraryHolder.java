/*
 * Inventory holder recording which library page and search query an open library screen shows.
 */
package me.crown.customrecipes.gui;

public final class LibraryHolder extends StudioHolder {
    private final int page;
    private final String query;

    public LibraryHolder(int page, String query) {
        this.page = page;
        // A null query is stored as empty, so query() never returns null.
        this.query = query == null ? "" : query;
    }

    public int page() {
        return page;
    }

    public String query() {
        return query;
    }
}
