package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void startShowsTheMainMenuWhoseCursorWrapsAndExitEndsTheGame() throws Exception {
        Play.start();
        assertTrue(Play.inside("runMainMenu"));
        assertTrue(Play.inside("showAt"));
        Play.keys("2");
        assertEquals(3, Play.field(ChoiceMenu.class, "selected"));
        Play.keys("8");
        assertEquals(0, Play.field(ChoiceMenu.class, "selected"));
        Play.keys("2");
        assertTrue(Play.inside("showAt"));
        Play.canvas.keyPressed('5');
        assertTrue(Play.ends());
    }
}
