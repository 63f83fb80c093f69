package me.crown.customrecipes.input;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.crown.customrecipes.text.StudioText;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Asks a player for one line of chat. Each player has at most one pending question; a new one
 * replaces the old.
 */
public final class ChatInputService implements Listener {
    private final Plugin plugin;
    private final int timeoutSeconds;
    /**
     * Read by the async chat handler, so the map must be thread-safe.
     */
    private final Map<UUID, Request> pending = new ConcurrentHashMap<>();

    public ChatInputService(Plugin plugin, int timeoutSeconds) {
        this.plugin = plugin;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * The menu is closed so the player can type; both callbacks reopen a screen on the main thread.
     */
    public void request(Player player, Component prompt, Consumer<String> onInput, Runnable onCancel) {
        UUID id = player.getUniqueId();
        // Cancelling the old timer matters. Both timers share the player's id, so a stale one
        // would later remove and cancel this new request.
        forget(id);
        player.closeInventory();
        player.sendMessage(prompt);
        player.sendMessage(StudioText.mm("<gray>Type your answer in chat, or <white>cancel</white> to go back. You have " + timeoutSeconds + " seconds."));
        // The timer acts only if it removes the request itself. An answer, a replacement or a quit
        // already took it out, so it does nothing then. Delay is 20 ticks a second, so 10 seconds
        // is 200 ticks; the long multiply cannot overflow.
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Request expired = pending.remove(id);
            if (expired == null) return;
            player.sendMessage(StudioText.mm("<yellow>No answer came in time, so the prompt was closed."));
            expired.onCancel().run();
        }, timeoutSeconds * 20L);
        pending.put(id, new Request(onInput, onCancel, timeout));
    }

    /**
     * Runs first so the answer never reaches other players or chat plug-ins.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // Players with no pending question chat normally. Only this map lookup runs on the chat
        // thread.
        if (!pending.containsKey(player.getUniqueId())) return;
        event.setCancelled(true);
        // Formatting is dropped and spaces trimmed, so " Cancel " still counts as cancel.
        String text = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        // Chat arrives off the main thread; menus and the store may only be touched on it.
        Bukkit.getScheduler().runTask(plugin, () -> answer(player, text));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { forget(event.getPlayer().getUniqueId()); }

    public void shutdown() {
        // Timers are cancelled without running onCancel, so no menu reopens while the plugin shuts
        // down.
        pending.values().forEach(request -> request.timeout().cancel());
        pending.clear();
    }

    /**
     * The request may have expired between the chat event and this task.
     */
    private void answer(Player player, String text) {
        // Removing first makes each request answer at most once.
        Request request = pending.remove(player.getUniqueId());
        if (request == null) return;
        request.timeout().cancel();
        // Matched ignoring case, so no answer can be the literal word cancel.
        if (text.equalsIgnoreCase("cancel")) request.onCancel().run();
        else request.onInput().accept(text);
    }

    /**
     * Drops a request silently. Neither callback runs on replacement or quit.
     */
    private void forget(UUID id) {
        Request old = pending.remove(id);
        if (old != null) old.timeout().cancel();
    }

    private record Request(Consumer<String> onInput, Runnable onCancel, BukkitTask timeout) {}
}
