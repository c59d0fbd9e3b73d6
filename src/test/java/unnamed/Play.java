package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless host on a 240 x 320 phone and plays
 * it with keys, waiting after each key until the game waits for the next one.
 */
final class Play {
    static GameCanvas canvas;
    private static Thread game;

    static synchronized void start() throws Exception {
        if (game != null) {
            return;
        }
        Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[]{
            "--rms", "memory", "--appclassloader", "system", "--device", "phone/device.xml", "unnamed.GameMIDlet"}));
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 30000;
        while (game == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof GameThread) {
                    game = t;
                }
            }
        }
        canvas = (GameCanvas) field(GameThread.class, "canvas");
        idle();
    }

    /** Presses each key in turn: digits, '*' and '#'. */
    static void keys(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            canvas.keyPressed(c);
            canvas.keyReleased(c);
            idle();
        }
    }

    /** Waits until the game thread waits for a key with none queued. */
    static void idle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not wait for a key");
            }
            Thread.sleep(30);
            quiet = inside("nextKey") && ((ObjectList) field(GameCanvas.class, "keys")).size == 0 ? quiet + 1 : 0;
        }
    }

    /** True while the game thread runs the given method. */
    static boolean inside(String method) {
        for (StackTraceElement e : game.getStackTrace()) {
            if (e.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** The screen that takes the keys: "play", "menu", "dialog" or "inventory". */
    static String screen() {
        StackTraceElement[] stack = game.getStackTrace();
        for (int i = 0; i < stack.length - 1; i++) {
            if (stack[i].getClassName().endsWith("Transition") && stack[i].getMethodName().equals("run")) {
                String caller = stack[i + 1].getClassName();
                return caller.endsWith("GameThread") ? "play" : caller.endsWith("ChoiceMenu") ? "menu"
                        : caller.endsWith("TextDialog") ? "dialog" : "inventory";
            }
        }
        return "none";
    }

    static boolean atMainMenu() {
        return screen().equals("menu") && !inside("handleInput");
    }

    /** The text of the open dialog's first row. */
    static String dialogText() throws Exception {
        return ((StringTable) field(TextDialog.class, "message")).getRows()[0][1];
    }

    static String dialogTitle() throws Exception {
        return ((StringTable) field(TextDialog.class, "message")).title;
    }

    /** The options of the open menu. */
    static String[] menu() throws Exception {
        return (String[]) field(ChoiceMenu.class, "options");
    }

    /** Moves the cursor of the open menu to the option and chooses it. */
    static void choose(String option) throws Exception {
        int index = java.util.Arrays.asList(menu()).indexOf(option);
        if (index < 0) {
            throw new AssertionError(option + " is not in the menu");
        }
        while ((Integer) field(ChoiceMenu.class, "selected") != index) {
            keys("8");
        }
        keys("5");
    }

    /** Leaves whatever is open and returns to the main menu. */
    static void toMainMenu() throws Exception {
        while (!atMainMenu()) {
            String screen = screen();
            if (screen.equals("dialog")) {
                keys("5");
            } else if (screen.equals("menu")) {
                choose(java.util.Arrays.asList(menu()).contains("Main menu") ? "Main menu" : "Cancel");
            } else if (screen.equals("inventory")) {
                keys("5");
                choose("Exit");
            } else if (GameThread.inputState == 0) {
                keys("5");
            } else {
                keys(GameThread.inputState == 2 || GameThread.inputState > 2 ? "5" : "0");
            }
        }
    }

    /**
     * Starts a new game from the main menu with the one-time hints already seen, and passes the
     * prolog.
     */
    static void newGame() throws Exception {
        start();
        toMainMenu();
        GameThread.tutorialSeen = true;
        GameThread.introShown = true;
        GameThread.panelIntroShown = true;
        GameThread.useWithHintShown = true;
        GameThread.useHintShown = true;
        choose("New game");
        if (!dialogTitle().equals("Prolog")) {
            throw new AssertionError("no prolog");
        }
        keys("5");
    }

    /** The player's section and cell, e.g. "0.0 2,3". */
    static String where() {
        Rect at = GameThread.gameState.getViewport();
        return at.label() + " " + at.column + "," + at.row;
    }

    /** Equips the short sword from the rucksack of a new game and closes the inventory. */
    static void equipSword() throws Exception {
        keys("#45");
        choose("Equip");
        keys("8885");
        choose("Exit");
    }

    /** Walks down the stairs of section 0 to section 1 (arriving at 2,2). */
    static void toCellar() throws Exception {
        keys("66688");
        choose("Go down");
    }

    /** The colour of a pixel of the screen buffer. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.offscreenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** True when the game thread ends within a few seconds. */
    static boolean ends() throws Exception {
        game.join(5000);
        return !game.isAlive();
    }

    /** The value of a static field, private ones included. */
    static Object field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Calls a static method, private ones included. */
    static Object call(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
