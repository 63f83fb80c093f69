// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private Meta meta = new Meta(null, null);

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    /** Same type and the same name and lore; the amount is ignored. */
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && meta.equals(other.meta); }
    /**
     * Every type, air included, gets a meta here, while Paper returns null for air.
     */
    public ItemMeta getItemMeta() { return new Meta(meta.name, meta.lore); }
    /**
     * Paper accepts null to clear the meta, but here null throws, and the result is always true.
     */
    public boolean setItemMeta(ItemMeta changed) { meta = new Meta(changed.displayName(), changed.lore()); return true; }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta;
        return copy;
    }

    /** The YAML form: a map tagged "==", with the name and lore as MiniMessage markup. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // This flat layout is not Paper's, which nests name and lore under a separate meta entry
        // and adds a data version.
        map.put("==", ItemStack.class.getName());
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta.name != null) map.put("name", MiniMessage.miniMessage().serialize(meta.name));
        if (meta.lore != null) map.put("lore", meta.lore.stream().map(MiniMessage.miniMessage()::serialize).toList());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))), map.get("amount") instanceof Number n ? n.intValue() : 1);
        Component name = map.get("name") instanceof String text ? MiniMessage.miniMessage().deserialize(text) : null;
        List<Component> lore = map.get("lore") instanceof List<?> lines ? lines.stream().map(line -> MiniMessage.miniMessage().deserialize(String.valueOf(line))).toList() : null;
        item.meta = new Meta(name, lore);
        return item;
    }

    @Override public String toString() { return type + " x" + amount; }

    /** Immutable once on a stack: getItemMeta hands out a copy to change. */
    private static final class Meta implements ItemMeta {
        private Component name;
        private List<Component> lore;

        Meta(Component name, List<Component> lore) {
            this.name = name;
            this.lore = lore == null ? null : List.copyOf(lore);
        }

        @Override public Component displayName() { return name; }
        @Override public void displayName(Component value) { name = value; }
        @Override public List<Component> lore() { return lore; }
        @Override public void lore(List<Component> value) { lore = value == null ? null : List.copyOf(value); }
        @Override public boolean equals(Object other) { return other instanceof Meta that && Objects.equals(name, that.name) && Objects.equals(lore, that.lore); }
        @Override public int hashCode() { return Objects.hash(name, lore); }
    }
}
