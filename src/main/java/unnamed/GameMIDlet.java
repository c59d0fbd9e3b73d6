package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it runs the game thread once.
 */
public final class GameMIDlet extends MIDlet {
    private GameThread game;

    protected void startApp() {
        if (this.game == null) {
            this.game = new GameThread(Display.getDisplay(this), this);
            this.game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
