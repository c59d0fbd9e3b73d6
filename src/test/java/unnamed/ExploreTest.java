/*
 * Drives a new game through the key-playing helper and checks the map state that walking, stepping
 * onto tiles, changing sections, watching, light and leaving play produce. Each test starts with
 * Play.newGame, which returns to the main menu first, because the game runs once per JVM and its
 * statics carry over between tests. Positions are read as "section column,row" from Play.where.
 * Colours are sampled from the screen buffer. With 32-pixel cells on the 240 x 320 screen, the
 * centred cell sits at screen cell 3,5.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, walking, tiles, map sections, watching, darkness and leaving play. */
public class ExploreTest {

    @Test
    public void newGameShowsTheMapAroundTheStartWithTheStartingItems() throws Exception {
        Play.newGame();
        assertEquals("play", Play.screen());
        // The player starts in section 0.0 at column 2, row 3.
        assertEquals("0.0 2,3", Play.where());
        assertSame(GameThread.gameState.data, MapView.level.getTile(2, 3).occupant);
        assertEquals(2, MapView.centerX);
        assertEquals(3, MapView.centerY);
        ObjectList carried = GameThread.gameState.data.inventory;
        assertEquals(2, carried.size);
        assertSame(World.item(5), carried.get(0));
        assertSame(World.item(4), carried.get(1));
        // the player's cell shows the player's colour
        assertEquals(0x2060C0, Play.pixel(3 * 32 + 4, 5 * 32 + 16));
    }

    @Test
    public void walkingStopsAtWallsAndOccupiedCellsAndTheViewFollows() throws Exception {
        Play.newGame();
        Play.keys("2");
        // '2' moves up a row, from 2,3 to 2,2, and the view centre follows.
        assertEquals("0.0 2,2", Play.where());
        assertEquals(2, MapView.centerY);
        assertNull(MapView.level.getTile(2, 3).occupant);
        Play.keys("22");
        // Of the two further presses only the first moves, so something blocks the way above row
        // 1.
        assertEquals("0.0 2,1", Play.where());
        Play.keys("4");
        // '4' is refused because NPC 0 stands on 1,1.
        assertEquals("0.0 2,1", Play.where());
        assertSame(World.npc(0), MapView.level.getTile(1, 1).occupant);
    }

    @Test
    public void enteringTilesFiresTheirEffectsAndChangesSectionWithTheOldChangesKept() throws Exception {
        Play.newGame();
        // pick up the two items lying at 4,3
        Play.keys("656");
        assertEquals("inventory", Play.screen());
        Play.keys("5");
        Play.choose("Take");
        Play.keys("5");
        Play.choose("Take");
        Play.keys("5");
        Play.choose("Exit");
        // Items taken in the inventory are removed from the cell once the panel is left with Exit.
        assertEquals(0, MapView.level.getTile(4, 3).getItems().size);
        // a choosable effect on entering: the menu, Cancel keeps the player here
        Play.keys("6688");
        assertEquals("0.0 5,5", Play.where());
        assertArrayEquals(new String[]{"Go down", "Cancel"}, Play.menu());
        Play.choose("Cancel");
        assertEquals("0.0 5,5", Play.where());
        // stepping on again and going down arrives in one key press
        Play.keys("28");
        Play.choose("Go down");
        assertEquals("1.0 2,2", Play.where());
        assertEquals(1, MapView.level.sectionId);
        // The player arrives in section 1 and occupies the arrival cell.
        assertSame(GameThread.gameState.data, MapView.level.getTile(2, 2).occupant);
        // an automatic effect takes the player back up; the items are still gone
        Play.keys("24");
        assertEquals("0.0 4,5", Play.where());
        // After the return trip, section 0 still has the taken items missing, so leaving a section
        // keeps its changes.
        assertEquals(0, MapView.level.getTile(4, 3).getItems().size);
    }

    @Test
    public void watchingMovesTheViewWaitsATurnAndReturnsToThePlayer() throws Exception {
        Play.newGame();
        // The rat is made peaceful for the walk to the cellar, so it does not move before the
        // watched turn.
        World.npc(1).hostile = false;
        Play.toCellar();
        Play.keys("8");
        Play.keys("55");
        Play.choose("Watch");
        // Choosing Watch puts the game in input state 2, in which the direction keys move the view
        // and not the player.
        assertEquals(2, GameThread.inputState);
        Play.keys("66");
        assertEquals(4, MapView.centerX);
        // the rat sees the player and steps toward him in the turn 0 waits
        World.npc(1).hostile = true;
        Play.keys("0");
        // While watching, '0' lets a turn pass, and the re-enabled rat steps to 3,4 while the
        // player stays at 2,3.
        assertSame(World.npc(1), MapView.level.getTile(3, 4).occupant);
        assertEquals("1.0 2,3", Play.where());
        Play.keys("5");
        // '5' ends watching, returning to input state 0 and centring the view on the player's
        // column 2 again.
        assertEquals(0, GameThread.inputState);
        assertEquals(2, MapView.centerX);
    }

    @Test
    public void aDarkSectionShowsOneCellWithoutLightAndSixWithALightAndTheMaskDrawsTheOverlay() throws Exception {
        Play.newGame();
        World.npc(1).hostile = false;
        Play.toCellar();
        // Screen cell 3,7 is two rows below the player, and without a light it is drawn black.
        int belowTwo = Play.pixel(3 * 32 + 16, 7 * 32 + 16);
        assertEquals(0x000000, belowTwo);
        // equip the lantern (second in the rucksack)
        Play.keys("#48");
        Play.keys("5");
        Play.choose("Equip");
        Play.keys("5");
        Play.choose("Exit");
        // A move makes the game draw a new turn, and with the lantern equipped that cell shows its
        // floor colour.
        Play.keys("8");
        assertEquals(0x8C7A5A, Play.pixel(3 * 32 + 16, 7 * 32 + 16));
        // the mask darkens everything
        GameThread.gameState.data.addItem(World.item(3));
        Play.keys("#48");
        Play.keys("5");
        Play.choose("Equip");
        Play.keys("5");
        Play.choose("Exit");
        Play.keys("2");
        assertNotEquals(0x8C7A5A, Play.pixel(3 * 32 + 16, 7 * 32 + 16));
    }

    @Test
    public void mainMenuInTheActionMenuEndsPlay() throws Exception {
        Play.newGame();
        Play.keys("55");
        // "55" opens the action menu on the player's own cell.
        assertArrayEquals(new String[]{"Use", "Inspect", "Watch", "Inventory...", "Save", "Main menu", "Cancel"}, Play.menu());
        Play.choose("Main menu");
        assertTrue(Play.atMainMenu());
        // Leaving for the main menu clears the loaded level.
        assertNull(MapView.level);
    }
}
