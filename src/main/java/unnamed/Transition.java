package unnamed;

/**
 * The modal key loop of one screen. run(mode) hands every key to the screen's handler until it
 * returns true: mode 0 GameThread.handleInput, 1 ChoiceMenu.handleKey, 2 TextDialog.handleKey and
 * 3 InventoryMenu.handleKey. Loops nest; the innermost takes the keys.
 * The three numbers are times in milliseconds: how long a key must be held before it repeats, the
 * time between repeats (0 means no repeat) and the idle time after which the screen's hint shows
 * (ChoiceMenu.showDescription in mode 1, InventoryMenu.drawTooltip in mode 3).
 */
public final class Transition {
    private final int repeatDelay;
    private final int repeatInterval;
    private final int idleDelay;

    public Transition() {
        this((short) 0, 0, 1000);
    }

    public Transition(short repeatDelay, int repeatInterval, int idleDelay) {
        this.repeatDelay = repeatDelay;
        this.repeatInterval = repeatInterval;
        this.idleDelay = idleDelay;
    }

    public void run(byte mode) throws Exception {
        long lastInput = System.currentTimeMillis();
        boolean hintShown = false;
        while (true) {
            int key = GameCanvas.nextKey(50);
            long now = System.currentTimeMillis();
            if (key == 0 && this.repeatInterval > 0 && now - lastInput >= this.repeatInterval) {
                key = GameCanvas.keyHeldFor(this.repeatDelay);
            }
            if (key != 0) {
                lastInput = now;
                hintShown = false;
                if (handle(mode, key)) {
                    return;
                }
            } else if (!hintShown && now - lastInput >= this.idleDelay) {
                hintShown = true;
                if (mode == 1) {
                    ChoiceMenu.showDescription(true);
                } else if (mode == 3) {
                    InventoryMenu.drawTooltip(true);
                }
            }
        }
    }

    private static boolean handle(byte mode, int key) throws Exception {
        switch (mode) {
            case 0:
                return GameThread.handleInput(key);
            case 1:
                return ChoiceMenu.handleKey(key);
            case 2:
                return TextDialog.handleKey(key);
            case 3:
                return InventoryMenu.handleKey(key);
            default:
                throw new RuntimeException("Could not run transition mode " + mode);
        }
    }
}
