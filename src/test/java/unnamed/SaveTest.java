package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving and Journey onward; the first test runs before anything is saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @Test
    public void journeyOnwardWithoutASavedGameStaysInTheMainMenu() throws Exception {
        Play.start();
        Play.toMainMenu();
        Play.choose("Journey onward");
        assertTrue(Play.atMainMenu());
        assertNull(MapView.level);
    }

    @Test
    public void savingAfterPlayingAndJourneyingOnwardBringsTheGameBack() throws Exception {
        Play.newGame();
        World.npc(1).hostile = false;
        // talk to the hermit: the key and a quest
        Play.keys("2452");
        Play.choose("Talk");
        Play.keys("5");
        // open the chest with the key and take the gem
        Play.keys("6666#4885");
        Play.choose("Use with...");
        Play.keys("2");
        Play.keys("525");
        Play.choose("Take");
        Play.keys("5");
        Play.choose("Exit");
        // equip the sword
        Play.keys("#45");
        Play.choose("Equip");
        Play.keys("5");
        Play.choose("Exit");
        // down to the cellar, hurt the rat with the rune and step once more
        Play.keys("888");
        Play.choose("Go down");
        Play.keys("66655");
        Play.choose("Use");
        Play.keys("2");
        Play.choose("Touch");
        Play.keys("8");
        GameThread.gameState.data.setValue((short) 17);
        Play.keys("55");
        Play.choose("Save");
        assertEquals(1, RecordStore.openRecordStore("SavedGames.sav", false).getNumRecords());
        Play.toMainMenu();

        Play.choose("Journey onward");
        assertEquals("play", Play.screen());
        assertEquals("1.0 5,3", Play.where());
        assertSame(GameThread.gameState.data, MapView.level.getTile(5, 3).occupant);
        Inventory lev = GameThread.gameState.data;
        assertEquals(17, lev.value);
        assertSame(World.item(5), lev.equipped((short) 4));
        assertEquals(3, lev.inventory.size);
        assertSame(World.item(4), lev.inventory.get(0));
        assertSame(World.item(0), lev.inventory.get(1));
        assertSame(World.item(1), lev.inventory.get(2));
        assertTrue(GameThread.tutorialSeen && GameThread.introShown);
        assertArrayEquals(new String[]{"Bring the gem to the altar"}, GameThread.gameState.getQuests());
        assertEquals(1, World.area(4).currentState);
        assertEquals(0, World.area(4).getItems().size);
        assertEquals(3, World.npc(1).value);
        // play goes on, and the logged changes of the first section are there on return
        World.npc(1).hostile = false;
        Play.keys("244442");
        assertEquals("0.0 4,5", Play.where());
        assertEquals(1, World.area(4).currentState);
    }

    /** Every map log with every field a saved command carries. */
    private static String logs() {
        StringBuilder logs = new StringBuilder();
        for (int i = 0; i < MapView.mapCache.size(); i++) {
            logs.append(MapView.mapCache.keyAt(i)).append(':');
            CommandQueue log = (CommandQueue) MapView.mapCache.valueAt(i);
            for (int j = 0; j < log.size; j++) {
                Command c = (Command) log.get(j);
                Rect p = c.position;
                logs.append(Arrays.toString(new int[]{c.type, p.sectionId, p.subId, p.column, p.row, c.flag, c.valueA,
                    c.fromColumn, c.fromRow, c.itemIndex, c.direction, c.amount, c.textId,
                    ResourceLoader.getMapElements().indexOf(c.target)}));
            }
        }
        return logs.toString();
    }

    @Test
    public void killedNpcStaysGoneWhenTheGameIsLoadedAndWhenItsSectionIsEnteredAgain() throws Exception {
        Play.newGame();
        Play.equipSword();
        Play.toCellar();
        // the rat sees Lev, turns and steps next to him; then he attacks until it is gone
        Play.keys("8");
        assertSame(World.npc(1), MapView.level.getTile(3, 4).occupant);
        for (int i = 0; i < 100 && MapView.level.getNpcs().size > 0; i++) {
            Play.keys("565");
        }
        assertEquals(0, MapView.level.getNpcs().size);
        // saved and loaded, with every logged command read back as it was written
        Play.keys("55");
        Play.choose("Save");
        String saved = logs();
        assertTrue(saved.contains("[15,") && saved.contains("[5,") && saved.contains("[6,"));
        Play.toMainMenu();
        Play.choose("Journey onward");
        assertEquals(saved, logs());
        assertEquals("1.0 2,3", Play.where());
        assertEquals(0, MapView.level.getNpcs().size);
        assertFalse(MapView.level.getTile(3, 4).occupant instanceof Npc);
        // up the stairs at 1,1 and down again
        Play.keys("4226");
        Play.choose("Go down");
        assertEquals("1.0 2,2", Play.where());
        assertEquals(0, MapView.level.getNpcs().size);
        assertNull(MapView.level.getTile(3, 4).occupant);
        Play.keys("8");
        assertEquals("1.0 2,3", Play.where());
    }
}
