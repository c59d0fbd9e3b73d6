/*
 * Shows a modal inventory panel with three views, cycled by the pound key: a five-column item
 * grid, an attribute and combat sheet, and a quest list. In the grid, column 0 holds a private
 * copy of the source's items, columns 1 to 3 hold twelve equipment cells, and column 4 holds the
 * player's carried items. show resets all static state, loads images, plays a one-time guided
 * intro and runs a Transition, then drops every reference. handleKey, drawTooltip and the drawing
 * helpers rely on that state while it is set up. Menu choices change the player's data at once,
 * but queued map commands reach GameThread.applyEvents only on Exit.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryMenu {

    /**
     * Grid gaps are fractions of the tile size, truncated by the byte cast. With 32-pixel tiles
     * they come to marginX 3, gridOffsetY 8, middleGap 4 and rightGap 12.
     */
    private static final byte marginX = (byte) (MapView.tileWidth * 0.094d);
    private static final byte gridOffsetY = (byte) (MapView.tileHeight * 0.281d);
    private static final byte middleGap = (byte) (MapView.tileWidth * 0.156d);
    private static final byte rightGap = (byte) (MapView.tileWidth * 0.375d);
    /**
     * Both panel sizes come from the height of one image loaded in the static block; panelX and
     * panelY centre the panel from them.
     */
    private static short panelWidth;
    private static short panelHeight;
    /**
     * Working copy of the source container's items, shown in column 0. Removals and additions here
     * are mirrored to the map only through queued commands.
     */
    private static ObjectList backpack;
    /**
     * Index of the first visible row in column 0; useScroll does the same for column 4. Only four
     * rows are visible, so a list of 7 items allows scroll values 0 to 3.
     */
    private static short backpackScroll = 0;
    private static short useScroll = 0;
    /**
     * Cursor cell, column 0..4 and row 0..3, in visible-row terms. itemAt adds the matching scroll
     * offset to the row for columns 0 and 4.
     */
    private static short cursorColumn = 0;
    private static short cursorRow = 0;
    private static ActionTarget[][] slotGrid = new ActionTarget[4][];
    private static CommandQueue commands = new CommandQueue();
    private static int posX;
    private static int posY;
    /**
     * show returns this value. Only the Use with... branch in handleKey changes it, so every other
     * way out yields "Cancel".
     */
    private static String result = "Cancel";
    private static Image slotImage;
    private static Image frameImage;
    private static Image headerImage;
    private static Image tabImage;
    private static Image tabBarImage;
    private static Image digitsImage;
    private static Image spriteSheet;
    private static Image arrowImage;
    private static String playerName;
    /**
     * Marks which of the upper-row buttons drawn by drawHeader is outlined. Only show sets it,
     * always to 3.
     */
    private static byte topSelection = 3;
    // 3 = items, 2 = stats, 1 = quests
    private static byte viewMode = 3;
    /**
     * Top-left corner of the panel on the canvas; every drawing coordinate in this class is offset
     * from it.
     */
    private static int panelX;
    private static int panelY;
    /**
     * Font heights less two pixels, used to space text lines in the stats and quest views. They
     * stay zero if the static block's lookup throws.
     */
    private static int lineHeight;
    private static int headerLineHeight;
    private static GameCanvas canvas;
    private static String[] menuLabels;
    private static String[] menuDescriptions;
    /**
     * Container that show was opened on. Its type decides whether queued Take and Drop commands
     * carry it as a MapArea or carry null.
     */
    private static ItemGroup source;

    // Placeholders for empty equipment slots: x offset, width and height in the sprite sheet
    private static final short[] spriteRects = new short[]{
            0, 18, 27,
            18, 23, 20,
            41, 20, 19,
            61, 22, 22,
            83, 20, 27,
            103, 16, 22,
            119, 17, 21,
            136, 14, 26,
            150, 18, 18,
            168, 19, 19,
            187, 17, 22,
            204, 23, 19
    };

    static {
        // This image is loaded only to measure the panel; show loads it again as headerImage.
        Image panel = MapView.loadImage(GameThread.encodedString13);
        InventoryMenu.panelWidth = (short) panel.getHeight();
        InventoryMenu.panelHeight = (short) panel.getHeight();
        try {
            // Failure is printed and swallowed, so the class still initialises with zero line
            // heights.
            lineHeight = TextRenderer.fontHeight((byte) 0) - 2;
            headerLineHeight = TextRenderer.fontHeight((byte) 1) - 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns result, which stays "Cancel" unless Use with... is chosen on a filled cell; in that
     * case GameThread.selectedItem holds the item. mapX and mapY go into every queued command.
     */
    public static String show(GameCanvas canvas, int mapX, int mapY, ItemGroup source) throws Exception {
        // Every call starts from a clean state. Cursor, scroll offsets, command queue, result and
        // view mode are reset, because the same static fields survive from the previous call until
        // the cleanup below.
        InventoryMenu.canvas = canvas;
        posX = mapX;
        posY = mapY;
        // The source's items are copied into a new list, so grid edits change this copy. The
        // source itself learns of them only through the Take and Drop commands queued in commands.
        InventoryMenu.backpack = new ObjectList(source.getItems().size, 1);
        InventoryMenu.backpack.addAll(source.getItems());
        backpackScroll = 0;
        useScroll = 0;
        cursorColumn = 0;
        cursorRow = 0;
        slotGrid = new ActionTarget[4][];
        commands = new CommandQueue();
        InventoryMenu.result = "Cancel";
        topSelection = 3;
        viewMode = 3;
        InventoryMenu.source = source;

        // All images are loaded fresh on each call, since the cleanup below nulls them.
        headerImage = MapView.loadImage(GameThread.encodedString13);
        frameImage = MapView.loadImage(GameThread.encodedString14);
        tabImage = MapView.loadImage(GameThread.encodedString16);
        tabBarImage = MapView.loadImage(GameThread.encodedString15);
        slotImage = MapView.loadImage(GameThread.encodedString20);
        digitsImage = MapView.loadImage(GameThread.encodedString18);
        arrowImage = MapView.loadImage(GameThread.encodedString19);
        spriteSheet = MapView.loadImage(GameThread.encodedString12);

        // Centres the panel. A canvas smaller than the panel gives negative offsets, and the panel
        // is then clipped on the top and left.
        panelX = (canvas.getWidth() - panelWidth) / 2;
        panelY = (canvas.getHeight() - panelHeight) / 2;

        for (byte col = 0; col < 4; col++) {
            slotGrid[col] = new ActionTarget[5];
        }

        playerName = GameThread.gameState.data.name;

        // The first full paint must happen before any dialog, so the intro highlights and the
        // Transition have the panel underneath them.
        drawHeader();

        // The intro walk-through runs only while GameThread.panelIntroShown is false, and it sets the flag
        // first so it plays once. Before each highlight, drawHeader redraws the header and
        // contents, which erases the previous highlight.
        if (!GameThread.panelIntroShown) {
            GameThread.panelIntroShown = true;

            StringTable tooltip = new StringTable("");

            tooltip.addRow(Strings.introPanel());

            TextDialog.show(canvas, tooltip);

            drawHeader();
            // Each highlight is drawn as two nested one-pixel rectangles, which gives a two-pixel
            // outline. The first one frames the left tab area over column 0.
            canvas.getBufferGraphics().setColor(15733780);
            canvas.getBufferGraphics().drawRect(InventoryMenu.panelX + 3, InventoryMenu.panelY + 32 + 4, MapView.tileWidth - 3, tabImage.getHeight() - 3 - 4);
            canvas.getBufferGraphics().drawRect(InventoryMenu.panelX + 3 + 1, InventoryMenu.panelY + 32 + 4 + 1, MapView.tileWidth - 3 - 2, tabImage.getHeight() - 3 - 4 - 2);
            canvas.repaint();
            tooltip.clearRows();
            tooltip.addRow(Strings.introSlots());

            TextDialog.showAt(canvas, tooltip, InventoryMenu.panelX + MapView.tileWidth + 3, -1);

            drawHeader();
            canvas.getBufferGraphics().setColor(15733780);
            // Frames the middle area covering the equipment cells, two tiles high, before the
            // stats hint is shown.
            canvas.getBufferGraphics().drawRect(InventoryMenu.panelX + MapView.tileWidth + MapView.halfTileHeight + 4, InventoryMenu.panelY + 32 + 6, InventoryMenu.panelWidth - MapView.tileWidth * 3 - 8, MapView.tileHeight * 2);
            canvas.getBufferGraphics().drawRect(InventoryMenu.panelX + MapView.tileWidth + MapView.halfTileHeight + 4 + 1, InventoryMenu.panelY + 32 + 6 + 1, InventoryMenu.panelWidth - MapView.tileWidth * 3 - 8 - 2, MapView.tileHeight * 2);
            canvas.repaint();
            tooltip.clearRows();
            tooltip.addRow(Strings.introStats());

            TextDialog.showAt(canvas, tooltip, -1, InventoryMenu.panelY + MapView.tileHeight * 3);

            drawHeader();
            canvas.getBufferGraphics().setColor(15733780);
            // Frames the right tab area over column 4, mirroring the first highlight from the
            // panel's right edge.
            canvas.getBufferGraphics().drawRect(InventoryMenu.panelX + InventoryMenu.panelWidth - MapView.tileWidth - 2, InventoryMenu.panelY + 32 + 4, MapView.tileWidth - 3, tabImage.getHeight() - 3 - 4);
            canvas.getBufferGraphics().drawRect(InventoryMenu.panelX + InventoryMenu.panelWidth - MapView.tileWidth - 2 + 1, InventoryMenu.panelY + 32 + 4 + 1, MapView.tileWidth - 3 - 2, tabImage.getHeight() - 3 - 4 - 2);
            canvas.repaint();
            tooltip.clearRows();
            tooltip.addRow(Strings.introBackpack());

            TextDialog.showAt(canvas, tooltip, InventoryMenu.panelX + 3, -1);

            drawHeader();
        }

        // Runs after setup and the intro; the panel state must stay intact until it returns, since
        // the cleanup below comes after it.
        new Transition((short) 800, 150, 500).run((byte) 3);

        // Clears the references so the images and lists can be collected once the panel closes.
        // Any later call to handleKey, refresh or drawTooltip before the next show would hit the
        // nulled fields.
        InventoryMenu.backpack = null;
        InventoryMenu.slotGrid = null;
        InventoryMenu.commands = null;
        InventoryMenu.slotImage = null;
        InventoryMenu.frameImage = null;
        InventoryMenu.headerImage = null;
        InventoryMenu.tabImage = null;
        InventoryMenu.tabBarImage = null;
        InventoryMenu.digitsImage = null;
        InventoryMenu.arrowImage = null;
        InventoryMenu.playerName = null;
        InventoryMenu.canvas = null;
        menuLabels = null;
        menuDescriptions = null;
        InventoryMenu.source = null;
        InventoryMenu.spriteSheet = null;

        return result;
    }

    /**
     * Repaints only the body below the header. It suits cursor moves and item changes, which do
     * not alter the header text or buttons.
     */
    private static void refresh() throws IOException {
        drawContents();
        canvas.repaint(InventoryMenu.panelX, InventoryMenu.panelY, InventoryMenu.panelWidth, InventoryMenu.panelHeight);
    }

    /**
     * Redraws the header strip, the name line and the view buttons, then the whole body through
     * drawContents, and repaints the panel area. Callers use it after any dialog has covered the
     * panel.
     */
    private static void drawHeader() throws IOException {
        Graphics graphics;

        (graphics = canvas.getBufferGraphics()).setColor(7237235);
        graphics.fillRect(InventoryMenu.panelX, InventoryMenu.panelY, InventoryMenu.panelWidth, 32);
        graphics.drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 5, InventoryMenu.panelX, InventoryMenu.panelY, 20);
        // Shows the player's name followed by value/maxValue in parentheses, in font 1. For
        // example, a name with 12 of 20 reads "Name (12/20)".
        TextRenderer.drawText(new StringBuffer(String.valueOf(playerName)).append(" (").append(GameThread.gameState.data.value).append("/").append(GameThread.gameState.data.maxValue).append(")").toString(), (byte) 1, (byte) 0, canvas, InventoryMenu.panelX + headerImage.getWidth(), InventoryMenu.panelY + headerImage.getWidth() - 1);

        // Three buttons are laid out right to left, 9 pixels apart, starting at the right frame's
        // width from the panel edge. Button 1 is rightmost and button 3 is leftmost.
        for (byte button = 1; button <= 3; button++) {
            // The upper-row glyph is cell 0 of digitsImage for the button equal to topSelection
            // and cell 1 for the others. Each cell is 8x11.
            MapView.drawImageClipped(graphics, digitsImage, (button == topSelection ? 0 : 1) * 8, 0, 8, 11, InventoryMenu.panelX + InventoryMenu.panelWidth - frameImage.getHeight() - button * 9, InventoryMenu.panelY + headerImage.getWidth());
            // The lower-row glyph is cell (5-button), so button 1 uses x 32, button 2 x 24 and
            // button 3 x 16. The button equal to viewMode gets the outline below.
            MapView.drawImageClipped(graphics, digitsImage, (5 - button) * 8, 0, 8, 11, InventoryMenu.panelX + InventoryMenu.panelWidth - frameImage.getHeight() - button * 9, InventoryMenu.panelY + headerImage.getWidth() + 11 + 1);

            if (button == topSelection) {
                graphics.setColor(16711680);
                graphics.drawRect(InventoryMenu.panelX + InventoryMenu.panelWidth - frameImage.getHeight() - button * 9, InventoryMenu.panelY + headerImage.getWidth(), 8, 11);
            }

            if (button == viewMode) {
                graphics.setColor(16711680);
                graphics.drawRect(InventoryMenu.panelX + InventoryMenu.panelWidth - frameImage.getHeight() - button * 9, InventoryMenu.panelY + headerImage.getWidth() + 11 + 1, 8, 11);
            }
        }

        // Second header line, offset by one header line height below the name.
        TextRenderer.drawText("Human, Fighter", (byte) 0, (byte) 0, canvas, InventoryMenu.panelX + headerImage.getWidth(), InventoryMenu.panelY + headerImage.getWidth() - 1 + headerLineHeight);

        // The body is drawn last, so the header buttons drawn above stay visible next to it.
        drawContents();
        canvas.repaint(InventoryMenu.panelX, InventoryMenu.panelY, InventoryMenu.panelWidth, InventoryMenu.panelHeight);
    }

    /**
     * Centres an icon inside the cell at column and row. It uses the same x formula as the slot
     * frames, so column 0 has no gap, columns 1-3 add middleGap and column 4 adds rightGap.
     */
    private static void drawSlotIcon(Image image, int column, int row) {
        Graphics g = canvas.getBufferGraphics();

        // With 32-pixel tiles and middleGap 4, column 2 lands at panelX + 3 + 64 + 4.
        int x = InventoryMenu.panelX + InventoryMenu.marginX + column * MapView.tileWidth + (column < 1 ? 0 : column < 4 ? middleGap : rightGap);
        int y = InventoryMenu.panelY + InventoryMenu.gridOffsetY + 32 + row * MapView.tileHeight;
        g.drawImage(image, x + (MapView.tileWidth - image.getWidth()) / 2, y + (MapView.tileHeight - image.getHeight()) / 2, 20);
    }

    /**
     * Handles one key press on the panel. It returns true when the caller should close it, which
     * happens for Use with... and Exit. Direction keys move the cursor and redraw, 5 opens the
     * context menu, and # cycles the view.
     */
    public static boolean handleKey(int keyCode) throws Exception {
        boolean close = false;

        if (GameCanvas.isDirectionKey(keyCode)) {
            switch (keyCode) {
                // Moving up past row 0 scrolls column 0 or column 4 when it has an offset, keeping
                // the cursor on row 0. Otherwise the cursor is clamped at row 0.
                case Canvas.KEY_NUM2:
                    cursorRow--;
                    if (cursorRow < 0) {
                        if (cursorColumn == 0 && backpackScroll > 0) {
                            backpackScroll--;
                            cursorRow++;
                        } else if (cursorColumn == 4 && useScroll > 0) {
                            useScroll--;
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                    }
                    break;
                // Left and right wrap around the five columns, so pressing right on column 4 lands
                // on column 0.
                case Canvas.KEY_NUM6:
                    cursorColumn++;
                    if (cursorColumn == 5) {
                        cursorColumn = 0;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    cursorColumn--;
                    if (cursorColumn < 0) {
                        cursorColumn = 4;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    // Moving down past row 3 scrolls only while hidden items remain below. For
                    // example, with 6 backpack items and backpackScroll 1, 1 < 2 lets it scroll to
                    // 2; at 2 the cursor stays on row 3.
                    cursorRow++;
                    if (cursorRow == 4) {
                        if (cursorColumn == 0 && backpackScroll < (InventoryMenu.backpack.size - 4)) {
                            backpackScroll++;
                            cursorRow--;
                        } else if (cursorColumn == 4 && useScroll < GameThread.gameState.data.inventory.size - 4) {
                            useScroll++;
                            cursorRow--;
                        } else {
                            cursorRow = 3;
                        }
                    }
                    break;
            }
            // Redraws after any direction key, even one the switch ignores.
            refresh();
        } else if (keyCode == Canvas.KEY_NUM5) {
            // For columns 1-3 this returns the equipped item in that cell, which may be null. A
            // null selection leaves only Exit and Cancel in the menu.
            ActionTarget selected = itemAt(cursorColumn, cursorRow);

            // Each hint is shown at most once per game state, guarded by a GameThread flag that is
            // set before the dialog. drawHeader then repaints what the dialog covered.
            if (!GameThread.useHintShown && selected != null && selected.usable != 0) {
                GameThread.useHintShown = true;

                StringTable tooltip = new StringTable("");

                tooltip.addRow(Strings.introUse());

                TextDialog.show(canvas, tooltip);
                drawHeader();
            }

            // Shown once, the first time the selected item's usableWith is above zero. Both hints can
            // appear on the same key press.
            if (!GameThread.useWithHintShown && selected != null && selected.usableWith > 0) {
                GameThread.useWithHintShown = true;

                StringTable tooltip = new StringTable("");

                tooltip.addRow(Strings.introUseWith());

                TextDialog.show(canvas, tooltip);
                drawHeader();
            }

            // Labels and descriptions are built in step, so index i of one always matches index i
            // of the other when they become menuLabels and menuDescriptions.
            ObjectList labels = new ObjectList();
            ObjectList descriptions = new ObjectList();

            if (selected != null) {
                // Columns 0 and 4 hold list items, which can be equipped if they have a slot.
                // Column 0 can also be taken, and column 4 used or paired. Columns 1-3 are worn
                // items, which can only be put away or paired.
                if (cursorColumn == 0 || cursorColumn == 4) {
                    if (selected.equipSlot != -1) {
                        labels.add("Equip");
                        descriptions.add("Equips item");
                    }
                    if (cursorColumn == 0) {
                        labels.add("Take");
                        descriptions.add("Put item into rucksack");
                    }
                    // Use appears only when the item has at least one effect group of kind 0,
                    // which the Use branch below runs.
                    if (cursorColumn == 4 && selected.getGroups((byte) 0).size > 0) {
                        labels.add("Use");
                        descriptions.add("Uses an item");
                    }
                    if (cursorColumn == 4 && itemAt(cursorColumn, cursorRow) != null) {
                        labels.add("Use with...");
                        descriptions.add("E.g. key with door");
                    }
                } else {
                    labels.add("Put away");
                    descriptions.add("Puts item into the rucksack");
                    labels.add("Use with...");
                    descriptions.add("E.g. key with door");
                }
                // Drop is left out for column 0, whose items are already in the container.
                if (cursorColumn != 0) {
                    labels.add("Drop");
                    descriptions.add("Drop item on the floor");
                }
                labels.add("Look...");
                descriptions.add("Look...");
            }
            // Exit and Cancel are always the last two entries, even when no item is selected.
            labels.add("Exit");
            descriptions.add("Back to Game");
            labels.add("Cancel");
            descriptions.add("Exit Menu");

            menuLabels = new String[labels.size];
            menuDescriptions = new String[labels.size];

            for (short l = 0; l < menuLabels.length; l++) {
                menuLabels[l] = (String) labels.get(l);
                menuDescriptions[l] = (String) descriptions.get(l);
            }

            // The == tests below match only when ChoiceMenu returns one of the label objects
            // passed in. String literals are interned, so each label added above is the same
            // object as the literal it is compared with.
            String choice = ChoiceMenu.show(canvas, "What now...", menuLabels, menuDescriptions);

            drawHeader();

            if (choice == "Use") {
                // Only the first group whose matches accepts the current game state is run; the
                // loop condition stops right after it. Its commands go into the shared queue with
                // the panel's map position.
                ObjectList groups = selected.getGroups((byte) 0);

                boolean applied = false;
                for (byte g = 0; g < groups.size && !applied; g++) {
                    ItemEffect grp = (ItemEffect) groups.get(g);
                    if (applied = grp.matches(GameThread.gameState)) {
                        grp.run(commands, posX, posY);
                    }
                }

                InventoryMenu.drawHeader();
            } else if (choice == "Look...") {
                StringTable tooltip = new StringTable("");

                tooltip.addRow(new String[]{selected.name(), selected.description()});
                TextDialog.show(canvas, tooltip);
                InventoryMenu.drawHeader();
            } else if (choice == "Equip") {
                takeItem(selected);
                GameThread.gameState.data.equip(selected);
                refresh();
            } else if (choice == "Take") {
                takeItem(selected);
                GameThread.gameState.data.addItem(selected);
                refresh();
            } else if (choice == "Drop") {
                takeItem(selected);
                backpack.add(selected);
                if (InventoryMenu.source instanceof MapArea) {
                    commands.add(new Command((byte) 4, posX, posY, (MapArea) InventoryMenu.source, ResourceLoader.getItems().indexOf(selected)));
                } else {
                    commands.add(new Command((byte) 4, posX, posY, null, ResourceLoader.getItems().indexOf(selected)));
                }
                refresh();
            } else if (choice == "Put away") {
                GameThread.gameState.data.removeItem(selected);
                GameThread.gameState.data.addItem(selected);
                refresh();
            } else if (choice == "Use with...") {
                if (itemAt(cursorColumn, cursorRow) != null) {
                    GameThread.selectedItem = itemAt(cursorColumn, cursorRow);
                    result = "Use with...";
                }
                close = true;
            } else if (choice == "Exit") {
                GameThread.applyEvents(commands);
                close = true;
            }
        } else if (keyCode == Canvas.KEY_STAR) {
        } else if (keyCode == Canvas.KEY_POUND) {
            // Cycles 3 (items), 2 (stats), 1 (quests) and back to 3. drawHeader redraws so the
            // lower-row button outline follows.
            viewMode--;
            if (viewMode < 1) {
                InventoryMenu.viewMode = 3;
            }
            InventoryMenu.drawHeader();
        }

        return close;
    }

    /**
     * Removes item from the list or slot under the cursor. For column 0 it also queues a kind 3
     * command with the item's index in ResourceLoader.getItems(), with the source MapArea or null.
     */
    private static void takeItem(ActionTarget item) {
        if (cursorColumn == 0) {
            // Nothing happens for column 0 when the row lies past the list end.
            if (cursorRow + backpackScroll < backpack.size) {
                backpack.removeAt(cursorRow + backpackScroll);
                // Scrolling back one after a removal keeps the four visible rows filled from the
                // shorter list; at offset 0 nothing shifts.
                if (backpackScroll > 0) {
                    backpackScroll--;
                }
                if (InventoryMenu.source instanceof MapArea) {
                    commands.add(new Command((byte) 3, posX, posY, (MapArea) InventoryMenu.source, ResourceLoader.getItems().indexOf(item)));
                } else {
                    commands.add(new Command((byte) 3, posX, posY, null, ResourceLoader.getItems().indexOf(item)));
                }
                return;
            }
        } else {
            // For columns 1-3 this also calls removeItem, which is how a worn item is taken off
            // before Equip or Drop.
            if (cursorColumn == 4 && useScroll > 0) {
                useScroll--;
            }
            GameThread.gameState.data.removeItem(item);
        }
    }

    /**
     * Maps a grid cell to its item. Columns 0 and 4 read the backpack copy and the carried items
     * at row plus scroll. Columns 1-3 read equipped slots through a fixed table, which the slot
     * switch in drawContents mirrors and must be kept in step with.
     */
    private static ActionTarget itemAt(int column, int row) {
        if (column == 0) {
            return (ActionTarget) backpack.get(row + backpackScroll);
        }
        if (column == 4) {
            return (ActionTarget) GameThread.gameState.data.inventory.get(row + useScroll);
        }
        // Cell-to-slot table: row 0 maps to slots 10, 0, 1; row 1 to 3, 2, 4; row 2 to 6, 7, 5;
        // row 3 to 11, 8, 9, for columns 1 to 3.
        switch (row) {
            case 0:
                switch (column) {
                    case 1:
                        return GameThread.gameState.data.equipped((short) 10);
                    case 2:
                        return GameThread.gameState.data.equipped((short) 0);
                    case 3:
                        return GameThread.gameState.data.equipped((short) 1);
                }
                break;
            case 1:
                switch (column) {
                    case 1:
                        return GameThread.gameState.data.equipped((short) 3);
                    case 2:
                        return GameThread.gameState.data.equipped((short) 2);
                    case 3:
                        return GameThread.gameState.data.equipped((short) 4);
                }
                break;
            case 2:
                switch (column) {
                    case 1:
                        return GameThread.gameState.data.equipped((short) 6);
                    case 2:
                        return GameThread.gameState.data.equipped((short) 7);
                    case 3:
                        return GameThread.gameState.data.equipped((short) 5);
                }
                break;
            case 3:
                switch (column) {
                    case 1:
                        return GameThread.gameState.data.equipped((short) 11);
                    case 2:
                        return GameThread.gameState.data.equipped((short) 8);
                    case 3:
                        return GameThread.gameState.data.equipped((short) 9);
                }
                break;
        }
        // Reached only for columns 1-3 with a row outside 0..3, since other rows and columns
        // return above.
        throw new RuntimeException(new StringBuffer("Could not associate cursorPosition with item: ").append(column).append("/").append(row).toString());
    }

    /**
     * Paints the body below the header: the background, frame pieces and tab bar, then the view
     * chosen by viewMode. In the item view it then adds the cursor, icons and scroll arrows. The
     * canvas is not repainted here; callers do that.
     */
    private static void drawContents() throws IOException {
        Graphics graphics;

        (graphics = canvas.getBufferGraphics()).setColor(7237235);
        graphics.fillRect(InventoryMenu.panelX, InventoryMenu.panelY + 32, InventoryMenu.panelWidth, InventoryMenu.panelHeight - 32);

        graphics.drawImage(headerImage, InventoryMenu.panelX, InventoryMenu.panelY, 20);

        // Transform 6 is MIDP's Sprite.TRANS_ROT270. The frame drawn sideways is
        // frameImage.getHeight() wide, which is why the right-edge offsets subtract that height.
        graphics.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 6, InventoryMenu.panelX + InventoryMenu.panelWidth - frameImage.getHeight(), InventoryMenu.panelY, 20);

        graphics.drawImage(frameImage, InventoryMenu.panelX, InventoryMenu.panelY + InventoryMenu.panelHeight - frameImage.getHeight(), 20);

        graphics.drawImage(tabBarImage, InventoryMenu.panelX, (InventoryMenu.panelY + 32) - 3, 20);

        if (viewMode == 3) {

            // The grid is walked from the bottom-right cell back to the top-left, so spriteIndex
            // can step backwards through spriteRects from its last entry.
            int slotY = InventoryMenu.panelY + gridOffsetY + 32 + 3 * MapView.tileHeight;

            // Starts at 33, the last entry, which belongs to row 3 column 3.
            short spriteIndex = (short) (spriteRects.length - 3);

            for (byte row = 3; row >= 0; row--) {
                int slotX = InventoryMenu.panelX + InventoryMenu.marginX + 4 * MapView.tileWidth + middleGap;
                for (byte column = 4; column >= 0; column--) {
                    // Every cell gets the empty-frame half of slotImage, the 29x29 region at x 29.
                    // The cursor later uses the region at x 0.
                    MapView.drawImageClipped(graphics, slotImage, 29, 0, 29, 29, InventoryMenu.panelX + InventoryMenu.marginX + column * MapView.tileWidth + (column < 1 ? 0 : column < 4 ? middleGap : rightGap), slotY);

                    // An empty equipment cell shows its placeholder centred in the 29-pixel frame.
                    // For example, entry 4 is 20x27, so it is offset by (29-20)>>1 = 4 and
                    // (29-27)>>1 = 1.
                    if (column > 0 && column < 4 && itemAt(column, row) == null) {
                        int dx = (29 - spriteRects[spriteIndex + 1]) >> 1;
                        int dy = (29 - spriteRects[spriteIndex + 2]) >> 1;
                        MapView.drawImageClipped(graphics, spriteSheet, spriteRects[spriteIndex], 0, spriteRects[spriteIndex + 1], spriteRects[spriteIndex + 2], slotX + dx, slotY + dy);
                    }

                    // The index moves back only on equipment columns, so entries stay in step with
                    // those twelve cells whether or not they are filled.
                    if (column > 0 && column < 4) {
                        spriteIndex = (short) (spriteIndex - 3);
                    }

                    slotX -= MapView.tileWidth;
                }

                slotY -= MapView.tileHeight;
            }

            graphics.drawImage(tabImage, InventoryMenu.panelX + MapView.tileWidth, InventoryMenu.panelY + 32, 20);
            graphics.drawImage(tabImage, InventoryMenu.panelX + InventoryMenu.panelWidth - MapView.tileWidth - tabImage.getWidth(), InventoryMenu.panelY + 32, 20);
        } else if (viewMode == 2) {

            // The stats view lays out label and value pairs in four columns at quarter-panel
            // steps, after the header-image width. Rows are separated by lineHeight+1, and a
            // section heading is preceded by lineHeight+2.
            Inventory inv = MapView.player.data;
            StringBuffer builder = new StringBuffer();
            short top = (short) ((InventoryMenu.panelY + 32) + 3);
            short x1 = (short) (InventoryMenu.panelX + headerImage.getWidth());
            short x2 = (short) (InventoryMenu.panelX + headerImage.getWidth() + panelWidth / 4);
            short x3 = (short) (InventoryMenu.panelX + headerImage.getWidth() + 2 * panelWidth / 4);
            short x4 = (short) (InventoryMenu.panelX + headerImage.getWidth() + 3 * panelWidth / 4);

            TextRenderer.drawText("Attributes", (byte) 1, (byte) 0, InventoryMenu.canvas, x1, top);
            top = (short) (top + (headerLineHeight + 2));
            TextRenderer.drawText("Str", (byte) 0, (byte) 0, InventoryMenu.canvas, x1, top);

            builder.setLength(0);
            builder.append(inv.strength);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x2, top);

            TextRenderer.drawText("Con", (byte) 0, (byte) 0, InventoryMenu.canvas, x3, top);

            builder.setLength(0);
            builder.append(inv.constitution);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x4, top);
            top = (short) (top + (lineHeight + 1));

            TextRenderer.drawText("Dex", (byte) 0, (byte) 0, InventoryMenu.canvas, x1, top);

            builder.setLength(0);
            builder.append(inv.dexterity);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x2, top);

            TextRenderer.drawText("Perc", (byte) 0, (byte) 0, InventoryMenu.canvas, x3, top);

            builder.setLength(0);
            builder.append(inv.perception);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x4, top);
            top = (short) (top + (lineHeight + 1));

            TextRenderer.drawText("Int", (byte) 0, (byte) 0, InventoryMenu.canvas, x1, top);

            builder.setLength(0);
            builder.append(inv.intelligence);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x2, top);

            TextRenderer.drawText("Pre", (byte) 0, (byte) 0, InventoryMenu.canvas, x3, top);

            builder.setLength(0);
            builder.append(inv.presence);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x4, top);
            top = (short) (top + (lineHeight + 2));

            TextRenderer.drawText("Combat-Stats", (byte) 1, (byte) 0, InventoryMenu.canvas, x1, top);
            top = (short) (top + (headerLineHeight + 2));

            TextRenderer.drawText("Attack", (byte) 0, (byte) 0, InventoryMenu.canvas, x1, top);

            builder.setLength(0);
            // Attack is shown as the value from attack((byte) 3) followed by attackBonus in
            // parentheses; Block below does the same with defence and blockBonus.
            builder.append(inv.attack((byte) 3).value).append("(").append(inv.attackBonus).append(")");
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x2, top);

            TextRenderer.drawText("Block", (byte) 0, (byte) 0, InventoryMenu.canvas, x3, top);

            builder.setLength(0);
            builder.append(inv.defence((byte) 3).value).append("(").append(inv.blockBonus).append(")");
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x4, top);
            top = (short) (top + (lineHeight + 1));

            TextRenderer.drawText("Damage", (byte) 0, (byte) 0, InventoryMenu.canvas, x1, top);

            TextRenderer.drawText(inv.attack((byte) 3).describe(), (byte) 0, (byte) 0, InventoryMenu.canvas, x2, top);

            TextRenderer.drawText("Armour", (byte) 0, (byte) 0, InventoryMenu.canvas, x3, top);

            builder.setLength(0);
            builder.append(inv.defence((byte) 3).rating);
            TextRenderer.drawText(builder.toString(), (byte) 0, (byte) 0, InventoryMenu.canvas, x4, top);
        } else if (viewMode == 1) {

            // Quests are drawn one per line with a "- " prefix, starting just below the tab bar.
            // Nothing limits the list to the panel's height.
            short top = (short) (panelY + 32 + 3);

            TextRenderer.drawText("Quests", (byte) 1, (byte) 0, canvas, panelX + headerImage.getWidth(), top);
            top = (short) (top + (headerLineHeight + 2));

            String[] quests = MapView.player.getQuests();

            for (byte i = 0; i < quests.length; i++) {
                TextRenderer.drawText(new StringBuffer("- ").append(quests[i]).toString(), (byte) 0, (byte) 0, canvas, panelX + headerImage.getWidth(), top);
                top = (short) (top + (lineHeight + 2));
            }
        }

        // The cursor is drawn before the icons, so an item icon sits on top of the cursor's
        // highlight frame.
        if (viewMode == 3) {
            MapView.drawImageClipped(canvas.getBufferGraphics(), slotImage, 0, 0, 29, 29, InventoryMenu.panelX + InventoryMenu.marginX + cursorColumn * MapView.tileWidth + (cursorColumn < 1 ? 0 : cursorColumn < 4 ? middleGap : rightGap), InventoryMenu.panelY + gridOffsetY + 32 + cursorRow * MapView.tileHeight);

            // Walks every slot id and places each equipped item in its cell using the inverse of
            // itemAt's table; for example, slot 10 goes to column 1, row 0.
            for (short slot = 0; slot < Counter.slotIds.length; slot++) {
                ActionTarget item;

                if ((item = GameThread.gameState.data.equipped(slot)) != null) {

                    int col = -1;
                    int row = -1;

                    switch (slot) {
                        case 0:
                            col = 2;
                            row = 0;
                            break;
                        case 1:
                            col = 3;
                            row = 0;
                            break;
                        case 3:
                            col = 1;
                            row = 1;
                            break;
                        case 2:
                            col = 2;
                            row = 1;
                            break;
                        case 4:
                            col = 3;
                            row = 1;
                            break;
                        case 6:
                            col = 1;
                            row = 2;
                            break;
                        case 7:
                            col = 2;
                            row = 2;
                            break;
                        case 5:
                            col = 3;
                            row = 2;
                            break;
                        case 11:
                            col = 1;
                            row = 3;
                            break;
                        case 8:
                            col = 2;
                            row = 3;
                            break;
                        case 9:
                            col = 3;
                            row = 3;
                            break;
                        case 10:
                            col = 1;
                            row = 0;
                            break;
                    }

                    drawSlotIcon(MapView.getImage(item.imageKey), col, row);
                }
            }

            // Only rows whose offset index is still inside the list are drawn, so a short list
            // leaves the lower cells of column 4 empty.
            ObjectList usable = GameThread.gameState.data.inventory;

            for (short i = 0; i < 4 && i < usable.size; i++) {
                if (i + useScroll < usable.size) {
                    ActionTarget item = (ActionTarget) usable.get(i + useScroll);
                    drawSlotIcon(MapView.getImage(item.imageKey), 4, i);
                }
            }

            // The null check covers a row that holds no item, so only filled rows get an icon.
            for (short b = 0; b < 4 && b < backpack.size; b++) {
                ActionTarget item = (ActionTarget) backpack.get(b + backpackScroll);
                if (item != null) {
                    drawSlotIcon(MapView.getImage(item.imageKey), 0, b);
                }
            }

            // An up arrow appears while backpackScroll hides items above. A down arrow, the same
            // image turned by transform 3 (Sprite.TRANS_ROT180), appears while items remain below.
            // For example, 7 items with scroll 2 show both.
            if (backpackScroll > 0) {
                canvas.getBufferGraphics().drawImage(arrowImage, panelX + (headerImage.getWidth() + MapView.tileWidth - arrowImage.getWidth()) / 2, panelY + 32 + arrowImage.getHeight(), 20);
            }
            if (backpackScroll + 4 < backpack.size) {
                canvas.getBufferGraphics().drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 3, panelX + (headerImage.getWidth() + MapView.tileWidth - arrowImage.getWidth()) / 2, panelY + headerImage.getHeight() - arrowImage.getHeight() - frameImage.getHeight(), 20);
            }
            // The same pair of arrows for column 4, placed over the right tab area.
            if (useScroll > 0) {
                canvas.getBufferGraphics().drawImage(arrowImage, panelX + (panelWidth - MapView.tileWidth - headerImage.getWidth() / 2 + (MapView.tileWidth - arrowImage.getWidth()) / 2), panelY + 32 + arrowImage.getHeight(), 20);
            }
            if (useScroll + 4 < GameThread.gameState.data.inventory.size) {
                canvas.getBufferGraphics().drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 3, panelX + (panelWidth - MapView.tileWidth - headerImage.getWidth() / 2 + (MapView.tileWidth - arrowImage.getWidth()) / 2), panelY + headerImage.getHeight() - arrowImage.getHeight() - frameImage.getHeight(), 20);
            }
        }
    }

    /**
     * Draws the name of the item under the cursor in a small box 10 pixels above its cell. It does
     * nothing when mouseOnTooltip is false or the cell is empty.
     */
    public static void drawTooltip(boolean mouseOnTooltip) throws Exception {
        if (!mouseOnTooltip) {
            return;
        }
        ActionTarget item = itemAt(cursorColumn, cursorRow);

        if (item != null) {
            int x0 = InventoryMenu.panelX + InventoryMenu.marginX + cursorColumn * MapView.tileWidth + (cursorColumn < 1 ? 0 : cursorColumn < 4 ? middleGap : rightGap);
            int y = InventoryMenu.panelY + InventoryMenu.gridOffsetY + 32 + cursorRow * MapView.tileHeight;
            int y0 = y - 10;
            int w = TextRenderer.textWidth((byte) 0, item.name()) + 2;
            int x = x0;
            // A box that would run past the panel's right edge is pulled left. For example, with
            // panelX 10, panelWidth 200, x0 180 and w 40, 220 > 210 gives x 168, and the box,
            // drawn from x+1, ends at 209.
            if (x0 + w > InventoryMenu.panelX + InventoryMenu.panelWidth) {
                x = (InventoryMenu.panelX + InventoryMenu.panelWidth - w) - 2;
            }

            canvas.getBufferGraphics().setColor(14597672);
            canvas.getBufferGraphics().fillRect(x + 1, y0, w, TextRenderer.fontHeight((byte) 0) + 1);
            TextRenderer.drawText(item.name(), (byte) 0, (byte) 0, canvas, x + 1, y0 + 1);
            canvas.repaint(x, y0, w, TextRenderer.fontHeight((byte) 0) + 1);
        }
    }
}
