/*
 * Mutable working copy of a RecipeDefinition for the editor screens. It is filled from a
 * definition, changed through the setters, and turned back into a new immutable definition by
 * finish, which runs the definition constructor's normalizing again. originalId remembers which
 * stored recipe is being edited and stays null for a new one.
 */
package me.crown.customrecipes.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class RecipeDraft {
    private final String originalId;
    private final String author;
    private final long createdAt;
    private String id;
    private RecipeType type;
    private boolean enabled;
    private boolean discover;
    private boolean suppressExisting;
    private String permission;
    private ItemStack result;
    private final List<ItemStack> grid;

    public RecipeDraft(RecipeDefinition source, boolean isNew) {
        // Null for new recipes, so a caller can tell a creation from an edit even after id has
        // been changed.
        this.originalId = isNew ? null : source.id();
        this.author = source.author();
        this.createdAt = source.createdAt();
        this.id = source.id();
        this.type = source.type();
        this.enabled = source.enabled();
        this.discover = source.discover();
        this.suppressExisting = source.suppressExisting();
        this.permission = source.permission();
        this.result = source.result();
        // A mutable copy of the definition's nine-slot grid so slots can be set by index; an index
        // outside 0 to 8 throws from the list.
        this.grid = new ArrayList<>(source.grid());
    }

    public String originalId() { return originalId; }
    public String id() { return id; }
    public void id(String value) { id = value; }
    public RecipeType type() { return type; }
    public void type(RecipeType value) { type = value; }
    public boolean enabled() { return enabled; }
    public void enabled(boolean value) { enabled = value; }
    public boolean discover() { return discover; }
    public void discover(boolean value) { discover = value; }
    public boolean suppressExisting() { return suppressExisting; }
    public void suppressExisting(boolean value) { suppressExisting = value; }
    public String permission() { return permission; }
    public void permission(String value) { permission = value == null ? "" : value.trim(); }
    public ItemStack result() { return result.clone(); }
    /**
     * A null or air value is stored as an AIR stack, matching RecipeDefinition, so result() never
     * returns null.
     */
    public void result(ItemStack value) { result = copy(value); }

    public List<ItemStack> grid() { return Collections.unmodifiableList(grid); }
    /**
     * Null and air both clear the slot; stored stacks are clones, so later changes to the caller's
     * item do not reach the draft.
     */
    public void ingredient(int index, ItemStack value) { grid.set(index, copyOrNull(value)); }
    public ItemStack ingredient(int index) { return copyOrNull(grid.get(index)); }
    /**
     * Empties every slot but keeps the list at nine entries so index access keeps working.
     */
    public void clear() {
        for (int i = 0; i < grid.size(); i++) {
            grid.set(i, null);
        }
    }

    /**
     * Keeps the source's author and createdAt but stamps a fresh updatedAt; checking is left to
     * validate on the returned definition.
     */
    public RecipeDefinition finish() {
        return new RecipeDefinition(id, type, enabled, discover, suppressExisting, permission,
                result, grid, author, createdAt, System.currentTimeMillis());
    }

    private static ItemStack copy(ItemStack item) {
        return RecipeDefinition.present(item) ? item.clone() : new ItemStack(Material.AIR);
    }

    private static ItemStack copyOrNull(ItemStack item) {
        return RecipeDefinition.present(item) ? item.clone() : null;
    }
}
