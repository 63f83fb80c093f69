/*
 * Handles the easyrecipe command and its tab completion. onCommand lowercases the first argument,
 * treats no argument as "open", and dispatches to one handler per action; every handler returns
 * true, so Bukkit never prints its own usage text. Menu actions need a player holding the right
 * permission and hand off to StudioMenus. Status and blocking changes build an updated definition,
 * save it through the store, re-register all recipes, and then look in the registration report for
 * a failure tied to that recipe id.
 */
package me.crown.customrecipes.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.crown.customrecipes.CustomRecipesPlugin;
import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.model.RecipeType;
import me.crown.customrecipes.text.StudioText;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;

public final class CustomRecipesCommand implements CommandExecutor, TabCompleter {
    /**
     * Top-level actions offered by tab completion; these match the cases accepted by the switch in
     * onCommand.
     */
    private static final List<String> ACTIONS = List.of("open", "create", "edit", "search",
            "list", "info", "enable", "disable", "toggle", "originals", "reload", "export", "help");
    private final CustomRecipesPlugin plugin;

    public CustomRecipesCommand(CustomRecipesPlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command behaves like "open" with an empty query.
        String action = args.length == 0 ? "open" : args[0].toLowerCase(Locale.ROOT);
        return switch (action) {
            case "open" -> open(sender, "");
            case "create" -> create(sender, args);
            case "edit" -> edit(sender, args);
            // All remaining arguments are joined with single spaces, so "/er search iron sword"
            // filters by "iron sword"; with no text the unfiltered library opens.
            case "search" -> open(sender, args.length > 1 ? String.join(" ", List.of(args).subList(1, args.length)) : "");
            case "list" -> list(sender, args);
            case "info" -> info(sender, args);
            case "enable" -> setEnabled(sender, args, true);
            case "disable" -> setEnabled(sender, args, false);
            case "toggle" -> toggle(sender, args);
            case "originals" -> originals(sender, args);
            case "reload" -> reload(sender);
            case "export" -> export(sender);
            case "help" -> help(sender);
            default -> { sender.sendMessage(StudioText.mm("<red>Unknown option. Use <white>/er help</white>.")); yield true; }
        };
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion depends on position: the first argument is an action, the second a type for
        // create or a recipe id for id-taking actions, and the third a mode for originals.
        if (args.length == 1) return startingWith(ACTIONS, args[0]);
        if (args.length == 2 && args[0].equalsIgnoreCase("create")) return startingWith(List.of("shaped", "shapeless"), args[1]);
        if (args.length == 2 && List.of("edit", "info", "enable", "disable", "toggle", "originals")
                .contains(args[0].toLowerCase(Locale.ROOT))) return startingWith(recipeNames(), args[1]);
        if (args.length == 3 && args[0].equalsIgnoreCase("originals")) return startingWith(List.of("block", "allow"), args[2]);
        return List.of();
    }

    private boolean open(CommandSender sender, String query) {
        Player player = playerWith(sender, "customrecipes.use"); if (player == null) return true;
        // The library always opens at its first page, index 0.
        plugin.menus().openLibrary(player, 0, query); return true;
    }

    private boolean create(CommandSender sender, String[] args) {
        Player player = playerWith(sender, "customrecipes.edit"); if (player == null) return true;
        // Without a type argument the player chooses one from the type picker menu instead.
        if (args.length == 1) { plugin.menus().openTypePicker(player); return true; }
        var type = switch (args[1].toLowerCase(Locale.ROOT)) {
            case "shaped" -> RecipeType.SHAPED;
            case "shapeless" -> RecipeType.SHAPELESS;
            default -> null;
        };
        if (type == null) { sender.sendMessage(StudioText.mm("<red>Use <white>/er create shaped</white> or <white>/er create shapeless</white>.")); return true; }
        plugin.menus().createRecipe(player, type); return true;
    }

    private boolean edit(CommandSender sender, String[] args) {
        Player player = playerWith(sender, "customrecipes.edit"); if (player == null) return true;
        RecipeDefinition definition = recipeArgument(sender, args);
        if (definition != null) plugin.menus().openRecipe(player, definition.id());
        return true;
    }

    private boolean list(CommandSender sender, String[] args) {
        if (!sender.hasPermission("customrecipes.use")) return denied(sender);
        var recipes = plugin.store().all().stream().sorted(Comparator.comparing(RecipeDefinition::id)).toList();
        // Converts the requested page to a zero-based index; positiveNumber turns a missing,
        // unparsable or non-positive value into 1, so the index never drops below 0.
        int requested = args.length > 1 ? positiveNumber(args[1]) - 1 : 0;
        // Gives the last zero-based page index at eight entries per page; for example, 17 recipes
        // give (17 - 1) / 8 = 2, three pages. An empty library gives (0 - 1) / 8 = 0 under Java's
        // truncating division, so it shows one empty page.
        int pages = Math.max(0, (recipes.size() - 1) / 8);
        // Requests beyond the end are clamped to the last page; asking for page 9 with 17 recipes
        // shows page 3.
        int page = Math.max(0, Math.min(requested, pages));
        sender.sendMessage(StudioText.mm("<gradient:#20d4c7:#7f7cff><bold>Easy Recipes</bold></gradient> <gray>— page " + (page + 1) + "/" + (pages + 1)));
        // The end is capped at the list size, so the last page may hold fewer than eight entries.
        int start = page * 8; int end = Math.min(recipes.size(), start + 8);
        // Because the page was clamped, start equals end only when the library is empty.
        if (start == end) sender.sendMessage(StudioText.mm("<gray>No recipes have been saved yet."));
        for (var recipe : recipes.subList(start, end)) sender.sendMessage(StudioText.mm((recipe.enabled() ? "<green>● " : "<red>● ")
                + "<white>" + recipe.id() + "</white> <dark_gray>→ <gray>" + StudioText.pretty(recipe.result().getType().name())));
        return true;
    }

