// Stand-in for a player on Paper (not a Minecraft client): keeps what the plug-in sends and
// prints it, holds a 36-slot inventory and a cursor, and has op or granted permissions.
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class StandInPlayer implements Player {
    private final String name;
    private final boolean op;
    private final PrintStream out;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final Set<NamespacedKey> discovered = new LinkedHashSet<>();
    private final StandInInventory inventory = new StandInInventory(null, 36, Component.text("Inventory"));
    private final StandInInventory craftingGrid = new StandInInventory(null, 5, Component.text("Crafting"));
    private InventoryView view;
    private ItemStack cursor;

    StandInPlayer(String name, boolean op, PrintStream out) {
        this.name = name;
        this.op = op;
        this.out = out;
    }

    static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }

    public void grant(String permission) { permissions.add(permission); }
    public List<String> messages() { return messages; }
    public Set<NamespacedKey> discovered() { return discovered; }
    public Inventory inventory() { return inventory; }
    ItemStack cursor() { return cursor; }
    void cursor(ItemStack item) { cursor = item; }

    /** Into the first empty slot of the player's own inventory. */
    public void give(ItemStack item) {
        for (int i = 0; i < inventory.getSize(); i++) if (inventory.getItem(i) == null) { inventory.setItem(i, item); return; }
    }

    @Override public void sendMessage(String message) {
        messages.add(message);
        out.println("[" + name + "] " + message);
    }

    @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
    /**
     * An op holds every permission here, unlike Bukkit, where a permission declared with default
     * false stays unset for ops too.
     */
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    /**
     * Opening fires no InventoryOpenEvent here, and closing fires no InventoryCloseEvent, unlike
     * Paper.
     */
    @Override public InventoryView openInventory(Inventory top) { return view = new StandInView(top, this); }
    @Override public void closeInventory() { view = null; }
    /** With no menu open, a player looks at his own inventory and its small crafting grid. */
    @Override public InventoryView getOpenInventory() { return view != null ? view : new StandInView(craftingGrid, this); }
    /**
     * A new Location with nothing set, not the place where the player stands as on Paper.
     */
    @Override public Location getLocation() { return new Location(); }

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[" + name + "] sound " + sound);
    }

    @Override public boolean discoverRecipe(NamespacedKey recipe) {
        if (!discovered.add(recipe)) return false;
        out.println("[" + name + "] discovered " + recipe);
        return true;
    }

    @Override public int discoverRecipes(Collection<NamespacedKey> recipes) { return (int) recipes.stream().filter(this::discoverRecipe).count(); }
}
