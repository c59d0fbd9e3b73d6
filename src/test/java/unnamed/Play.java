package unnamed;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless host and plays it with keys,
 * waiting after each key until the game waits for the next one.
 */
final class Play {
    static GameCanvas canvas;
    private static Thread game;

    static synchronized void start() throws Exception {
        if (game != null) {
            return;
        }
        Thread host = new Thread(() -> org.microemu.app.Headless.main(
                new String[]{"--rms", "memory", "--appclassloader", "system", "--device", "phone/device.xml", "unnamed.GameMIDlet"}));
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
        java.lang.reflect.Field field = GameThread.class.getDeclaredField("canvas");
        field.setAccessible(true);
        canvas = (GameCanvas) field.get(null);
        idle();
    }

    /** Presses each key in turn; '*' and '#' stand for themselves, digits for the number keys. */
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
            StackTraceElement[] stack = game.getStackTrace();
            boolean waiting = false;
            for (StackTraceElement e : stack) {
                waiting |= e.getMethodName().equals("nextKey");
            }
            quiet = waiting && queued() == 0 ? quiet + 1 : 0;
        }
    }

    private static int queued() throws Exception {
        java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("keys");
        field.setAccessible(true);
        return ((ObjectList) field.get(null)).size;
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

    /** The value of a private static field. */
    static Object field(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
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

}
