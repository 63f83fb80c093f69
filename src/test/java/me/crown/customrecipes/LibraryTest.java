/*
 * Covers the library menu and its chat prompts. The library shows 45 icons a page sorted by id and
 * lets players without edit rights only browse. It also covers searching by command or chat,
 * exporting to dated files, and the prompt's cancel and timeout paths. A last test checks that
 * menu clicks, double-clicks and drags never move items between menu and inventory.
 */
package me.crown.customrecipes;

import static me.crown.customrecipes.model.RecipeType.SHAPED;
import static me.crown.customrecipes.model.RecipeType.SHAPELESS;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Set;
import java.util.stream.IntStream;

import me.crown.customrecipes.model.RecipeDefinition;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LibraryTest extends ServerTest {
    @Test void libraryPagesIconsByIdAndLetsUsersOnlyBrowse() throws Exception {
        // Ids are made in reverse, r45 down to r00, so r00 in the first slot shows that icons are
        // sorted by id. The 46th recipe alone fills page 2.
        seed(IntStream.range(0, 46).mapToObj(i -> recipe("r%02d".formatted(45 - i), SHAPED, STICK, OAK_PLANKS)).toArray(RecipeDefinition[]::new));
        start();
        var steve = op("Steve");
        run(steve, "er");
        assertEquals("Easy Recipes", title(steve));
        assertEquals("R00", name(steve, 0));
        assertEquals("R44", name(steve, 44));
        assertEquals("First page", name(steve, 45));
        click(steve, 53);
        assertEquals("R45", name(steve, 0));
        assertNull(slot(steve, 1));
        assertEquals("Previous", name(steve, 45));
        assertEquals("Last page", name(steve, 53));

        var alex = server.join("Alex", false);
        // customrecipes.use opens the library, but clicking an icon only explains that editing is
        // not allowed.
        alex.grant("customrecipes.use");
        run(alex, "er open");
        click(alex, 0);
        assertEquals("You can browse recipes, but not edit them.", last(alex));
        assertEquals("Easy Recipes", title(alex));
        console("er");
        assertTrue(log().contains("[console] This command opens an in-game menu and must be run by a player."));
    }

    @Test void searchFiltersByIdResultOrTypeAndShowAllClearsIt() throws Exception {
        seed(recipe("magic_wand", SHAPED, DIAMOND_SWORD, DIAMOND, STICK), recipe("bread_plus", SHAPELESS, BREAD, WHEAT));
        start();
        var steve = op("Steve");
        // "diamond sword" matches magic_wand through its result's name. In the library, slot 47
        // shows all and slot 46 asks for a new search term.
        run(steve, "er search diamond sword");
        assertEquals("Magic Wand", name(steve, 0));
        assertNull(slot(steve, 1));
        run(steve, "er search nothing");
        assertEquals("No matches", name(steve, 22));
        click(steve, 47);
        assertEquals("Magic Wand", name(steve, 1));
        click(steve, 46);
        // "shapeless" matches by recipe type, leaving only bread_plus.
        say(steve, "shapeless");
        assertEquals("Bread Plus", name(steve, 0));
        assertNull(slot(steve, 1));
    }

    @Test void exportWritesADatedCopyFromTheCommandAndTheButton() throws Exception {
        seed(recipe("magic_wand", SHAPED, DIAMOND_SWORD, DIAMOND));
        start();
        var steve = op("Steve");
        run(steve, "er export");
        run(steve, "er");
        click(steve, 51);
        var exports = Files.list(data().resolve("exports")).toList();
        assertEquals(2, exports.size());
        // Two exports can land in the same second, and the optional -2 suffix in the pattern
        // covers the second file name.
        assertTrue(exports.stream().allMatch(file -> file.getFileName().toString().matches("recipes-\\d{8}-\\d{6}(-2)?\\.yml")));
        assertTrue(Files.readString(exports.get(0)).contains("magic_wand:"));
    }

    @Test void chatPromptTakesTheAnswerPrivatelyCancelsAndExpires() throws Exception {
        // A 10-second timeout is 10 × 20 = 200 ticks in ChatInputService, so the prompt is still
        // open after 199 ticks and expires on the 200th.
        start("click-cooldown-millis: 0\nsearch-timeout-seconds: 10\n");
        var steve = op("Steve");
        var alex = server.join("Alex", false);
        run(steve, "er search wand");
        click(steve, 46);
        // The prompt closes the menu, so the player's own crafting view shows while they type.
        assertEquals("Crafting", title(steve));
        // Cancel runs the prompt's cancel callback, which keeps the earlier search term.
        say(steve, "cancel");
        assertEquals("Searching: wand", lore(steve, 46));

        click(steve, 46);
        say(steve, "bread");
        assertEquals("Searching: bread", lore(steve, 46));
        // The answer is cancelled at LOWEST priority, so the other player's chat stays empty.
        assertTrue(alex.messages().isEmpty());

        click(steve, 46);
        server.ticks(199);
        assertEquals("Crafting", title(steve));
        server.ticks(1);
        assertEquals("No answer came in time, so the prompt was closed.", last(steve));
        assertEquals("Searching: bread", lore(steve, 46));
        // With no prompt pending, chat reaches other players normally.
        say(steve, "hello");
        assertEquals("<Steve> hello", last(alex));
    }

    @Test void menusNeitherGiveNorTakeItemsAndButtonsCoolDown() throws Exception {
        seed(recipe("magic_wand", SHAPED, DIAMOND_SWORD, DIAMOND));
        // With a 60-second cooldown, the second button click inside the type screen is ignored and
        // the title does not change.
        start("click-cooldown-millis: 60000\n");
        var steve = op("Steve");
        steve.give(new ItemStack(DIAMOND, 3));
        run(steve, "er");
        click(steve, 49);
        assertEquals("Choose Recipe Type", title(steve));
        click(steve, 22);
        assertEquals("Choose Recipe Type", title(steve));

        run(steve, "er");
        // Neither a double-click on an icon nor a click on the inventory changes anything: the 3
        // diamonds stay in slot 54 and the sword icon stays in slot 0.
        click(steve, 0, ClickType.DOUBLE_CLICK);
        click(steve, 54);
        assertEquals("Easy Recipes", title(steve));
        assertEquals(3, slot(steve, 54).getAmount());
        assertEquals(DIAMOND_SWORD, slot(steve, 0).getType());

        run(steve, "er create shaped");
        click(steve, 54);
        assertEquals(DIAMOND, steve.getOpenInventory().getCursor().getType());
        // A drag that covers editor slot 10 is refused. A drag over inventory slots 60 and 61
        // alone goes through and puts 1 diamond in 60.
        assertFalse(server.drag(steve, Set.of(10, 60)));
        assertTrue(server.drag(steve, Set.of(60, 61)));
        assertEquals(1, slot(steve, 60).getAmount());
        assertNull(slot(steve, 10));
    }
}
