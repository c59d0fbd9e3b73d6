/*
 * Checks main-menu navigation and the manual dialog through keys, reading ChoiceMenu and
 * TextDialog statics by reflection. The cursor wraps at both ends: '2' moves from index 0 to the
 * last index, 3, and '8' moves from 3 back to 0. The manual first shows a one-time help page while
 * tutorialSeen is false, then pages with the direction keys and closes from its last page.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void startShowsTheMainMenuWhoseCursorWrapsAndWhoseDescriptionShowsWhenIdle() throws Exception {
        Play.start();
        Play.toMainMenu();
        assertArrayEquals(new String[]{"Manual", "Journey onward", "New game", "Exit game"}, Play.menu());
        Play.keys("2");
        assertEquals(3, Play.field(ChoiceMenu.class, "selected"));
        Play.keys("8");
        assertEquals(0, Play.field(ChoiceMenu.class, "selected"));
        // Waiting without keys lets the menu show the selected option's description.
        Thread.sleep(1500);
        assertTrue((Boolean) Play.field(ChoiceMenu.class, "descriptionShown"));
    }

    @Test
    public void theManualPagesAfterTheHelpShownOnceAndLeavesFromItsLastPage() throws Exception {
        Play.start();
        Play.toMainMenu();
        // Clearing the flag makes the help dialog appear before the manual.
        GameThread.tutorialSeen = false;
        Play.choose("Manual");
        assertEquals("", Play.dialogTitle());
        assertEquals(Strings.helpRow()[1], Play.dialogText());
        // one short line: the compact layout, whose height is two headers and a side
        assertEquals(6 + 84 + 6, Play.field(TextDialog.class, "dialogHeight"));
        Play.keys("5");
        assertEquals("Manual", Play.dialogTitle());
        // a titled dialog: no header, footer and sides make the height
        assertNull(Play.field(TextDialog.class, "headerImage"));
        assertEquals(16 + 200, Play.field(TextDialog.class, "dialogHeight"));
        int pages = ((ObjectList) Play.field(TextDialog.class, "pages")).size;
        assertTrue(pages > 2);
        // Both '6' and '8' go forward a page, from 0 to 2. Both '4' and '2' go back, and '2' stays
        // at page 0.
        Play.keys("6");
        Play.keys("8");
        assertEquals((short) 2, Play.field(TextDialog.class, "pageIndex"));
        Play.keys("42");
        assertEquals((short) 0, Play.field(TextDialog.class, "pageIndex"));
        Play.keys("2");
        assertEquals((short) 0, Play.field(TextDialog.class, "pageIndex"));
        // From page 0, pages - 1 presses of '5' reach the last page and the dialog stays open. One
        // more press closes it.
        for (int i = 1; i < pages; i++) {
            Play.keys("5");
        }
        assertEquals("dialog", Play.screen());
        Play.keys("5");
        assertTrue(Play.atMainMenu());
        // The second time the help is skipped, because seeing it set tutorialSeen.
        Play.choose("Manual");
        assertEquals("Manual", Play.dialogTitle());
        // Returns to the main menu so that the next test starts from there.
        Play.toMainMenu();
    }
}
