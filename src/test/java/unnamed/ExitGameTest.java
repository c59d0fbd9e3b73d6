/*
 * Checks that choosing Exit game from the main menu ends the game thread.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitGameTest {

    @Test
    public void exitGameEndsTheMidlet() throws Exception {
        Play.start();
        Play.toMainMenu();
        Play.keys("2");
        // Pressed directly rather than through Play.keys, because Play.keys waits for a key
        // request that an ended game thread never makes.
        Play.canvas.keyPressed('5');
        assertTrue(Play.ends());
    }
}
