package me.crown.customrecipes.text;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Every chat line, menu title and icon text is MiniMessage markup, turned into components here.
 */
public final class StudioText {
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private StudioText() {}

    public static Component mm(String markup) { return MINI.deserialize(markup); }

    /**
     * Titles come from config.yml or from StudioMenus and use the same markup as chat.
     */
    public static Component title(String markup) { return mm(markup); }

    /**
     * Escapes tags in player-typed text, so a name such as "<red>x" is shown as typed.
     */
    public static String safe(String text) { return MINI.escapeTags(text); }

    /**
     * DIAMOND_SWORD gives "Diamond Sword" and magic_wand gives "Magic Wand".
     */
    public static String pretty(String name) {
        // Splits on runs of underscores and drops empty words, so "_a__b" gives "A B".
        return Arrays.stream(name.toLowerCase(Locale.ROOT).split("_+")).filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" "));
    }

    public static ItemStack item(Material material, String name, String... lore) {
        // List.of rejects null entries, so no lore line may be null.
        return item(new ItemStack(material), name, List.of(lore));
    }

    /**
     * A copy of base is named, so recipe results keep their own type and amount as icons.
     */
    public static ItemStack item(ItemStack base, String name, List<String> lore) {
        // The caller's stack is never changed.
        ItemStack icon = base.clone();
        // Assumes base is not air, for which Bukkit gives no meta.
        ItemMeta meta = icon.getItemMeta();
        // Name and lore are markup; player-typed parts should go through safe first.
        meta.displayName(upright(name));
        meta.lore(lore.stream().map(StudioText::upright).toList());
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * The client draws item names and lore in italics unless told otherwise.
     */
    private static Component upright(String markup) { return mm(markup).decoration(TextDecoration.ITALIC, false); }
}
