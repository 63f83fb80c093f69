/*
 * Builds and drives chest menus for browsing, creating, editing, configuring, cloning, toggling
 * and deleting recipes. Each menu is an inventory whose holder keeps the state that menu needs:
 * the page and search for the library, the RecipeDraft for the editor and settings, and the recipe
 * id plus return page for the delete confirmation. onClick cancels every click in these menus and
 * routes it by holder type. One RecipeDraft object passes between the editor and settings screens,
 * and only save turns it into a stored, registered recipe. Chat prompts through ChatInputService
 * reopen a menu on both answer and cancel, and a per-player timestamp map throttles button clicks.
 */
package me.crown.customrecipes.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.crown.customrecipes.CustomRecipesPlugin;
import me.crown.customrecipes.input.ChatInputService;
import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.model.RecipeDraft;
import me.crown.customrecipes.model.RecipeType;
import me.crown.customrecipes.recipe.RecipeRegistrar;
import me.crown.customrecipes.text.StudioText;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class StudioMenus implements Listener {
    /**
     * The library's first five rows (raw slots 0–44) hold recipe icons and the bottom row (45–53)
     * holds buttons. handleLibrary also uses this value to turn a clicked slot back into a list
     * index.
     */
    public static final int PAGE_SIZE = 45;
    /**
     * The editor's 3x3 crafting grid, three columns across rows 1–3. Array position i is
     * ingredient index i in the draft, so slot 10 is ingredient 0 and slot 30 is ingredient 8.
     * ingredientIndex maps a slot back to its index.
     */
    private static final int[] INGREDIENT_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    private static final int RESULT_SLOT = 25;

    private final CustomRecipesPlugin plugin;
    private final ChatInputService input;
    /**
     * Time in milliseconds of each player's last throttled click. coolingDown writes it on every
     * throttled click, including clicks it rejects.
     */
    private final Map<UUID, Long> lastClick = new HashMap<>();

    public StudioMenus(CustomRecipesPlugin plugin, ChatInputService input) {
        this.plugin = plugin;
        this.input = input;
    }

    public void openLibrary(Player player) {
        openLibrary(player, 0, "");
    }

    /**
     * The holder records the page that PageWindow returns, not the requested one. Later clicks
     * compute indices from that page and from the stored query.
     */
    public void openLibrary(Player player, int requestedPage, String query) {
        List<RecipeDefinition> matches = matching(query);
        PageWindow window = PageWindow.of(matches.size(), requestedPage, PAGE_SIZE);
        LibraryHolder holder = new LibraryHolder(window.page(), query);
        Inventory inventory = Bukkit.createInventory(holder, 54, StudioText.title(plugin.settings().libraryTitle()));
        // Linking the holder to its inventory lets handlers call holder.getInventory(). It also
        // lets onClick recognise this menu through the top inventory's holder.
        holder.inventory(inventory);

        // Icons fill from the window's offset until the matches run out. handleLibrary assumes the
        // offset equals page * PAGE_SIZE: on page 1, slot 4 maps to match 49.
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            if (window.offset() + slot >= matches.size()) break;
            inventory.setItem(slot, recipeIcon(matches.get(window.offset() + slot)));
        }

        // The centre slot explains an empty page. Its wording depends on whether a search is
        // active: an empty library points to Create, an empty search suggests a shorter query.
        if (matches.isEmpty()) {
            inventory.setItem(22, StudioText.item(query.isBlank() ? Material.CHEST : Material.SPYGLASS,
                    query.isBlank() ? "<yellow><bold>No recipes yet</bold>" : "<yellow><bold>No matches</bold>",
                    query.isBlank() ? "<gray>Use Create Recipe below" : "<gray>Try a shorter search"));
        }

        ItemStack divider = pane(Material.CYAN_STAINED_GLASS_PANE);
        // Page numbers are shown 1-based, so page index 0 of lastPage 2 reads "Page 1 of 3". A
        // gray dye replaces the arrow on the first page, but a click on slot 45 is still handled.
        inventory.setItem(45, window.page() > 0
                ? StudioText.item(Material.ARROW, "<aqua><bold>Previous</bold>",
                "<gray>Page " + (window.page() + 1) + " of " + (window.lastPage() + 1))
                : StudioText.item(Material.GRAY_DYE, "<dark_gray><bold>First page</bold>"));
        inventory.setItem(46, StudioText.item(Material.SPYGLASS, "<yellow><bold>Search recipes</bold>",
                query.isBlank() ? "<gray>Search by name or result" :
                        "<white>Searching: <yellow>" + StudioText.safe(query)));
        inventory.setItem(47, query.isBlank()
                ? StudioText.item(Material.GRAY_DYE, "<dark_gray><bold>Showing all</bold>")
                : StudioText.item(Material.MILK_BUCKET, "<white><bold>Show all</bold>", "<gray>Clear current search"));
        inventory.setItem(48, divider);
        inventory.setItem(49, StudioText.item(Material.EMERALD_BLOCK, "<green><bold>Create recipe</bold>",
                "<white>Choose shaped or shapeless",
                "<dark_gray>Library: " + matches.size() + " recipe" + (matches.size() == 1 ? "" : "s")));
        inventory.setItem(50, divider);
        inventory.setItem(51, StudioText.item(Material.WRITABLE_BOOK, "<gold><bold>Export</bold>",
                "<gray>Save a dated library copy"));
        inventory.setItem(52, StudioText.item(Material.BARRIER, "<red><bold>Close</bold>"));
        // The Next arrow appears only while another page exists after this one.
        inventory.setItem(53, window.page() < window.lastPage()
                ? StudioText.item(Material.ARROW, "<aqua><bold>Next</bold>",
                "<gray>Page " + (window.page() + 1) + " of " + (window.lastPage() + 1))
                : StudioText.item(Material.GRAY_DYE, "<dark_gray><bold>Last page</bold>"));
        player.openInventory(inventory);
    }

    /**
     * Every open builds a new holder around the same draft object. Changes made in the settings
     * screen therefore show up when the editor is reopened.
     */
    public void openEditor(Player player, RecipeDraft draft) {
        EditorHolder holder = new EditorHolder(draft);
        Inventory inventory = Bukkit.createInventory(holder, 54, StudioText.title(plugin.settings().editorTitle()));
        holder.inventory(inventory);
        renderEditor(inventory, draft);
        player.openInventory(inventory);
    }

    public void openRecipe(Player player, String id) {
        plugin.store().find(id).ifPresentOrElse(recipe -> openEditor(player, new RecipeDraft(recipe, false)), () -> {
            player.sendMessage(StudioText.mm("<red>That recipe no longer exists."));
            openLibrary(player);
        });
    }

    /**
     * Without the edit permission the call returns silently and the current screen stays open.
     */
    public void openTypePicker(Player player) {
        if (!player.hasPermission("customrecipes.edit")) return;
        TypePickerHolder holder = new TypePickerHolder();
        Inventory inventory = Bukkit.createInventory(holder, 27,
                StudioText.title("<gradient:#20d4c7:#7f7cff><bold>Choose Recipe Type</bold></gradient>"));
        holder.inventory(inventory);
        fill(inventory, pane(Material.BLACK_STAINED_GLASS_PANE));
        inventory.setItem(11, StudioText.item(Material.CRAFTING_TABLE, "<aqua><bold>Shaped recipe</bold>",
                "<white>The position of every item matters", "<gray>Best for tools, armor, and patterns"));
        inventory.setItem(15, StudioText.item(Material.SLIME_BALL, "<light_purple><bold>Shapeless recipe</bold>",
                "<white>Items can go anywhere in the grid", "<gray>Best for mixing ingredients"));
        inventory.setItem(22, StudioText.item(Material.ARROW, "<yellow><bold>Back to library</bold>"));
        player.openInventory(inventory);
    }

    private void openSettings(Player player, RecipeDraft draft) {
        RecipeSettingsHolder holder = new RecipeSettingsHolder(draft);
        Inventory inventory = Bukkit.createInventory(holder, 45,
                StudioText.title("<gradient:#20d4c7:#7f7cff><bold>Recipe Settings</bold></gradient>"));
        holder.inventory(inventory);
        renderSettings(inventory, draft);
        player.openInventory(inventory);
    }

    /**
     * Cancelling first means no item moves in any studio menu unless a handler re-enables the
     * click. The editor does this only for plain clicks in the player's own inventory. Double
     * clicks are dropped because they would gather matching items from the menu.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getView().getTopInventory().getHolder() instanceof StudioHolder holder)) return;

        event.setCancelled(true);
        if (event.getClick() == ClickType.DOUBLE_CLICK) return;
        // Library, type picker, settings and confirm clicks are throttled on every slot. In the
        // editor only raw slots 45–53, the button row, are throttled, so grid edits and picking
        // items from the player inventory stay quick.
        boolean usesSafeButton = holder instanceof LibraryHolder
                || holder instanceof TypePickerHolder
                || holder instanceof RecipeSettingsHolder
                || holder instanceof ConfirmHolder
                || (holder instanceof EditorHolder && event.getRawSlot() >= 45 && event.getRawSlot() < 54);
        // The && short-circuits, so unthrottled clicks never call coolingDown and never move the
        // player's timestamp.
        if (usesSafeButton && coolingDown(player)) return;

        if (holder instanceof LibraryHolder library) handleLibrary(event, player, library);
        else if (holder instanceof TypePickerHolder) handleTypePicker(event, player);
        else if (holder instanceof EditorHolder editor) handleEditor(event, player, editor);
        else if (holder instanceof RecipeSettingsHolder settings) handleSettings(event, player, settings);
        else if (holder instanceof ConfirmHolder confirm) handleConfirm(event, player, confirm);
    }

    /**
     * Raw slots below the top inventory's size belong to the menu. A drag is cancelled if it
     * touches any menu slot, while drags that stay inside the player's inventory go through.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof StudioHolder)) return;
        int topSize = event.getView().getTopInventory().getSize();
        if (event.getRawSlots().stream().anyMatch(slot -> slot < topSize)) event.setCancelled(true);
    }

    /**
     * Raw slots of 54 and above are the player's inventory, and negative slots are clicks outside
     * the window. Both are ignored here.
     */
    private void handleLibrary(InventoryClickEvent event, Player player, LibraryHolder holder) {
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= 54) return;
        if (slot < PAGE_SIZE) {
            int index = holder.page() * PAGE_SIZE + slot;
            // The list is rebuilt from the store instead of being cached. If recipes changed after
            // the menu opened, the index points into the current list, and an index past its end
            // does nothing.
            List<RecipeDefinition> matches = matching(holder.query());
            if (index >= matches.size()) return;
            // Empty icon slots are filtered out before the permission check, so only clicks on
            // real recipes tell a viewer they cannot edit.
            if (!player.hasPermission("customrecipes.edit")) {
                player.sendMessage(StudioText.mm("<red>You can browse recipes, but not edit them."));
                return;
            }
            RecipeDefinition recipe = matches.get(index);
            // Shift is checked first because a shift right-click is also a right-click. Shift with
            // either button toggles the recipe instead of opening it.
            if (event.isShiftClick()) quickToggle(player, recipe, holder);
            else if (event.isRightClick()) openSettings(player, new RecipeDraft(recipe, false));
            else openEditor(player, new RecipeDraft(recipe, false));
            return;
        }

        // Slots 48 and 50 are dividers and have no case. Slot 45 on the first page passes page -1
        // to openLibrary, which gives it to PageWindow.of.
        switch (slot) {
            case 45 -> openLibrary(player, holder.page() - 1, holder.query());
            case 46 -> searchPrompt(player, holder);
            case 47 -> openLibrary(player, 0, "");
            case 49 -> openTypePicker(player);
            case 51 -> export(player, holder);
            case 52 -> player.closeInventory();
            case 53 -> openLibrary(player, holder.page() + 1, holder.query());
        }
    }

    private void handleTypePicker(InventoryClickEvent event, Player player) {
        switch (event.getRawSlot()) {
            case 11 -> create(player, RecipeType.SHAPED);
            case 15 -> create(player, RecipeType.SHAPELESS);
            case 22 -> openLibrary(player);
        }
    }

    /**
     * Checks run in this order: grid slot, result slot, player inventory, then buttons. Grid and
     * result clicks read the cursor item but never take it, because the click stays cancelled.
     */
    private void handleEditor(InventoryClickEvent event, Player player, EditorHolder holder) {
        RecipeDraft draft = holder.draft();
        int slot = event.getRawSlot();
        int ingredient = ingredientIndex(slot);
        if (ingredient >= 0) {
            copyIntoIngredient(player, draft, ingredient, event.getCursor(), event.isRightClick());
            renderEditor(holder.getInventory(), draft);
            return;
        }
        if (slot == RESULT_SLOT) {
            // A right-click, or a click with an empty cursor, clears the result. Unlike
            // ingredients, the cursor stack is passed on without its amount being reset to 1.
            if (event.isRightClick() || !RecipeDefinition.present(event.getCursor())) draft.result(null);
            else draft.result(event.getCursor());
            renderEditor(holder.getInventory(), draft);
            return;
        }
        // The player's inventory is the source of items. Shift-right-click sets the result and
        // shift-left-click fills the first empty grid slot. Any other click is un-cancelled so the
        // player can pick up an item and then click a grid or result slot with it.
        if (slot >= 54) {
            if (event.isShiftClick() && RecipeDefinition.present(event.getCurrentItem())) {
                if (event.isRightClick()) draft.result(event.getCurrentItem());
                else firstEmptyIngredient(draft, event.getCurrentItem());
                renderEditor(holder.getInventory(), draft);
            } else event.setCancelled(false);
            return;
        }
        // Slots 24 and 26 are the minus and plus dyes on either side of the result slot. Other
        // slots, including panes and labels, fall through to the no-op default.
        switch (slot) {
            case 45 -> openLibrary(player);
            case 47 -> draft.clear();
            case 49 -> save(player, draft);
            case 51, 53 -> openSettings(player, draft);
            case 24 -> changeAmount(draft, -1);
            case 26 -> changeAmount(draft, 1);
            default -> {}
        }
        // Save, Back and Settings open another inventory, which changes the top holder, so
        // redrawing is skipped for them. Clear grid and the amount buttons keep the editor open
        // and need the redraw to show their change.
        if (player.getOpenInventory().getTopInventory().getHolder() == holder) renderEditor(holder.getInventory(), draft);
    }

    /**
     * Every toggle here changes only the draft. Nothing is written to the store until the player
     * goes back and presses Save recipe.
     */
    private void handleSettings(InventoryClickEvent event, Player player, RecipeSettingsHolder holder) {
        RecipeDraft draft = holder.draft();
        switch (event.getRawSlot()) {
            case 11 -> idPrompt(player, draft, true);
            case 13 -> draft.type(draft.type().other());
            case 15 -> draft.enabled(!draft.enabled());
            case 22 -> draft.suppressExisting(!draft.suppressExisting());
            case 29 -> draft.discover(!draft.discover());
            case 31 -> permissionPrompt(player, draft);
            case 33 -> cloneFromSettings(player, draft);
            case 40 -> openEditor(player, draft);
            // A never-saved draft has no originalId, so Delete just discards it by returning to
            // the library. Deleting a stored recipe needs the delete permission and opens the
            // confirmation, which returns to page 0 with no search.
            case 44 -> {
                if (draft.originalId() == null) openLibrary(player);
                else if (player.hasPermission("customrecipes.delete")) openConfirm(player, draft.originalId(), 0, "");
            }
        }
        if (player.getOpenInventory().getTopInventory().getHolder() == holder) renderSettings(holder.getInventory(), draft);
    }

    /**
     * Only the two buttons act. Every other slot in the confirmation is an inert pane.
     */
    private void handleConfirm(InventoryClickEvent event, Player player, ConfirmHolder holder) {
        switch (event.getRawSlot()) {
            case 20 -> delete(player, holder);
            case 24 -> openLibrary(player, holder.returnPage(), holder.returnQuery());
        }
    }

    /**
     * The whole inventory is refilled with panes and then overwritten, so each redraw mirrors the
     * draft exactly. An ingredient index with no item clears its grid slot.
     */
    private void renderEditor(Inventory inventory, RecipeDraft draft) {
        fill(inventory, pane(Material.BLACK_STAINED_GLASS_PANE));
        for (int slot : new int[]{9, 13, 18, 22, 27, 31}) {
            inventory.setItem(slot, pane(Material.CYAN_STAINED_GLASS_PANE));
        }
        for (int i = 0; i < INGREDIENT_SLOTS.length; i++) {
            inventory.setItem(INGREDIENT_SLOTS[i], draft.ingredient(i));
        }
        inventory.setItem(RESULT_SLOT, RecipeDefinition.present(draft.result()) ? draft.result() : null);
        inventory.setItem(4, StudioText.item(Material.CRAFTING_TABLE, "<aqua><bold>1. Add ingredients</bold>",
                "<white>Pick an item below, then click a grid slot", "<gray>Right-click a grid slot to clear it"));
        inventory.setItem(23, StudioText.item(Material.SPECTRAL_ARROW, "<yellow><bold>→</bold>"));
        inventory.setItem(16, StudioText.item(Material.ITEM_FRAME, "<light_purple><bold>2. Choose the result</bold>",
                "<white>Pick an item below, then click the result slot"));
        inventory.setItem(24, StudioText.item(Material.RED_DYE, "<red><bold>− 1</bold>",
                "<gray>Result amount: <white>" + draft.result().getAmount()));
        inventory.setItem(26, StudioText.item(Material.LIME_DYE, "<green><bold>+ 1</bold>",
                "<gray>Result amount: <white>" + draft.result().getAmount()));
        inventory.setItem(45, StudioText.item(Material.ARROW, "<yellow><bold>Back</bold>", "<gray>Discard unsaved changes"));
        inventory.setItem(47, StudioText.item(Material.BUCKET, "<white><bold>Clear grid</bold>"));
        inventory.setItem(49, StudioText.item(Material.EMERALD_BLOCK, "<green><bold>Save recipe</bold>",
                "<white>Save and activate your changes"));
        inventory.setItem(51, StudioText.item(Material.COMPARATOR, "<aqua><bold>Recipe settings</bold>",
                "<gray>Name, type, permission, and more"));
        inventory.setItem(53, StudioText.item(draft.enabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                draft.enabled() ? "<green><bold>Enabled</bold>" : "<red><bold>Disabled</bold>",
                "<gray>Click to open settings"));
    }

    /**
     * The match and hidden counts are asked from the registrar on every redraw, so they follow the
     * current result item.
     */
    private void renderSettings(Inventory inventory, RecipeDraft draft) {
        fill(inventory, pane(Material.BLACK_STAINED_GLASS_PANE));
        for (int slot : new int[]{0, 1, 2, 3, 5, 6, 7, 8}) {
            inventory.setItem(slot, pane(Material.CYAN_STAINED_GLASS_PANE));
        }
        inventory.setItem(4, StudioText.item(Material.WRITABLE_BOOK,
                "<gradient:#20d4c7:#7f7cff><bold>Keep it simple</bold></gradient>",
                "<white>Click one setting to change it",
                "<gray>Press Back, then Save Recipe when finished"));
        inventory.setItem(11, StudioText.item(Material.NAME_TAG, "<gold><bold>Recipe name</bold>",
                "<white>" + StudioText.safe(draft.id()), "<gray>Click to rename"));
        inventory.setItem(13, StudioText.item(draft.type() == RecipeType.SHAPED
                        ? Material.CRAFTING_TABLE : Material.SLIME_BALL,
                "<aqua><bold>Type: " + StudioText.pretty(draft.type().name()) + "</bold>",
                draft.type() == RecipeType.SHAPED
                        ? "<gray>Ingredient positions matter"
                        : "<gray>Ingredient positions do not matter",
                "<white>Click to switch"));
        inventory.setItem(15, StudioText.item(draft.enabled() ? Material.LIME_CONCRETE : Material.GRAY_CONCRETE,
                draft.enabled() ? "<green><bold>Recipe enabled</bold>" : "<red><bold>Recipe disabled</bold>",
                "<white>Click to change"));
        int existingCount = plugin.registrar().matchingExistingRecipeCount(draft.result());
        int hiddenCount = plugin.registrar().suppressedRecipeCount(draft.result());
        String resultName = RecipeDefinition.present(draft.result())
                ? StudioText.pretty(draft.result().getType().name())
                : "the result item";
        inventory.setItem(22, StudioText.item(draft.suppressExisting() ? Material.BARRIER : Material.BOOKSHELF,
                draft.suppressExisting()
                        ? "<red><bold>Existing recipes blocked</bold>"
                        : "<green><bold>Existing recipes allowed</bold>",
                "<gray>Controls other recipes that",
                "<gray>also produce <white>" + resultName + "</white>.",
                "<white>Matches: <yellow>" + existingCount + " <dark_gray>• <white>Hidden: <red>" + hiddenCount,
                draft.enabled()
                        ? "<dark_gray>Changes when you save"
                        : "<dark_gray>Applies when this is enabled",
                "<yellow>Click to " + (draft.suppressExisting() ? "allow them" : "block them")));
        inventory.setItem(29, StudioText.item(draft.discover() ? Material.KNOWLEDGE_BOOK : Material.BOOK,
                draft.discover()
                        ? "<green><bold>Show in recipe book</bold>"
                        : "<gray><bold>Hide from recipe book</bold>",
                "<white>Click to change"));
        inventory.setItem(31, StudioText.item(Material.TRIPWIRE_HOOK, "<light_purple><bold>Craft permission</bold>",
                draft.permission().isBlank() ? "<gray>Everyone can craft it"
                        : "<white>" + StudioText.safe(draft.permission()), "<white>Click to edit"));
        inventory.setItem(33, StudioText.item(draft.originalId() == null ? Material.GRAY_DYE : Material.AMETHYST_SHARD,
                draft.originalId() == null
                        ? "<gray><bold>Clone after saving</bold>"
                        : "<light_purple><bold>Make a copy</bold>",
                draft.originalId() == null ? "<dark_gray>New recipes must be saved first" : "<gray>Creates a disabled copy"));
        inventory.setItem(40, StudioText.item(Material.ARROW, "<green><bold>Back to recipe</bold>"));
        inventory.setItem(44, StudioText.item(Material.BARRIER,
                draft.originalId() == null ? "<red><bold>Discard recipe</bold>" : "<red><bold>Delete recipe</bold>",
                draft.originalId() == null ? "<gray>Return to the library" : "<gray>Opens a confirmation screen"));
    }

    /**
     * The recipe's own result item is the icon. The id is drawn green when enabled and gray when
     * disabled.
     */
    private ItemStack recipeIcon(RecipeDefinition recipe) {
        return StudioText.item(recipe.result(),
                (recipe.enabled() ? "<green>" : "<gray>") + "<bold>" + StudioText.pretty(recipe.id()) + "</bold>",
                List.of("<white>" + StudioText.pretty(recipe.type().name()) + " <dark_gray>• <gray>" +
                                recipe.ingredientCount() + " ingredient" + (recipe.ingredientCount() == 1 ? "" : "s"),
                        recipe.enabled() ? "<green>Enabled" : "<red>Disabled",
                        recipe.suppressExisting()
                                ? "<red>Blocks other result recipes"
                                : "<gray>Other result recipes allowed",
                        "", "<yellow>Left-click to edit", "<aqua>Right-click for settings",
                        "<green>Shift-click to toggle"));
    }

    /**
     * Sorting by id keeps icon positions stable between openings. handleLibrary relies on this
     * when it maps a slot back to a recipe.
     */
    private List<RecipeDefinition> matching(String query) {
        return plugin.store().all().stream().filter(recipe -> recipe.matches(query))
                .sorted(Comparator.comparing(RecipeDefinition::id)).toList();
    }

    /**
     * The loop finds the first unused id. If new_shaped_recipe and new_shaped_recipe_2 both exist,
     * the draft gets new_shaped_recipe_3. The post-increment moves the suffix on after each taken
     * name.
     */
    private void create(Player player, RecipeType type) {
        if (!player.hasPermission("customrecipes.edit")) return;
        String base = type == RecipeType.SHAPED ? "new_shaped_recipe" : "new_shapeless_recipe";
        String id = base;
        int suffix = 2;
        while (plugin.store().contains(id)) id = base + "_" + suffix++;
        openEditor(player, new RecipeDraft(RecipeDefinition.draft(id, type, player.getName()), true));
    }

    /**
     * Public entry point with the same permission check and naming as the type picker buttons.
     */
    public void createRecipe(Player player, RecipeType type) { create(player, type); }

    /**
     * An answer shows page 0 of the new search. A cancel reopens the page and query the player
     * came from.
     */
    private void searchPrompt(Player player, LibraryHolder holder) {
        input.request(player, StudioText.mm("<aqua><bold>Search recipes</bold> <gray>— type a name or result item."),
                query -> openLibrary(player, 0, query), () -> openLibrary(player, holder.page(), holder.query()));
    }

    /**
     * The answer is lowercased and its spaces become underscores, so "Magic Wand" becomes
     * magic_wand. Other characters are kept, and validate checks the id when the draft is saved.
     */
    private void idPrompt(Player player, RecipeDraft draft, boolean returnToSettings) {
        input.request(player, StudioText.mm("<gold><bold>Recipe name</bold> <gray>— type a short name, such as <white>magic_wand</white>."), value -> {
            draft.id(value.toLowerCase(Locale.ROOT).replace(' ', '_'));
            if (returnToSettings) openSettings(player, draft); else openEditor(player, draft);
        }, () -> {
            if (returnToSettings) openSettings(player, draft); else openEditor(player, draft);
        });
    }

    /**
     * The answer "none", in any letter case, stores an empty permission, which the settings screen
     * shows as everyone can craft it.
     */
    private void permissionPrompt(Player player, RecipeDraft draft) {
        input.request(player, StudioText.mm("<light_purple><bold>Craft permission</bold> <gray>— type a permission, or <white>none</white>."),
                value -> {
                    draft.permission(value.equalsIgnoreCase("none") ? "" : value);
                    openSettings(player, draft);
                }, () -> openSettings(player, draft));
    }

    /**
     * The name check fails when the id is taken by a recipe other than the one being edited.
     * Keeping "wand" while editing wand passes, but renaming to an existing "staff", or saving a
     * new draft under a taken id, is refused.
     */
    private void save(Player player, RecipeDraft draft) {
        RecipeDefinition definition = draft.finish();
        List<String> errors = new ArrayList<>(definition.validate());
        if (plugin.store().contains(definition.id()) && !definition.id().equals(draft.originalId())) {
            errors.add("Another recipe already uses that name.");
        }
        if (!errors.isEmpty()) {
            player.sendMessage(StudioText.mm("<red><bold>Fix this before saving:</bold>"));
            errors.forEach(error -> player.sendMessage(StudioText.mm("<red>• <gray>" + error)));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.7F, 0.7F);
            return;
        }
        try {
            // The original id goes to the store so a rename can replace the old entry. After that
            // every registered recipe is reloaded so the change takes effect.
            plugin.store().save(definition, draft.originalId());
            RecipeRegistrar.RegistrationReport report = plugin.reloadRegisteredRecipes();
            // Failures are reported as lines that start with the recipe id and a colon. The prefix
            // includes the colon so that id "wand" does not match a failure for "wand_2". The
            // saved file stays even when activation fails.
            boolean rejected = report.failed().stream().anyMatch(line -> line.startsWith(definition.id() + ":"));
            if (rejected) {
                player.sendMessage(StudioText.mm("<yellow>The recipe was saved, but Paper could not activate it. Check console."));
                openLibrary(player);
                return;
            }
            // With auto-discover on, the recipe is shown to every online player right away, not
            // only to the player who saved it.
            if (plugin.settings().autoDiscover()) plugin.registrar().discover(definition, Bukkit.getOnlinePlayers());
            player.sendMessage(StudioText.mm("<green>Recipe saved: <white>" + definition.id() + "</white>"));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7F, 1.4F);
            openLibrary(player);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save recipe '" + definition.id() + "': " + ex.getMessage());
            player.sendMessage(StudioText.mm("<red>The recipe could not be saved. Check the server console."));
        }
    }

    /**
     * The copy is taken from the stored recipe, not the draft, so unsaved edits on this screen are
     * not copied. Drafts that were never saved have no source and are ignored.
     */
    private void cloneFromSettings(Player player, RecipeDraft draft) {
        if (draft.originalId() == null || !player.hasPermission("customrecipes.edit")) return;
        RecipeDefinition source = plugin.store().find(draft.originalId()).orElse(null);
        if (source == null) {
            player.sendMessage(StudioText.mm("<red>That recipe no longer exists."));
            openLibrary(player);
            return;
        }
        // Ids are tried as wand_copy, then wand_copy_2, wand_copy_3 and so on until one is free.
        String base = source.id() + "_copy";
        String id = base;
        int suffix = 2;
        while (plugin.store().contains(id)) id = base + "_" + suffix++;
        try {
            RecipeDefinition copy = source.duplicate(id, player.getName());
            // A null original id makes the store treat the copy as a new entry rather than a
            // rename.
            plugin.store().save(copy, null);
            player.sendMessage(StudioText.mm("<green>Copy created. It starts disabled until you are ready."));
            openEditor(player, new RecipeDraft(copy, false));
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not clone recipe '" + source.id() + "': " + ex.getMessage());
            player.sendMessage(StudioText.mm("<red>The copy could not be saved."));
        }
    }

    /**
     * The flipped recipe is saved under its own id and then every recipe is reloaded. The library
     * reopens on the same page and search, so the icon's colour updates in place.
     */
    private void quickToggle(Player player, RecipeDefinition recipe, LibraryHolder holder) {
        try {
            RecipeDefinition updated = recipe.withEnabled(!recipe.enabled());
            plugin.store().save(updated, recipe.id());
            RecipeRegistrar.RegistrationReport report = plugin.reloadRegisteredRecipes();
            boolean rejected = report.failed().stream().anyMatch(line -> line.startsWith(recipe.id() + ":"));
            if (rejected) {
                player.sendMessage(StudioText.mm("<yellow>The setting was saved, but the recipe could not be activated."));
            } else {
                player.sendMessage(StudioText.mm(updated.enabled()
                        ? "<green>Recipe enabled: <white>" + updated.id() + "</white>"
                        : "<yellow>Recipe disabled: <white>" + updated.id() + "</white>"));
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.4F, updated.enabled() ? 1.35F : 0.8F);
            }
            openLibrary(player, holder.page(), holder.query());
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not toggle recipe '" + recipe.id() + "': " + ex.getMessage());
            player.sendMessage(StudioText.mm("<red>The recipe could not be updated."));
        }
    }

    /**
     * The holder keeps the page and query to return to when the player chooses No.
     */
    private void openConfirm(Player player, String id, int page, String query) {
        ConfirmHolder holder = new ConfirmHolder(id, page, query);
        Inventory inventory = Bukkit.createInventory(holder, 45, StudioText.title("<red><bold>Delete Recipe?</bold>"));
        holder.inventory(inventory);
        fill(inventory, pane(Material.BLACK_STAINED_GLASS_PANE));
        inventory.setItem(13, StudioText.item(Material.PAPER, "<white><bold>" + StudioText.pretty(id) + "</bold>",
                "<gray>A backup will be kept automatically"));
        inventory.setItem(20, StudioText.item(Material.RED_CONCRETE, "<red><bold>Yes, delete it</bold>"));
        inventory.setItem(24, StudioText.item(Material.LIME_CONCRETE, "<green><bold>No, keep it</bold>"));
        player.openInventory(inventory);
    }

    /**
     * The permission is checked again because the confirmation may have stayed open after it was
     * granted. Recipes are reloaded only when the store reports that something was removed.
     */
    private void delete(Player player, ConfirmHolder holder) {
        if (!player.hasPermission("customrecipes.delete")) return;
        try {
            if (plugin.store().delete(holder.recipeId())) {
                plugin.reloadRegisteredRecipes();
                player.sendMessage(StudioText.mm("<green>Recipe deleted: <white>" + holder.recipeId() + "</white>"));
            }
            openLibrary(player, holder.returnPage(), holder.returnQuery());
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not delete recipe '" + holder.recipeId() + "': " + ex.getMessage());
            player.sendMessage(StudioText.mm("<red>The recipe could not be deleted."));
        }
    }

    /**
     * The library reopens whether or not the export worked, after the result message is sent.
     */
    private void export(Player player, LibraryHolder holder) {
        if (!player.hasPermission("customrecipes.export")) return;
        try {
            String name = plugin.store().export().getFileName().toString();
            player.sendMessage(StudioText.mm("<green>Library exported to <white>exports/" + name + "</white>"));
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not export recipes: " + ex.getMessage());
            player.sendMessage(StudioText.mm("<red>The export could not be saved."));
        }
        openLibrary(player, holder.page(), holder.query());
    }

    /**
     * A clone with amount 1 is stored, so each grid slot stands for one item and the item on the
     * cursor is left untouched.
     */
    private void copyIntoIngredient(Player player, RecipeDraft draft, int index, ItemStack cursor, boolean right) {
        if (right || !RecipeDefinition.present(cursor)) draft.ingredient(index, null);
        else {
            ItemStack copy = cursor.clone();
            copy.setAmount(1);
            draft.ingredient(index, copy);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.25F, 1.3F);
        }
    }

    /**
     * Slots are scanned in index order and the first empty one is filled. When all nine are full
     * the item is dropped without notice.
     */
    private void firstEmptyIngredient(RecipeDraft draft, ItemStack source) {
        for (int i = 0; i < 9; i++) {
            if (draft.ingredient(i) == null) {
                ItemStack copy = source.clone();
                copy.setAmount(1);
                draft.ingredient(i, copy);
                return;
            }
        }
    }

    /**
     * The new amount is clamped between 1 and the item's maximum stack size. +1 at 64 of 64 stays
     * 64, and -1 at 1 stays 1. The stack from the draft is changed in place and then set back.
     */
    private void changeAmount(RecipeDraft draft, int delta) {
        ItemStack result = draft.result();
        if (!RecipeDefinition.present(result)) return;
        result.setAmount(Math.max(1, Math.min(result.getMaxStackSize(), result.getAmount() + delta)));
        draft.result(result);
    }

    /**
     * Returns -1 for any slot outside the grid, which handleEditor uses to move on to its other
     * checks.
     */
    private int ingredientIndex(int slot) {
        for (int i = 0; i < INGREDIENT_SLOTS.length; i++) if (INGREDIENT_SLOTS[i] == slot) return i;
        return -1;
    }

    /**
     * A blank display name keeps filler panes from showing an item name on hover.
     */
    private ItemStack pane(Material material) { return StudioText.item(material, "<dark_gray> "); }

    private void fill(Inventory inventory, ItemStack item) {
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, item);
    }

    /**
     * The timestamp is updated even when the click is rejected, so fast repeated clicking stays
     * blocked. With a 250 ms cooldown, clicks at 0, 200 and 400 ms leave only the first one
     * through. A first click compares against 0 and always passes.
     */
    private boolean coolingDown(Player player) {
        long now = System.currentTimeMillis();
        long previous = lastClick.getOrDefault(player.getUniqueId(), 0L);
        lastClick.put(player.getUniqueId(), now);
        return now - previous < plugin.settings().clickCooldownMillis();
    }
}
