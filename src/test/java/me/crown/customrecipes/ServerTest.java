/*
 * Runs the plug-in inside a StandInServer rooted at a temporary folder that JUnit makes for each
 * test, for test classes that extend this one. A test calls start, optionally with config.yml
 * text, before any helper that touches server, and stop tears the server down after each test.
 * seed writes recipes to disk through a RecipeStore of its own, apart from the server. The other
 * helpers turn player actions (commands, clicks, chat) into server calls and read back what a
 * player sees as plain text: the open inventory's title, a slot's name and lore, and the last
 * message.
 */
package me.crown.customrecipes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import me.crown.customrecipes.model.RecipeDefinition;
import me.crown.customrecipes.model.RecipeType;
import me.crown.customrecipes.storage.RecipeStore;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInInventory;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server on a temporary folder, which loads the plug-in as plugin.yml names it.
 */
abstract class ServerTest {
    /**
     * JUnit fills this in with a fresh folder for each test, so files from one test never reach
     * the next.
     */
    @TempDir Path root;
    /**
     * Collects the server's printed output as UTF-8 bytes, and log() decodes it with the same
     * charset.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;

    Path data() { return root.resolve("plugins/EasyRecipes"); }

    /** Tests click faster than players do, so the button cooldown is off unless a test sets it. */
    void start() throws Exception { start("click-cooldown-millis: 0\n"); }

    /** A null config leaves config.yml to the plug-in. */
    void start(String config) throws Exception {
        Files.createDirectories(data());
        // The file is written before the server starts, and the folder created just above must
        // already exist or writeString fails.
        if (config != null) Files.writeString(data().resolve("config.yml"), config);
        server = new StandInServer(root, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    /**
     * The null check covers a test that never called start.
     */
    @AfterEach void stop() { if (server != null) server.stop(); }

    String log() { return output.toString(StandardCharsets.UTF_8); }

    void seed(RecipeDefinition... recipes) throws Exception {
        // A separate RecipeStore on data(), so these recipes reach disk without going through the
        // server.
        RecipeStore store = new RecipeStore(data(), Logger.getAnonymousLogger(), 10);
        store.load();
        for (RecipeDefinition recipe : recipes) store.save(recipe, null);
    }

    /** Grid cells in reading order; null leaves a cell empty. */
    static RecipeDefinition recipe(String id, RecipeType type, Material result, Material... grid) {
        // For example, recipe("torch", type, TORCH, COAL, null, STICK) gives a grid of three
        // cells: a coal stack, an empty cell and a stick stack, each of amount 1.
        return new RecipeDefinition(id, type, true, true, false, "", new ItemStack(result),
                Arrays.stream(grid).map(material -> material == null ? null : new ItemStack(material)).toList(), "tester", 1, 1);
    }

    StandInPlayer op(String name) { return server.join(name, true); }
    void run(StandInPlayer player, String line) { server.dispatch(player, line); }
    void console(String line) { server.dispatch(server.console(), line); }
    /**
     * Each raw slot gets its own left click, in the order given.
     */
    void click(StandInPlayer player, int... rawSlots) { for (int slot : rawSlots) server.click(player, slot, ClickType.LEFT); }
    void click(StandInPlayer player, int rawSlot, ClickType type) { server.click(player, rawSlot, type); }

    /** The answer reaches the plug-in on the next tick, as chat is handed to the main thread. */
    void say(StandInPlayer player, String text) throws Exception {
        server.chat(player, text);
        server.tick();
    }

    static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }
    static NamespacedKey key(String id) { return new NamespacedKey("easyrecipes", id); }
    /**
     * Goes through the static Bukkit facade, which answers from whichever server last set itself
     * there.
     */
    static boolean registered(String id) { return Bukkit.getRecipe(key(id)) != null; }

    String title(StandInPlayer player) {
        // Gives an empty string when the top inventory is not a StandInInventory, so a test can
        // compare titles without a cast.
        return player.getOpenInventory().getTopInventory() instanceof StandInInventory top ? plain(top.title()) : "";
    }

    ItemStack slot(StandInPlayer player, int rawSlot) { return player.getOpenInventory().getItem(rawSlot); }

    String name(StandInPlayer player, int rawSlot) {
        ItemStack item = slot(player, rawSlot);
        // An empty slot gives null rather than text.
        return item == null ? null : plain(item.getItemMeta().displayName());
    }

    String lore(StandInPlayer player, int rawSlot) {
        // Joins the lore lines with " | ", so lines "A" and "B" read "A | B". The slot must hold
        // an item that has lore.
        return slot(player, rawSlot).getItemMeta().lore().stream().map(ServerTest::plain).collect(Collectors.joining(" | "));
    }

    /**
     * An empty message list makes get(-1) throw.
     */
    static String last(StandInPlayer player) { return player.messages().get(player.messages().size() - 1); }
}
