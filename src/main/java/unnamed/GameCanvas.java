package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one canvas of the game. Everything is drawn into offscreenImage, and paint copies it to the
 * screen. Pressed keys are queued here and taken by Transition on the game thread.
 */
public class GameCanvas extends Canvas {

    private static final ObjectList keys = new ObjectList();
    private static int heldKey = 0;
    private static long heldSince = 0;

    /** The offscreen buffer, sized from the shown canvas. */
    public Image offscreenImage;
    private Graphics bufferGraphics;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    /**
     * The one Graphics of the offscreen buffer. The first call waits until the canvas is shown, so
     * the buffer gets the real screen size; a later size change makes a new buffer.
     */
    public synchronized Graphics getBufferGraphics() {
        if (this.offscreenImage == null) {
            for (int i = 0; i < 40 && !isShown(); i++) {
                GameThread.sleep(50);
            }
        }
        if (this.offscreenImage == null || this.offscreenImage.getWidth() != getWidth()
                || this.offscreenImage.getHeight() != getHeight()) {
            Image old = this.offscreenImage;
            this.offscreenImage = Image.createImage(getWidth(), getHeight());
            this.bufferGraphics = this.offscreenImage.getGraphics();
            if (old != null) {
                this.bufferGraphics.drawImage(old, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        return this.bufferGraphics;
    }

    protected void paint(Graphics g) {
        if (this.offscreenImage != null) {
            g.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        int key = toGameKey(keyCode);
        if (key != 0) {
            synchronized (keys) {
                keys.add(new Integer(key));
                heldKey = key;
                heldSince = System.currentTimeMillis();
                keys.notifyAll();
            }
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (keys) {
            heldKey = 0;
        }
    }

    /**
     * Digits, * and # pass through; the direction pad and fire become 2, 8, 4, 6 and 5, and the
     * left and right soft keys * and #.
     */
    private int toGameKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return keyCode;
        }
        if (keyCode == -6) {
            return KEY_STAR;
        }
        if (keyCode == -7) {
            return KEY_POUND;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return KEY_NUM2;
            case DOWN:
                return KEY_NUM8;
            case LEFT:
                return KEY_NUM4;
            case RIGHT:
                return KEY_NUM6;
            case FIRE:
                return KEY_NUM5;
            default:
                return 0;
        }
    }

    /**
     * Takes the next queued key, waiting at most the given time; 0 when none came.
     */
    static int nextKey(long waitMillis) {
        synchronized (keys) {
            if (keys.size == 0 && waitMillis > 0) {
                try {
                    keys.wait(waitMillis);
                } catch (InterruptedException e) {
                }
            }
            if (keys.size == 0) {
                return 0;
            }
            int key = ((Integer) keys.get(0)).intValue();
            keys.removeAt(0);
            return key;
        }
    }

    /**
     * The key held down for at least the given time, or 0.
     */
    static int keyHeldFor(long millis) {
        synchronized (keys) {
            return heldKey != 0 && System.currentTimeMillis() - heldSince >= millis ? heldKey : 0;
        }
    }

    public static boolean isDirectionKey(int key) {
        return key == KEY_NUM2 || key == KEY_NUM4 || key == KEY_NUM6 || key == KEY_NUM8;
    }

    /**
     * The cell one step from the given one: 2 up, 8 down, 4 left, 6 right; other keys stay.
     */
    public static short[] step(int column, int row, int key) {
        switch (key) {
            case KEY_NUM2:
                row--;
                break;
            case KEY_NUM8:
                row++;
                break;
            case KEY_NUM4:
                column--;
                break;
            case KEY_NUM6:
                column++;
                break;
            default:
                break;
        }
        return new short[]{(short) column, (short) row};
    }

    /**
     * The direction of a move key: 2 gives 0 (up), 6 gives 2 (right), 8 gives 4 (down) and 4 gives
     * 6 (left).
     */
    public static byte directionOf(int key) {
        switch (key) {
            case KEY_NUM6:
                return 2;
            case KEY_NUM8:
                return 4;
            case KEY_NUM4:
                return 6;
            default:
                return 0;
        }
    }
}
