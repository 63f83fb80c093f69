// Stand-in for Paper's InventoryView (not Paper itself): a top inventory over the player's own.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots past the top size reach the player's inventory by plain offset, unlike Bukkit, which
 * swaps hotbar and main rows.
 */
final class StandInView implements InventoryView {
    private final Inventory top;
    private final StandInPlayer player;

    StandInView(Inventory top, StandInPlayer player) {
        this.top = top;
        this.player = player;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.inventory(); }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public ItemStack getItem(int rawSlot) { return rawSlot < top.getSize() ? top.getItem(rawSlot) : player.inventory().getItem(rawSlot - top.getSize()); }

    @Override public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else player.inventory().setItem(rawSlot - top.getSize(), item);
    }

    @Override public ItemStack getCursor() { return player.cursor(); }
    @Override public void setCursor(ItemStack item) { player.cursor(item); }
}
