package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text in the game's three fonts: 0 body text, 1 headings (bold), 2 text on the map or on
 * black (white). Mode 1 centres the text on the target's width, mode 0 draws it at x. The clip of
 * the target is left as it is.
 */
public final class TextRenderer {
    private static final Font[] fonts = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
    };
    private static final int[] colors = {0x000000, 0x000000, 0xFFFFFF};

    public static void drawText(String text, byte font, byte mode, GameCanvas target, int x, int y) {
        draw(target.getBufferGraphics(), target.getWidth(), text, font, mode, x, y);
    }

    public static void drawText(String text, byte font, byte mode, Image target, int x, int y) {
        draw(target.getGraphics(), target.getWidth(), text, font, mode, x, y);
    }

    private static void draw(Graphics g, int targetWidth, String text, byte font, byte mode, int x, int y) {
        g.setFont(fonts[font]);
        g.setColor(colors[font]);
        if (mode == 1) {
            x = (targetWidth - textWidth(font, text)) / 2;
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int textWidth(byte font, String text) {
        return fonts[font].stringWidth(text);
    }

    public static int fontHeight(byte font) {
        return fonts[font].getHeight();
    }
}
