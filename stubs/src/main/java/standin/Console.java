// Stand-in for Paper's server console (not a Minecraft server): starts the stand-in server on a
// folder (default "server") and reads one step a line from standard input; see the README.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(args.length > 0 ? args[0] : "server"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try { run(server, line.stripLeading()); }
            catch (RuntimeException ex) { System.out.println("[console] Cannot run that line: " + ex.getMessage()); }
            // Tasks due by now, such as a chat answer handed to the main thread, run after each line.
            server.tick();
        }
        server.stop();
    }

    private static void run(StandInServer server, String line) throws InterruptedException {
        String[] words = line.strip().split(" +");
        String rest = words.length > 2 ? line.split(" +", 3)[2] : "";
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "perm" -> server.player(words[1]).grant(words[2]);
            case "as" -> server.dispatch(server.player(words[1]), rest);
            case "tab" -> System.out.println("[tab] " + server.tabComplete(server.player(words[1]), rest));
            case "chat" -> server.chat(server.player(words[1]), rest);
            case "give" -> server.player(words[1]).give(new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "click" -> server.click(server.player(words[1]), Integer.parseInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "drag" -> System.out.println(server.drag(server.player(words[1]), Arrays.stream(words).skip(2).map(Integer::valueOf).collect(Collectors.toSet())) ? "[server] drag done" : "[server] drag refused");
            case "view" -> view(server.player(words[1]));
            case "craft" -> {
                String[] key = words[2].split(":", 2);
                ItemStack result = server.craft(server.player(words[1]), new NamespacedKey(key[0], key[1]));
                System.out.println("[craft] " + (result == null ? "no result" : describe(result)));
            }
            case "recipes" -> {
                for (Iterator<Recipe> recipes = Bukkit.recipeIterator(); recipes.hasNext(); ) System.out.println("[recipe] " + describe(recipes.next()));
            }
            // Real time passes too, so menu click cooldowns run out as they would in play.
            case "wait" -> {
                double seconds = Double.parseDouble(words[1]);
                Thread.sleep(Math.round(seconds * 1000));
                // Ticks advance only here and after each input line, while Paper's clock runs
                // twenty ticks a second on its own.
                server.ticks(Math.round(seconds * 20));
            }
            case "quit" -> server.quit(server.player(words[1]));
            // Only the plug-in's commands can run this way, unlike Paper, whose console also has
            // the server's own commands.
            default -> server.dispatch(server.console(), line);
        }
    }

    private static void view(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        System.out.println("[view] " + StandInPlayer.plain(((StandInInventory) view.getTopInventory()).title()));
        int slots = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        for (int raw = 0; raw < slots; raw++) if (view.getItem(raw) != null) System.out.println("  " + raw + " " + describe(view.getItem(raw)));
        System.out.println("  cursor " + (view.getCursor() == null ? "empty" : describe(view.getCursor())));
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.toString());
        if (meta.displayName() != null) text.append(" \"").append(StandInPlayer.plain(meta.displayName()).strip()).append('"');
        if (meta.lore() != null) meta.lore().forEach(line -> text.append(" | ").append(StandInPlayer.plain(line)));
        return text.toString();
    }

    private static String describe(Recipe recipe) {
        String result = ((Keyed) recipe).getKey() + " -> " + describe(recipe.getResult());
        if (recipe instanceof ShapedRecipe shaped) return result + " shaped " + Arrays.toString(shaped.getShape()) + " " + shaped.getChoiceMap();
        return result + " shapeless " + ((ShapelessRecipe) recipe).getChoiceList();
    }
}
