/*
 * Shows a StringTable as a paged dialog box on a GameCanvas. showAt first breaks each row's body
 * into Pages of word-wrapped {start, end} ranges. It picks frame images by whether the table has a
 * title and, if untitled, whether the text fits one page of at most four lines. paint draws the
 * frame and the current page, and a Transition runs until it returns, after which the static
 * fields are cleared. handleKey moves pageIndex and repaints using that static state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDialog {
   private static short textX;
   private static short textStartY;
   private static short wrapWidth;
   private static short textAreaHeight;
   private static StringTable message;
   private static ObjectList pages;
   private static short pageIndex;
   private static Image headerImage;
   private static Image footerImage;
   private static Image leftImage;
   private static Image rightImage;
   private static int fillColor;
   private static int dialogX;
   private static int dialogY;
   private static int dialogWidth;
   private static int dialogHeight;
   private static GameCanvas canvas;

   public static void show(GameCanvas targetCanvas, StringTable text) throws Exception {
      showAt(targetCanvas, text, -1, -1);
   }

   public static void showAt(GameCanvas targetCanvas, StringTable text, int x, int y) throws Exception {
      // the help text is shown once before the first dialog
      if (!GameThread.tutorialSeen) {
         // The flag is set before the nested show call, which re-enters showAt and would otherwise
         // show the help text again without end.
         GameThread.tutorialSeen = true;
         StringTable helpText;
         (helpText = new StringTable("")).addRow(Strings.helpRow());
         show(targetCanvas, helpText);
      }

      pages = new ObjectList();
      message = text;
      canvas = targetCanvas;
      dialogX = x;
      dialogY = y;
      pageIndex = 0;
      // A titled table uses the titled frame with no header and is always centred, ignoring x and
      // y. Text wraps at 80% of the bottom image's width, e.g. 200 pixels give 160.
      if (!message.title.equals("")) {
         headerImage = null;
         footerImage = MapView.loadImage(GameThread.titledBottomImage);
         leftImage = MapView.loadImage(GameThread.titledLeftImage);
         rightImage = MapView.loadImage(GameThread.titledRightImage);
         dialogWidth = footerImage.getWidth();
         dialogHeight = footerImage.getHeight() + leftImage.getHeight();
         dialogX = (canvas.getWidth() - footerImage.getWidth()) / 2;
         dialogY = (canvas.getHeight() - dialogHeight) / 2;
         textX = 17;
         textStartY = 2;
         wrapWidth = (short)(footerImage.getWidth() * 0.8D);
         textAreaHeight = (short)(leftImage.getHeight() * 1.03D);
         fillColor = 15983301;
      } else {
         // Untitled tables are paginated against the plain header and side images. The final frame
         // is chosen after pagination, so dialogX and dialogY may still be -1 here.
         textX = 10;
         textStartY = 23;
         headerImage = MapView.loadImage(GameThread.plainHeaderImage);
         wrapWidth = (short)(headerImage.getWidth() * 0.92D);
         leftImage = MapView.loadImage(GameThread.plainSideImage);
         textAreaHeight = (short)(leftImage.getHeight() * 1.25D);
         fillColor = 14337956;
      }

      // Heights are measured from dialogY, so only the offset textY - dialogY matters, and later
      // repositioning does not change page breaks. A title costs one font-1 line on the first
      // page.
      int textY = dialogY + textStartY;
      if (!message.title.equals("")) {
         textY += TextRenderer.fontHeight((byte)1);
      }

      for(short row = 0; row < message.getRows().length; ++row) {
         // The first page of a row keeps showsHeading true, so paint draws the row heading only
         // there. Continuation pages get false.
         Page page = new Page(row, row == 0, true);
         int lineStart = 0;
         int pos = 0;
         // A non-empty heading costs one line at the start of the row.
         if (!message.getRows()[row][0].equals("")) {
            textY += TextRenderer.fontHeight((byte)0);
         }

         String body = message.getRows()[row][1];

         // split the row body into pages of word-wrapped line ranges
         do {
            int lineWidth = 0;

            // A line is laid out only while a full font-0 line still fits. E.g. textAreaHeight
            // 100, font height 12 and textStartY 23 allow lines at offsets 23, 35, 47, 59, 71 and
            // 83; at 95 the page stops.
            while(pos < body.length() && textY - dialogY < textAreaHeight - TextRenderer.fontHeight((byte)0)) {
               int wordEnd;
               // wordEnd is the index just past the next space, so each word keeps its trailing
               // space. With no space left, the word runs to the end of the body.
               if ((wordEnd = body.indexOf(" ", pos) + 1) == 0) {
                  wordEnd = body.length();
               }

               String word;
               // A word containing <br> ends the current line before it, and the whole word is
               // skipped, so its text is never drawn.
               if ((word = body.substring(pos, wordEnd)).indexOf("<br>") != -1) {
                  page.lineRanges.add(new int[]{lineStart, pos});
                  pos = wordEnd;
                  lineStart = wordEnd;
                  textY += TextRenderer.fontHeight((byte)0);
                  lineWidth = 0;
               } else if (word.indexOf("<Image:") != -1) {
                  page.lineRanges.add(new int[]{lineStart, pos});
                  textY += TextRenderer.fontHeight((byte)0);
                  page.lineRanges.add(new int[]{pos, wordEnd});
                  Image image = MapView.getImage(new ImageKey(word));
                  textY += image.getHeight();
                  pos = wordEnd;
                  lineStart = wordEnd;
                  lineWidth = 0;
               } else {
                  int wordWidth = TextRenderer.textWidth((byte)0, word);
                  // The first word of a line is taken even when wider than wrapWidth. A word that
                  // does not fit closes the line at pos without being consumed, so it starts the
                  // next line. E.g. wrapWidth 100, lineWidth 80 and a 30-pixel word give 110,
                  // which breaks.
                  if (lineWidth == 0 || lineWidth + wordWidth <= wrapWidth) {
                     lineWidth += wordWidth;
                     pos = wordEnd;
                     // After the last word, control falls through to close the line instead of
                     // continuing.
                     if (wordEnd < body.length()) {
                        continue;
                     }
                  }

                  page.lineRanges.add(new int[]{lineStart, pos});
                  lineStart = pos;
                  textY += TextRenderer.fontHeight((byte)0);
                  lineWidth = 0;
               }
            }

            // A page is stored when space runs out or the body ends, and textY restarts. So every
            // row starts on a new page, and an empty body still yields one page with no lines.
            pages.add(page);
            page = new Page(row, false, pos >= body.length());
            textY = dialogY + textStartY;
         } while(pos < body.length());
      }

      if (message.title.equals("")) {
         // The compact frame is used only for at most one page of at most four lines, e.g. one
         // page with three lines. Two pages, or five lines, use the plain frame.
         if (pages.size <= 1 && (pages.size <= 0 || ((Page)pages.get(0)).lineRanges.size <= 4)) {
            headerImage = MapView.loadImage(GameThread.compactHeaderImage);
            footerImage = Image.createImage(headerImage.getWidth(), headerImage.getHeight());
            // The footer is the header rotated 180 degrees (transform 3, Sprite.TRANS_ROT180), and
            // the right side below is the left side rotated the same way.
            footerImage.getGraphics().drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 3, 0, 0, 20);
            int[] pixels = new int[footerImage.getWidth() * footerImage.getHeight()];
            footerImage.getRGB(pixels, 0, footerImage.getWidth(), 0, 0, footerImage.getWidth(), footerImage.getHeight());
            footerImage = null;

            // make opaque white pixels transparent
            for(int index = 0; index < pixels.length; ++index) {
               if (pixels[index] == -1) {
                  pixels[index] = 0;
               }
            }

            footerImage = Image.createRGBImage(pixels, headerImage.getWidth(), headerImage.getHeight(), true);
            leftImage = MapView.loadImage(GameThread.compactSideImage);
            rightImage = Image.createImage(leftImage.getWidth(), leftImage.getHeight());
            rightImage.getGraphics().drawRegion(leftImage, 0, 0, leftImage.getWidth(), leftImage.getHeight(), 3, 0, 0, 20);
            int[] sidePixels = new int[rightImage.getWidth() * rightImage.getHeight()];
            rightImage.getRGB(sidePixels, 0, rightImage.getWidth(), 0, 0, rightImage.getWidth(), rightImage.getHeight());
            rightImage = null;

            for(int index = 0; index < sidePixels.length; ++index) {
               if (sidePixels[index] == -1) {
                  sidePixels[index] = 0;
               }
            }

            rightImage = Image.createRGBImage(sidePixels, leftImage.getWidth(), leftImage.getHeight(), true);
            dialogWidth = headerImage.getWidth();
            dialogHeight = headerImage.getHeight() + footerImage.getHeight() + leftImage.getHeight();
            // Only the compact frame honours the caller's coordinates; -1 still centres it.
            if (dialogX == -1) {
               dialogX = (canvas.getWidth() - headerImage.getWidth()) / 2;
            }

            if (dialogY == -1) {
               dialogY = (canvas.getHeight() - dialogHeight) / 2;
            }

            // These insets replace the ones used during pagination and affect only painting.
            textX = 5;
            textStartY = 4;
         } else {
            // Multi-page or longer untitled text keeps the plain header and side, adds the plain
            // footer and is always centred.
            footerImage = MapView.loadImage(GameThread.plainFooterImage);
            rightImage = Image.createImage(leftImage.getWidth(), leftImage.getHeight());
            rightImage.getGraphics().drawRegion(leftImage, 0, 0, leftImage.getWidth(), leftImage.getHeight(), 3, 0, 0, 20);
            int[] pixels = new int[rightImage.getWidth() * rightImage.getHeight()];
            rightImage.getRGB(pixels, 0, rightImage.getWidth(), 0, 0, rightImage.getWidth(), rightImage.getHeight());
            rightImage = null;

            for(int index = 0; index < pixels.length; ++index) {
               if (pixels[index] == -1) {
                  pixels[index] = 0;
               }
            }

            rightImage = Image.createRGBImage(pixels, leftImage.getWidth(), leftImage.getHeight(), true);
            dialogWidth = headerImage.getWidth();
            dialogHeight = headerImage.getHeight() + footerImage.getHeight() + leftImage.getHeight();
            dialogX = (canvas.getWidth() - dialogWidth) / 2;
            dialogY = (canvas.getHeight() - dialogHeight) / 2;
         }
      }

      paint();
      new Transition().run((byte)2);
      // Clearing the static images and pages after the transition drops the references so they can
      // be garbage collected.
      headerImage = null;
      footerImage = null;
      leftImage = null;
      rightImage = null;
      pages = null;
      message = null;
      canvas = null;
   }

   private static void paint() throws IOException {
      Graphics graphics = canvas.getBufferGraphics();
      // Draw order is the header if any, both sides below it, the footer at the bottom, then the
      // interior between the sides filled with fillColor. A titled frame has no header, so
      // headerHeight stays 0.
      byte headerHeight = 0;
      if (headerImage != null) {
         graphics.drawImage(headerImage, dialogX, dialogY, 20);
         headerHeight = (byte)headerImage.getHeight();
      }

      graphics.drawImage(leftImage, dialogX, dialogY + headerHeight, 20);
      graphics.drawImage(rightImage, dialogX + dialogWidth - rightImage.getWidth(), dialogY + headerHeight, 20);
      graphics.drawImage(footerImage, dialogX, dialogY + dialogHeight - footerImage.getHeight(), 20);
      graphics.setColor(fillColor);
      graphics.fillRect(dialogX + leftImage.getWidth(), dialogY + headerHeight, dialogWidth - leftImage.getWidth() * 2, dialogHeight - headerHeight - footerImage.getHeight());
      Page page;
      // With no page at pageIndex, e.g. a table with no rows, only the frame is drawn and no
      // repaint is requested.
      if ((page = (Page)pages.get(pageIndex)) == null) {
         return;
      } else {
         int textY = dialogY + textStartY;
         if (page.showsTitle && !message.title.equals("")) {
            TextRenderer.drawText(message.title, (byte)1, (byte)0, canvas, dialogX + textX, textY);
            textY += TextRenderer.fontHeight((byte)1);
         }

         String[] row = message.getRows()[page.index];
         if (page.showsHeading && !row[0].equals("")) {
            TextRenderer.drawText(row[0], (byte)1, (byte)0, canvas, dialogX + textX, textY);
            textY += TextRenderer.fontHeight((byte)1);
         }

         for(short line = 0; line < page.lineRanges.size; ++line) {
            int[] range;
            int start = (range = (int[])page.lineRanges.get(line))[0];
            int end = range[1];
            String segment;
            // A range holding an image token draws the image and advances by its height, matching
            // the space reserved during pagination.
            if ((segment = row[1].substring(start, end)).indexOf("<Image:") != -1) {
               Image image = MapView.getImage(new ImageKey(segment));
               canvas.getBufferGraphics().drawImage(image, dialogX + textX, textY, 20);
               textY += image.getHeight();
            } else {
               TextRenderer.drawText(segment, (byte)0, (byte)0, canvas, dialogX + textX, textY);
               textY += TextRenderer.fontHeight((byte)0);
            }
         }

         canvas.repaint(dialogX, dialogY, dialogWidth, dialogHeight);
         canvas.serviceRepaints();
      }
   }

   public static final boolean handleKey(int key) throws Exception {
      // Keys 4 and 2 go back and keys 6 and 8 go forward, both clamped to the page range. Key 5
      // advances, and returns true only on the last page, e.g. at index 2 of 3 pages. Every call
      // that returns false repaints.
      if (GameCanvas.isDirectionKey(key)) {
         if (key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM2) {
            if (pageIndex > 0) {
               --pageIndex;
            }
         } else if ((key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM8) && pageIndex < pages.size - 1) {
            ++pageIndex;
         }
      } else if (key == Canvas.KEY_NUM5) {
         if (pageIndex == pages.size - 1) {
            return true;
         }

         ++pageIndex;
      }

      paint();
      return false;
   }
}
