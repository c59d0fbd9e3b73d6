package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The inventory panel. */
public class InventoryTest {

    private static ObjectList carried() {
        return GameThread.gameState.data.inventory;
    }

    @Test
    public void thePanelMovesItemsBetweenTheCellTheSlotsAndTheRucksack() throws Exception {
        Play.newGame();
        GameThread.panelIntroShown = false;
        GameThread.useHintShown = false;
        Play.keys("66");
        Play.keys("#");
        // the walk-through: four hints, once
        for (int i = 0; i < 4; i++) {
            assertEquals("dialog", Play.screen());
            Play.keys("5");
        }
        assertEquals("inventory", Play.screen());
        ObjectList source = (ObjectList) Play.field(InventoryMenu.class, "backpack");
        assertSame(World.item(2), source.get(0));
        // Take the potion: the use hint shows once on the first usable item
        Play.keys("5");
        assertEquals(Strings.introUse()[1], Play.dialogText());
        Play.keys("5");
        Play.choose("Take");
        assertSame(World.item(2), carried().get(2));
        // Equip the lantern from the rucksack into slot 3
        Play.keys("48");
        Play.keys("5");
        Play.choose("Equip");
        assertSame(World.item(4), GameThread.gameState.data.equipped((short) 3));
        assertEquals(2, carried().size);
        // Drop the sword back onto the cell
        Play.keys("2");
        Play.keys("5");
        Play.choose("Drop");
        assertSame(World.item(5), source.get(source.size - 1));
        // Use the potion: it heals up to the maximum and is gone
        GameThread.gameState.data.setValue((short) 5);
        Play.keys("5");
        Play.choose("Use");
        assertEquals(15, GameThread.gameState.data.value);
        assertEquals(0, carried().size);
        // Put the lantern away: from its slot (column 1, row 1) into the rucksack
        Play.keys("668");
        Play.keys("5");
        Play.choose("Put away");
        assertNull(GameThread.gameState.data.equipped((short) 3));
        assertSame(World.item(4), carried().get(0));
        Play.keys("4425");
        Play.choose("Look...");
        assertEquals("Lantern", ((StringTable) Play.field(TextDialog.class, "message")).getRows()[0][0]);
        Play.keys("5");
        // # cycles items, stats and quests
        Play.keys("#");
        assertEquals((byte) 2, Play.field(InventoryMenu.class, "viewMode"));
        Play.keys("##");
        assertEquals((byte) 3, Play.field(InventoryMenu.class, "viewMode"));
        // Exit applies the take and the drop to the map
        Play.keys("5");
        Play.choose("Exit");
        assertEquals("play", Play.screen());
        ObjectList onCell = MapView.level.getTile(4, 3).getItems();
        assertEquals(2, onCell.size);
        assertSame(World.item(3), onCell.get(0));
        assertSame(World.item(5), onCell.get(1));
        // the walk-through does not come again; the use-with hint shows on the key, and Use
        // with... returns with the item selected
        GameThread.gameState.data.addItem(World.item(0));
        GameThread.useWithHintShown = false;
        Play.keys("#48");
        assertEquals("inventory", Play.screen());
        Play.keys("5");
        assertEquals(Strings.introUseWith()[1], Play.dialogText());
        Play.keys("5");
        Play.choose("Use with...");
        assertSame(World.item(0), GameThread.selectedItem);
        assertEquals(5, GameThread.inputState);
    }

    @Test
    public void theSlotTableOfTheCursorAndTheDrawnIconsAgreeForAllTwelveSlots() throws Exception {
        Play.newGame();
        Play.keys("#");
        int panelX = (Integer) Play.field(InventoryMenu.class, "panelX");
        int panelY = (Integer) Play.field(InventoryMenu.class, "panelY");
        ActionTarget potion = World.item(2);
        Class<?>[] cell = {int.class, int.class};
        for (int slot = 0; slot < 12; slot++) {
            GameThread.gameState.data.equipment[slot] = potion;
            Play.call(InventoryMenu.class, "drawContents", new Class<?>[0]);
            int found = 0;
            for (int column = 1; column <= 3; column++) {
                for (int row = 0; row <= 3; row++) {
                    int x = panelX + 3 + column * 32 + 4 + 16;
                    int y = panelY + 8 + 32 + row * 32 + 16;
                    if (Play.pixel(x, y) == 0xE02040) {
                        found++;
                        assertSame("slot " + slot, potion, Play.call(InventoryMenu.class, "itemAt", cell, column, row));
                    }
                }
            }
            assertEquals("slot " + slot, 1, found);
            GameThread.gameState.data.equipment[slot] = null;
        }
        assertTrue(Play.inside("show"));
    }
}
