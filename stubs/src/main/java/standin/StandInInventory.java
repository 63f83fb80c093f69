// Stand-in for Paper's inventories (not Paper itself): a titled row of slots; slot 0 is the
// result when it serves as a crafting grid.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class StandInInventory implements CraftingInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Component title() { return title; }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    /** Stores a copy, so later changes to the caller's stack do not show in the menu. */
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null ? null : item.clone(); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack getResult() { return items[0]; }
    @Override public void setResult(ItemStack result) { setItem(0, result); }
}