    private boolean info(CommandSender sender, String[] args) {
        if (!sender.hasPermission("customrecipes.use")) return denied(sender);
        RecipeDefinition definition = recipeArgument(sender, args); if (definition == null) return true;
        // Both counts come from the registrar for recipes with the same result item: how many
        // exist, and how many of those are currently hidden.
        int matches = plugin.registrar().matchingExistingRecipeCount(definition.result());
        int suppressed = plugin.registrar().suppressedRecipeCount(definition.result());
        // Blocking only takes effect when the recipe is enabled and its suppress flag is set; a
        // disabled recipe with the flag shows as allowed, followed by the yellow note below.
        boolean currentlyBlocking = definition.enabled() && definition.suppressExisting();
        sender.sendMessage(StudioText.mm("<gradient:#20d4c7:#7f7cff><bold>" + StudioText.safe(definition.id()) + "</bold></gradient>"));
        sender.sendMessage(StudioText.mm("<gray>Result: <white>" + StudioText.pretty(definition.result().getType().name()) + " x" + definition.result().getAmount()));
        sender.sendMessage(StudioText.mm("<gray>Type: <white>" + StudioText.pretty(definition.type().name())
                + " <dark_gray>• <gray>Status: " + (definition.enabled() ? "<green>enabled" : "<red>disabled")));
        sender.sendMessage(StudioText.mm("<gray>Existing recipes: " + (currentlyBlocking ? "<red>blocked" : "<green>allowed")
                + " <dark_gray>(<white>" + suppressed + "</white> hidden of <white>" + matches + "</white><dark_gray>)"));
        if (!definition.enabled() && definition.suppressExisting()) sender.sendMessage(StudioText.mm("<yellow>Blocking is saved and will apply when this recipe is enabled."));
        return true;
    }

    private boolean setEnabled(CommandSender sender, String[] args, boolean enabled) {
        if (!sender.hasPermission("customrecipes.edit")) return denied(sender);
        RecipeDefinition definition = recipeArgument(sender, args); if (definition == null) return true;
        return saveState(sender, definition.withEnabled(enabled), enabled ? "<green>Recipe enabled: " : "<yellow>Recipe disabled: ");
    }

    private boolean toggle(CommandSender sender, String[] args) {
        if (!sender.hasPermission("customrecipes.edit")) return denied(sender);
        RecipeDefinition definition = recipeArgument(sender, args); if (definition == null) return true;
        // toggle flips the current status and reuses the same save path and messages as enable and
        // disable.
        boolean active = !definition.enabled();
        return saveState(sender, definition.withEnabled(active), active ? "<green>Recipe enabled: " : "<yellow>Recipe disabled: ");
    }

    private boolean originals(CommandSender sender, String[] args) {
        if (!sender.hasPermission("customrecipes.edit")) return denied(sender);
        // The argument count is checked before the lookup, so "/er originals" with only an id gets
        // this usage text rather than a lookup.
        if (args.length < 3) { sender.sendMessage(StudioText.mm("<red>Use <white>/er originals <recipe> <block|allow></white>.")); return true; }
        RecipeDefinition definition = recipeArgument(sender, args); if (definition == null) return true;
        // Accepts block or on and allow or off; null marks an invalid choice whose message has
        // already been sent.
        Boolean suppress = switch (args[2].toLowerCase(Locale.ROOT)) { case "block", "on" -> true; case "allow", "off" -> false; default -> { sender.sendMessage(StudioText.mm("<red>Choose <white>block</white> or <white>allow</white>.")); yield null; }};
        if (suppress == null) return true;
        // Picks one of three messages: blocking saved on a disabled recipe, blocking in effect
        // now, or existing recipes allowed.
        String message = suppress && !definition.enabled() ? "<yellow>Existing recipes will be blocked when enabled: "
                : suppress ? "<red>Existing result recipes blocked for: " : "<green>Existing result recipes allowed for: ";
        return saveState(sender, definition.withSuppressExisting(suppress), message);
    }

