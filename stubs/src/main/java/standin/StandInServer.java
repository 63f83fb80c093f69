// Stand-in for Paper's server (not a Minecraft server): loads the plug-in as plugin.yml names it
// and plays the host's part (commands, events, ticks, players, recipes) for the console and tests.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final Path folder;
    private final PrintStream out;
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final CommandSender console;
    private JavaPlugin plugin;
    private boolean enabled;
    private long currentTick;

    public StandInServer(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new ConsoleSender(out);
        Bukkit.setServer(this);
        // Registers only these three shaped recipes, unlike Paper, which loads every vanilla
        // recipe.
        builtIn("stick", Material.STICK, 4, new String[]{"A", "A"}, Material.OAK_PLANKS);
        builtIn("torch", Material.TORCH, 4, new String[]{"A", "B"}, Material.COAL, Material.STICK);
        builtIn("bread", Material.BREAD, 1, new String[]{"AAA"}, Material.WHEAT);
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    public JavaPlugin start() throws ReflectiveOperationException, IOException {
        Map<?, ?> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
        String name = String.valueOf(description.get("name"));
        if (description.get("commands") instanceof Map<?, ?> declared) declared.forEach((label, options) -> {
            PluginCommand command = new PluginCommand(String.valueOf(label));
            commands.put(command.getName(), command);
            if (options instanceof Map<?, ?> map && map.get("aliases") instanceof List<?> aliases) aliases.forEach(alias -> commands.put(String.valueOf(alias), command));
        });
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, name, folder.resolve("plugins").resolve(name).toFile(), logger(name), commands);
        enabled = true;
        out.println("[server] Enabling " + name);
        plugin.onEnable();
        return plugin;
    }

    public void stop() { if (enabled) disablePlugin(plugin); }
    public boolean pluginEnabled() { return enabled; }
    public CommandSender console() { return console; }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(name, op, out);
        players.put(name, player);
        out.println("[server] " + name + " joined");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online.");
        return player;
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    /** Runs a command line such as "er list" as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A trailing space asks for the next word, as the client's chat box does. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Chat events come off the main thread, as on Paper; an uncancelled message reaches everyone. */
    public boolean chat(StandInPlayer player, String text) throws InterruptedException {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Thread thread = new Thread(() -> callEvent(event), "Async Chat Thread");
        thread.start();
        thread.join();
        // Sends the typed text to each player and ignores any message or renderer a handler set on
        // the event, unlike Paper, which renders the event's message.
        if (!event.isCancelled()) List.copyOf(players.values()).forEach(each -> each.sendMessage("<" + player.getName() + "> " + text));
        return !event.isCancelled();
    }

    /** Unless cancelled, a click swaps the cursor with the slot, as picking up or putting down does. */
    public void click(StandInPlayer player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click);
        callEvent(event);
        if (event.isCancelled() || rawSlot < 0) return;
        // Every click type swaps whole stacks here, while Paper splits, merges or moves stacks
        // according to the click type.
        ItemStack taken = view.getItem(rawSlot);
        view.setItem(rawSlot, view.getCursor());
        view.setCursor(taken);
    }

    /** Unless cancelled, a drag spreads the cursor one item a slot over the empty slots. */
    public boolean drag(StandInPlayer player, Set<Integer> rawSlots) {
        InventoryView view = player.getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view, rawSlots);
        callEvent(event);
        if (event.isCancelled()) return false;
        // Each slot gets one item whatever the drag, while a left drag on Paper shares the stack
        // evenly over the slots.
        for (int slot : new TreeSet<>(rawSlots)) {
            ItemStack cursor = view.getCursor();
            if (cursor == null || view.getItem(slot) != null) continue;
            ItemStack one = cursor.clone();
            one.setAmount(1);
            view.setItem(slot, one);
            cursor.setAmount(cursor.getAmount() - 1);
            view.setCursor(cursor.getAmount() > 0 ? cursor : null);
        }
        return true;
    }

    /** The stand-in matches no grids: the player lays out the named recipe and gets what is left. */
    public ItemStack craft(StandInPlayer player, NamespacedKey key) {
        Recipe recipe = recipes.get(key);
        if (recipe == null) throw new IllegalArgumentException("No recipe " + key + " is registered.");
        StandInInventory grid = new StandInInventory(null, 10, Component.text("Crafting"));
        grid.setResult(recipe.getResult());
        callEvent(new PrepareItemCraftEvent(recipe, new StandInView(grid, player)));
        return grid.getResult();
    }

    /** One tick: the clock moves on and every task now due runs, in the order it was scheduled. */
    public void tick() {
        List<Task> due;
        synchronized (tasks) {
            currentTick++;
            due = tasks.stream().filter(task -> task.due <= currentTick).toList();
            tasks.removeAll(due);
        }
        due.stream().filter(task -> !task.cancelled).forEach(task -> task.work.run());
    }

    public void ticks(long count) { for (long i = 0; i < count; i++) tick(); }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    /**
     * Accepts any size, unlike Bukkit, which throws unless the size is a multiple of 9 from 9 to
     * 54.
     */
    @Override public Inventory createInventory(InventoryHolder holder, int size, Component title) { return new StandInInventory(holder, size, title); }

    @Override public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof Keyed keyed) || recipes.containsKey(keyed.getKey())) return false;
        recipes.put(keyed.getKey(), recipe);
        return true;
    }

    @Override public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    @Override public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    /**
     * The copy's iterator cannot remove recipes, unlike Bukkit, where its remove takes the recipe
     * off the server.
     */
    @Override public Iterator<Recipe> recipeIterator() { return List.copyOf(recipes.values()).iterator(); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned, so a private handler in the listener class is missed
        // here though Bukkit registers it.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                registrations.add(new Registration(listener, method, handler));
            }
        }
        registrations.sort(Comparator.comparing(registration -> registration.handler().priority()));
    }

    /** Calls every handler whose parameter type fits, lowest priority first. */
    @Override public void callEvent(Event event) {
        // No thread is checked, unlike Paper, which throws when a synchronous event is called off
        // the main thread or an asynchronous one on it.
        for (Registration registration : List.copyOf(registrations)) {
            if (!registration.method().getParameterTypes()[0].isInstance(event)) continue;
            if (registration.handler().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try { registration.method().invoke(registration.listener(), event); }
            catch (ReflectiveOperationException ex) {
                out.println("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + registration.listener().getClass().getSimpleName());
                (ex.getCause() != null ? ex.getCause() : ex).printStackTrace(out);
            }
        }
    }

    /** Drops the plug-in's commands, listeners and tasks after its onDisable. */
    @Override public void disablePlugin(Plugin target) {
        if (!enabled) return;
        enabled = false;
        out.println("[server] Disabling " + target.getName());
        target.onDisable();
        registrations.clear();
        commands.clear();
        synchronized (tasks) { tasks.clear(); }
    }

    @Override public BukkitTask runTask(Plugin owner, Runnable work) { return runTaskLater(owner, work, 1); }

    @Override public BukkitTask runTaskLater(Plugin owner, Runnable work, long delay) {
        synchronized (tasks) {
            Task task = new Task(currentTick + Math.max(1, delay), work);
            tasks.add(task);
            return task;
        }
    }

    private void builtIn(String key, Material result, int amount, String[] shape, Material... ingredients) {
        ShapedRecipe recipe = new ShapedRecipe(NamespacedKey.minecraft(key), new ItemStack(result, amount)).shape(shape);
        for (int i = 0; i < ingredients.length; i++) recipe.setIngredient((char) ('A' + i), new RecipeChoice.ExactChoice(new ItemStack(ingredients[i])));
        addRecipe(recipe);
    }

    /** Log lines print as "[INFO] [EasyRecipes] text". */
    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** The server console: every permission, and it is no player. */
    private record ConsoleSender(PrintStream out) implements CommandSender {
        @Override public void sendMessage(String message) { out.println("[console] " + message); }
        @Override public void sendMessage(Component message) { sendMessage(StandInPlayer.plain(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    }

    private record Registration(Listener listener, Method method, EventHandler handler) {}

    private static final class Task implements BukkitTask {
        private final long due;
        private final Runnable work;
        private volatile boolean cancelled;

        private Task(long due, Runnable work) {
            this.due = due;
            this.work = work;
        }

        @Override public void cancel() { cancelled = true; }
    }
}
