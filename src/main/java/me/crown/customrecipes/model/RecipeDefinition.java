/*
 * Immutable recipe record: id, shape type, flags, permission, result item and a fixed nine-slot
 * ingredient grid, plus author and timestamps. The constructor normalizes every input and stores
 * clones, and the item getters hand out clones, so stored stacks cannot be changed from outside.
 * Changes go through edited, duplicate or the with-methods, each building a new instance. validate
 * reports user-facing problems as a list of messages instead of throwing.
 */
package me.crown.customrecipes.model;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class RecipeDefinition {
    private final String id;
    private final RecipeType type;
    private final boolean enabled;
    private final boolean discover;
    private final boolean suppressExisting;
    private final String permission;
    private final ItemStack result;
    private final List<ItemStack> grid;
    private final String author;
    private final long createdAt;
    private final long updatedAt;

    public RecipeDefinition(String id, RecipeType type, boolean enabled, boolean discover,
            boolean suppressExisting, String permission, ItemStack result, List<ItemStack> grid,
            String author, long createdAt, long updatedAt) {
        this.id = RecipeIds.normalize(id);
        // type is the one argument rejected when null.
        this.type = Objects.requireNonNull(type, "type");
        this.enabled = enabled;
        this.discover = discover;
        this.suppressExisting = suppressExisting;
        // An empty permission means no restriction when crafting, since the access listener skips
        // blank permissions.
        this.permission = permission == null ? "" : permission.trim();
        this.result = cloneOrAir(result);
        this.grid = copyGrid(grid);
        this.author = author == null || author.isBlank() ? "unknown" : author;
        // A non-positive createdAt means now, and a non-positive updatedAt falls back to
        // createdAt, so loading 0 and 0 gives both the current time.
        this.createdAt = createdAt <= 0 ? Instant.now().toEpochMilli() : createdAt;
        this.updatedAt = updatedAt <= 0 ? this.createdAt : updatedAt;
    }

    /**
     * Starts enabled and discoverable with no permission, an AIR result and nine empty slots, so
     * validate flags the result and ingredients until both are set.
     */
    public static RecipeDefinition draft(String id, RecipeType type, String author) {
        List<ItemStack> empty = new ArrayList<>(Collections.nCopies(9, null));
        long now = Instant.now().toEpochMilli();
        return new RecipeDefinition(id, type, true, true, false, "", null, empty, author, now, now);
    }

    public String id() { return id; }
    public RecipeType type() { return type; }
    public boolean enabled() { return enabled; }
    public boolean discover() { return discover; }
    public boolean suppressExisting() { return suppressExisting; }
    public String permission() { return permission; }
    /**
     * Cloning here and in the constructor keeps stored ItemStacks from being changed through
     * shared references.
     */
    public ItemStack result() { return result.clone(); }
    public List<ItemStack> grid() { return copyGrid(grid); }
    public String author() { return author; }
    public long createdAt() { return createdAt; }
    public long updatedAt() { return updatedAt; }

    /**
     * Keeps author and createdAt and stamps updatedAt with the current time; the new values pass
     * through the constructor's normalizing and copying.
     */
    public RecipeDefinition edited(String newId, RecipeType newType, boolean newEnabled,
            boolean newDiscover, boolean newSuppressExisting, String newPermission,
            ItemStack newResult, List<ItemStack> newGrid) {
        return new RecipeDefinition(newId, newType, newEnabled, newDiscover, newSuppressExisting,
                newPermission, newResult, newGrid, author, createdAt, Instant.now().toEpochMilli());
    }

    /**
     * The copy starts disabled with the new author and fresh timestamps, keeping type, flags,
     * permission, result and grid.
     */
    public RecipeDefinition duplicate(String newId, String newAuthor) {
        long now = Instant.now().toEpochMilli();
        return new RecipeDefinition(newId, type, false, discover, suppressExisting, permission,
                result, grid, newAuthor, now, now);
    }

    /**
     * Both with-methods go through edited, so toggling a flag also refreshes updatedAt.
     */
    public RecipeDefinition withEnabled(boolean value) {
        return edited(id, type, value, discover, suppressExisting, permission, result, grid);
    }

    public RecipeDefinition withSuppressExisting(boolean value) {
        return edited(id, type, enabled, discover, value, permission, result, grid);
    }

    /**
     * Collects every failure instead of stopping at the first; an empty list means the recipe
     * passes.
     */
    public List<String> validate() {
        List<String> errors = new ArrayList<>();
        if (!RecipeIds.valid(id)) {
            errors.add("ID must be 2-64 lowercase characters: letters, numbers, _, -, / or .");
        }
        if (result.getType().isAir()) {
            errors.add("Choose a recipe result.");
        }
        if (ingredientCount() == 0) {
            errors.add("Add at least one ingredient.");
        }
        // Empty is allowed; otherwise 3 to 100 letters, digits, underscores, dots or hyphens, so
        // recipes.vip passes and a value containing a space fails.
        if (!permission.isEmpty() && !permission.matches("[a-zA-Z0-9_.-]{3,100}")) {
            errors.add("Permission contains unsupported characters.");
        }
        return errors;
    }

    public int ingredientCount() {
        // Counts occupied slots; null and air slots both count as empty.
        return (int) grid.stream().filter(RecipeDefinition::present).count();
    }

    /**
     * Case-insensitive substring match on id, result material, type or author; a blank query
     * matches everything. Spaces stand for underscores, so "diamond sword" finds DIAMOND_SWORD.
     */
    public boolean matches(String query) {
        // Example: the query "  Diamond Sword " becomes diamond_sword, which matches a result of
        // DIAMOND_SWORD.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
        if (needle.isEmpty()) {
            return true;
        }
        return id.contains(needle)
                || result.getType().name().toLowerCase(Locale.ROOT).contains(needle)
                || type.name().toLowerCase(Locale.ROOT).contains(needle)
                || author.toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * Always yields exactly nine slots: a null or shorter source is padded with nulls, entries
     * past the ninth are dropped, air becomes null, and the returned list is unmodifiable.
     */
    private static List<ItemStack> copyGrid(List<ItemStack> source) {
        List<ItemStack> copy = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            ItemStack item = source != null && i < source.size() ? source.get(i) : null;
            copy.add(present(item) ? item.clone() : null);
        }
        return Collections.unmodifiableList(copy);
    }

    /**
     * The result uses an AIR stack instead of null, so result never holds null and getType() can
     * be called on it directly.
     */
    private static ItemStack cloneOrAir(ItemStack item) {
        return present(item) ? item.clone() : new ItemStack(Material.AIR);
    }

    /**
     * Shared emptiness test used for both result and grid: null and any air material count as
     * absent.
     */
    public static boolean present(ItemStack item) {
        return item != null && !item.getType().isAir();
    }
}