    private boolean saveState(CommandSender sender, RecipeDefinition updated, String successMessage) {
        try {
            // The updated definition is saved under its own id, and then all recipes are
            // re-registered so the change is live without a reload.
            plugin.store().save(updated, updated.id());
            var report = plugin.reloadRegisteredRecipes();
            // A failure for this recipe is found by a report entry beginning with its id and a
            // colon; for id "steel", an entry starting "steel_sword:" does not match, because the
            // colon must follow directly.
            boolean failed = report.failed().stream().anyMatch(message -> message.startsWith(updated.id() + ":"));
            if (failed) sender.sendMessage(StudioText.mm("<yellow>The setting was saved, but this recipe could not be activated. Check console."));
            else sender.sendMessage(StudioText.mm(successMessage + "<white>" + updated.id() + "</white>"));
        } catch (IOException ex) {
            // On a save error nothing is re-registered, so the live recipes stay as they were.
            plugin.getLogger().severe("Could not update recipe '" + updated.id() + "': " + ex.getMessage());
            sender.sendMessage(StudioText.mm("<red>The recipe could not be updated. Check console."));
        }
        return true;
    }

    private boolean reload(CommandSender sender) {
        if (!sender.hasPermission("customrecipes.reload")) return denied(sender);
        try {
            // reloadStudio assigns the new store only after it loads, so an exception here leaves
            // the previous library and live recipes in place.
            plugin.reloadStudio();
            sender.sendMessage(StudioText.mm("<green>Easy Recipes reloaded. <white>" + plugin.store().all().size() + "</white> recipes are in the library."));
        } catch (IOException | InvalidConfigurationException ex) {
            plugin.getLogger().severe("Reload failed: " + ex.getMessage());
            sender.sendMessage(StudioText.mm("<red>Reload failed. The previous live recipes were kept; check console."));
        }
        return true;
    }

    private boolean export(CommandSender sender) {
        if (!sender.hasPermission("customrecipes.export")) return denied(sender);
        // Only the exported file's name is shown to the sender, not its full path.
        try { File file = plugin.store().export().toFile(); sender.sendMessage(StudioText.mm("<green>Exported <white>" + file.getName() + "</white>.")); }
        catch (IOException ex) { plugin.getLogger().severe("Export failed: " + ex.getMessage()); sender.sendMessage(StudioText.mm("<red>Export failed; check console.")); }
        return true;
    }

    private boolean help(CommandSender sender) {
        List<String> lines = new ArrayList<>();
        lines.add("<gradient:#20d4c7:#7f7cff><bold>Easy Recipes commands</bold></gradient>");
        lines.add("<aqua>/er <gray>— open the recipe library");
        lines.add("<aqua>/er create [shaped|shapeless] <gray>— start a recipe");
        lines.add("<aqua>/er edit <id> <gray>— open a recipe directly");
        lines.add("<aqua>/er search <text> <gray>— filter the library");
        lines.add("<aqua>/er list [page] <gray>— show saved recipe IDs");
        lines.add("<aqua>/er info <id> <gray>— inspect a recipe");
        lines.add("<aqua>/er enable / disable / toggle <id> <gray>— change status");
        lines.add("<aqua>/er originals <id> <block|allow> <gray>— control old recipes");
        lines.add("<aqua>/er reload <gray>— reload config and recipe YAML");
        lines.add("<aqua>/er export <gray>— save a dated library copy");
        lines.forEach(line -> sender.sendMessage(StudioText.mm(line)));
        return true;
    }

    private Player playerWith(CommandSender sender, String permission) {
        // Non-players get a plain text reply; a null return tells the caller to stop, and the
        // caller still returns true.
        if (!(sender instanceof Player player)) { sender.sendMessage("This command opens an in-game menu and must be run by a player."); return null; }
        if (!player.hasPermission(permission)) { denied(sender); return null; }
        return player;
    }
    private RecipeDefinition recipeArgument(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage(StudioText.mm("<red>Add a recipe ID. Use <white>/er list</white> to see them.")); return null; }
        // The id is lowercased before lookup, so "/er edit Steel" finds a recipe stored as
        // "steel"; the unknown-id message echoes the argument as it was typed.
        RecipeDefinition definition = plugin.store().find(args[1].toLowerCase(Locale.ROOT)).orElse(null);
        if (definition == null) sender.sendMessage(StudioText.mm("<red>No recipe named <white>" + StudioText.safe(args[1]) + "</white> exists."));
        return definition;
    }
    private List<String> recipeNames() { return plugin.store().all().stream().map(RecipeDefinition::id).sorted().toList(); }
    private List<String> startingWith(List<String> values, String input) {
        String needle = input.toLowerCase(Locale.ROOT);
        // Only the typed input is lowercased; candidates are compared as given, by prefix.
        return values.stream().filter(value -> value.startsWith(needle)).toList();
    }
    /**
     * Any value below 1 or not an integer becomes 1; for example "0", "-3" and "abc" all give 1.
     */
    private int positiveNumber(String value) { try { return Math.max(1, Integer.parseInt(value)); } catch (NumberFormatException ignored) { return 1; } }
    private boolean denied(CommandSender sender) { sender.sendMessage(StudioText.mm("<red>You do not have permission to do that.")); return true; }
}
