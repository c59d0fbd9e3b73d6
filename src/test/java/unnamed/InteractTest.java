/*
 * Plays interactions through keys and checks their results: look texts, the menus offered by a
 * tile's parts, conversation rewards, locked and unlocked areas, item effects on NPCs and the
 * ending. Each test calls Play.newGame, and several set items, quests or NPC hostility directly to
 * skip earlier steps. Some checks read World state such as an area's currentState or an NPC's
 * value. Others read dialog rows through Play.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Looking, using, talking, picking up, using items with things, their effects and the end. */
public class InteractTest {

    /** Opens the inventory, selects the rucksack item at the row and uses it with a direction. */
    private static void useWith(int row, String direction) throws Exception {
        // '#' opens the inventory and '4' moves to the rucksack column, whose first row is
        // selected.
        Play.keys("#4");
        for (int i = 0; i < row; i++) {
            Play.keys("8");
        }
        Play.keys("5");
        Play.choose("Use with...");
        // After Use with..., the game is in input state 5, where the next direction key picks the
        // target cell.
        assertEquals(5, GameThread.inputState);
        Play.keys(direction);
    }

    @Test
    public void lookingShowsWhatLiesThereOrNothingSpecial() throws Exception {
        Play.newGame();
        // '*' followed by '6' looks at the cell to the right, 4,3, which holds two items. Their
        // names and descriptions are joined with " <br> " and separated by a blank line.
        Play.keys("6*6");
        assertEquals("Healing potion <br> It smells of herbs. <br> <br> Mask of shadows <br> Everything looks darker through it.",
                Play.dialogText());
        Play.keys("5*8");
        assertEquals("You see nothing special.", Play.dialogText());
        Play.keys("5");
        // Closing the dialog returns to input state 0.
        assertEquals(0, GameThread.inputState);
    }

    @Test
    public void usingThePartsOfATileOffersTheirChoicesAndAlwaysRunsTheAfterEffects() throws Exception {
        Play.newGame();
        // The last two keys use the cell above the player, which offers a sign.
        Play.keys("6252");
        assertArrayEquals(new String[]{"Read", "Cancel"}, Play.menu());
        Play.choose("Read");
        assertEquals("Sign", Play.dialogTitle());
        Play.keys("5");
        // Reading the sign runs its after effect, which sets area 5 to state 1.
        assertEquals(1, World.area(5).currentState);
        // the after effect runs after Cancel too
        World.area(5).currentState = 0;
        Play.keys("52");
        Play.choose("Cancel");
        assertEquals("play", Play.screen());
        assertEquals(1, World.area(5).currentState);
        Play.keys("58");
        assertEquals("There is nothing to use.", Play.dialogText());
    }

    @Test
    public void talkingToTheHermitShowsTheConversationGivesTheKeyAndAQuest() throws Exception {
        Play.newGame();
        Play.keys("2452");
        assertArrayEquals(new String[]{"Talk", "Cancel"}, Play.menu());
        Play.choose("Talk");
        assertEquals("Hermit", Play.dialogTitle());
        assertTrue(Play.dialogText().startsWith("Lev: Who are you? <br> Hermit: Just an old man."));
        Play.keys("5");
        // The conversation adds item 0 to the inventory and sets a single quest.
        assertTrue(GameThread.gameState.data.contains(World.item(0)));
        assertArrayEquals(new String[]{"Open the old chest"}, GameThread.gameState.getQuests());
    }

    @Test
    public void theChestIsLockedUntilTheKeyOpensItAndThenItsGemCanBeTaken() throws Exception {
        Play.newGame();
        // The key and quest are added directly, skipping the talk with the hermit.
        GameThread.gameState.data.addItem(World.item(0));
        GameThread.gameState.addQuest("Open the old chest");
        Play.keys("266652");
        assertEquals("Locked.", Play.dialogText());
        Play.keys("5");
        // the key does nothing on the floor
        useWith(2, "6");
        assertEquals("There is nothing to use.", Play.dialogText());
        Play.keys("5");
        useWith(2, "2");
        // Using the key on the cell below opens the chest, setting area 4 to state 1.
        assertEquals(1, World.area(4).currentState);
        // the chest's cell is drawn open
        assertEquals(0xC08A3E, Play.pixel(3 * 32 + 16, 4 * 32 + 16));
        assertArrayEquals(new String[]{"Bring the gem to the altar"}, GameThread.gameState.getQuests());
        Play.keys("52");
        assertEquals("inventory", Play.screen());
        Play.keys("5");
        Play.choose("Take");
        Play.keys("5");
        Play.choose("Exit");
        assertEquals(0, World.area(4).getItems().size);
        assertTrue(GameThread.gameState.data.contains(World.item(1)));
    }

    @Test
    public void theRuneHurtsTheRatOnce() throws Exception {
        Play.newGame();
        World.npc(1).hostile = false;
        Play.toCellar();
        Play.keys("66652");
        Play.choose("Touch");
        // The first touch of the rune leaves the rat with value 3. A second use offers no menu and
        // changes nothing.
        assertEquals(3, World.npc(1).value);
        Play.keys("52");
        assertEquals("play", Play.screen());
        assertEquals(3, World.npc(1).value);
    }

    @Test
    public void theGemOnTheAltarWakesThePortalWhoseEndShowsEpilogAndCreditsThenTheMainMenu() throws Exception {
        Play.newGame();
        // The gem is added as the third rucksack item, so useWith reaches it with two downward
        // moves.
        GameThread.gameState.data.addItem(World.item(1));
        Play.keys("8");
        useWith(2, "8");
        // The gem moves from the inventory onto the altar area.
        assertEquals(1, World.area(8).getItems().size);
        assertTrue(!GameThread.gameState.data.contains(World.item(1)));
        Play.keys("48");
        // Stepping onto the woken portal shows the ending dialog; closing it returns to the main
        // menu.
        assertEquals("Gerettet", Play.dialogTitle());
        assertEquals("The portal flares up and carries Lev home. <br> The hermit waves goodbye.", Play.dialogText());
        Play.keys("5");
        assertTrue(Play.atMainMenu());
    }
}
