/*
 * Shows a modal vertical menu on a GameCanvas and returns the chosen option's text. All state is
 * static and shared: showAt sets it up, draws the title and options into the canvas buffer, runs a
 * Transition, then reads the selection and clears the images. While the menu is up, handleKey
 * moves the selection and showDescription adds a description box. drawCursor restores the
 * previously highlighted row from saved pixels before saving and highlighting the new one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceMenu {
   public static byte rowWidth;
   public static byte rowHeight;
   public static byte marginX;
   private static String title;
   private static String[] options;
   private static String[] descriptions;
   private static int previousIndex;
   private static int selected;
   private static Image iconImage;
   private static Image rowBackground;
   private static Image descriptionBackground;
   private static Image selectorImage;
   private static boolean descriptionShown;
   private static int menuX;
   private static int menuY;
   private static int menuWidth;
   private static int menuHeight;
   private static GameCanvas canvas;

   static {
      // Sizes are read from the row and selector images once, at class load; the byte casts hold
      // them correctly only up to 127 pixels.
      Image rowIcon;
      rowWidth = (byte)(rowIcon = MapView.loadImage(GameThread.menuRowImage)).getWidth();
      rowHeight = (byte)rowIcon.getHeight();
      marginX = (byte)MapView.loadImage(GameThread.menuSelectorImage).getWidth();
      iconImage = null;
      descriptionBackground = null;
   }

   public static String show(GameCanvas targetCanvas, String menuTitle, String[] menuOptions, String[] menuDescriptions) throws Exception {
      return showAt((byte)0, -1, -1, targetCanvas, menuTitle, menuOptions, menuDescriptions);
   }

   public static String showAt(byte iconMode, int x, int y, GameCanvas targetCanvas, String menuTitle, String[] menuOptions, String[] menuDescriptions) throws Exception {
      canvas = targetCanvas;
      title = menuTitle;
      options = menuOptions;
      descriptions = menuDescriptions;
      previousIndex = -1;
      selected = 0;
      descriptionShown = false;
      menuWidth = rowWidth + 2 * marginX;
      // Leaves room for every option plus two rows, a free top row for descriptions and the title
      // row; e.g. rowHeight 16 and 3 options give 80.
      menuHeight = rowHeight * (options.length + 2);
      rowBackground = Image.createImage(menuWidth, rowHeight);
      descriptionBackground = Image.createImage(menuWidth, rowHeight);
      if (x == -1) {
         menuX = (canvas.getWidth() - menuWidth) / 2;
      } else {
         menuX = x;
      }

      if (y == -1) {
         menuY = (canvas.getHeight() - menuHeight) / 2;
      } else {
         menuY = y;
      }

      // Only mode 0 draws the row image at the start of each row; otherwise iconImage stays null
      // from the last cleanup.
      if (iconMode == 0) {
         iconImage = MapView.loadImage(GameThread.menuRowImage);
      }

      selectorImage = MapView.loadImage(GameThread.menuSelectorImage);
      drawOptions();
      refresh();
      new Transition().run((byte)1);
      // The result is whatever selected holds when the transition returns.
      String result = options[selected];
      title = null;
      options = null;
      descriptions = null;
      iconImage = null;
      rowBackground = null;
      descriptionBackground = null;
      selectorImage = null;
      return result;
   }

   public static boolean handleKey(int key) throws IOException {
      // Keys 2 and 8 move the selection with wrap-around, e.g. with 3 options, key 2 at index 0
      // gives 2. Other direction keys redraw nothing. Only key 5 returns true.
      if (GameCanvas.isDirectionKey(key)) {
         previousIndex = selected;
         if (key == Canvas.KEY_NUM2) {
            --selected;
            if (selected < 0) {
               selected = options.length - 1;
            }

            refresh();
         } else if (key == Canvas.KEY_NUM8) {
            ++selected;
            if (selected == options.length) {
               selected = 0;
            }

            refresh();
         }

         return false;
      } else if (key == Canvas.KEY_NUM5) {
         return true;
      } else {
         return false;
      }
   }

   private static void refresh() throws IOException {
      drawCursor();
      canvas.repaint(menuX, menuY, menuWidth, menuHeight);
   }

   private static void drawOptions() throws IOException {
      Graphics graphics = canvas.getBufferGraphics();

      // row -1 holds the title, the following rows the options
      for(int option = -1; option < options.length; ++option) {
         // The title sits one row below menuY, and option k sits at row k + 2.
         int rowY = menuY + rowHeight * (option + 2);
         byte font;
         if (option == -1) {
            font = 1;
         } else {
            font = 0;
         }

         if (iconImage != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(iconImage, menuX + marginX, rowY, 20);
         }

         TextRenderer.drawText(option == -1 ? title : options[option], font, (byte)0, canvas, menuX + marginX + 4, rowY + 3);
      }

      canvas.repaint(menuX, menuY, menuWidth, menuHeight);
   }

   private static void drawCursor() throws IOException {
      Graphics graphics = canvas.getBufferGraphics();
      int rowY = menuY + rowHeight * (selected + 2);
      if (selected != -1) {
         // The old row must be restored before the snapshot below, because both steps use the same
         // rowBackground and descriptionBackground buffers.
         if (previousIndex != -1) {
            graphics.drawImage(rowBackground, menuX, menuY + rowHeight * (previousIndex + 2), 20);
            if (descriptionShown) {
               graphics.drawImage(descriptionBackground, menuX, menuY + rowHeight * (previousIndex + 1) - rowHeight / 3, 20);
            }
         }

         // Saves the canvas pixels under the new row, and under the description area a row and a
         // third above it, for the next move to draw back.
         MapView.drawImageClipped(rowBackground.getGraphics(), canvas.offscreenImage, menuX, rowY, rowBackground.getWidth(), rowBackground.getHeight(), 0, 0);
         MapView.drawImageClipped(descriptionBackground.getGraphics(), canvas.offscreenImage, menuX, rowY - rowHeight - rowHeight / 3, menuWidth, rowHeight, 0, 0);
         graphics.drawImage(selectorImage, menuX, rowY, 20);
         // The selector is drawn at the left, and again rotated 180 degrees (transform 3,
         // Sprite.TRANS_ROT180) just right of the row.
         graphics.drawRegion(selectorImage, 0, 0, selectorImage.getWidth(), selectorImage.getHeight(), 3, menuX + marginX + rowWidth, rowY, 20);
         if (descriptionShown) {
            drawDescription(rowY - rowHeight);
         }
      }

   }

   public static void showDescription(boolean shown) throws IOException {
      // Acts only while no description is up. It saves the area, draws the selected option's
      // description and stores shown, which decides whether later cursor moves redraw it.
      if (!descriptionShown) {
         descriptionShown = shown;
         int rowY = menuY + rowHeight * (selected + 1);
         MapView.drawImageClipped(descriptionBackground.getGraphics(), canvas.offscreenImage, menuX, rowY - rowHeight / 3, menuWidth, rowHeight, 0, 0);
         drawDescription(rowY);
         canvas.repaint(menuX, menuY, menuWidth, menuHeight);
      }
   }

   private static void drawDescription(int rowY) throws IOException {
      canvas.getBufferGraphics().setColor(14597672);
      // The box is the text width plus 2 pixels wide and a pixel less than a row tall, and starts
      // a third of a row above rowY.
      canvas.getBufferGraphics().fillRect(menuX + 1, rowY - rowHeight / 3, TextRenderer.textWidth((byte)0, descriptions[selected]) + 2, rowHeight - 1);
      TextRenderer.drawText(descriptions[selected], (byte)0, (byte)0, canvas, menuX + 2, rowY - rowHeight / 3 + 2);
   }
}
