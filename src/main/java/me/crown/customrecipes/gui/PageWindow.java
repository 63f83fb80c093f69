/*
 * Clamps a requested page into range for a list of items and gives the index of that page's first
 * item.
 */
package me.crown.customrecipes.gui;

public record PageWindow(int page, int lastPage, int offset) {

    public static PageWindow of(int itemCount, int requestedPage, int pageSize) {
        if (pageSize < 1) {
            throw new IllegalArgumentException("pageSize must be positive");
        }
        int safeCount = Math.max(0, itemCount);
        // With 20 items and page size 9, last = 19 / 9 = 2, and a request for page 5 gives page 2
        // with offset 18; zero items give last 0, so an empty list still has one page.
        int last = Math.max(0, (safeCount - 1) / pageSize);
        int current = Math.max(0, Math.min(requestedPage, last));
        return new PageWindow(current, last, current * pageSize);
    }
}
