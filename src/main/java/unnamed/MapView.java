package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {

    // sizes of the tiles we are drawing
    public static byte tileWidth = 32; // amount of pixels of tile in x
    /**
     * tileWidth and tileHeight can be reassigned, but the half sizes and button sizes below are
     * computed once, when the class loads, from the values at that time.
     */
    public static byte tileHeight = 32; // amount of pixels of tile in y

    // precalculated values for faster use on runtime
    public static final byte halfTileWidth = (byte) (MapView.tileWidth / 2);
    /**
     * 16 with 32 px tiles. It is declared after tileHeight, so the class initializer reads its
     * value.
     */
    public static final byte halfTileHeight = (byte) (MapView.tileHeight / 2);

    // images we are loading because we use them all the time
    private static Image centerImage;
    private static Image typeThreeImage;
    private static Image leftButtonImage;
    private static Image rightButtonImage;

    /**
     * 0 draws the player below the top layer and 1 above it; drawFrame draws him for no other
     * value.
     */
    private static byte scrollPhase = 0;
    /**
     * Boolean fields: true = visible for player, else false = not visible
     */
    private static boolean[][] visibility;
    private static int halfViewCols; // save view reach in cols
    private static int halfViewRows; // save view reach in rows

    // sizes of the button images drawn on the input panel
    private static final byte buttonWidth = (byte) (MapView.tileWidth * 0.8);
    /**
     * 25 x 19 px with 32 px tiles: 25.6 and 19.2 are cut down by the int cast.
     */
    private static final byte buttonHeight = (byte) (MapView.tileHeight * 0.6);

    // image cache holds key id to remember which images have been loaded
    private static ObjectHolder imageCache = new ObjectHolder();

    private static short cachedImageId = -1; // tells which image is cached currently
    /**
     * Holds the most recent whole sheet for cutting frames. The garbage collector may drop it at
     * any time, so it is checked for null before each use.
     */
    private static WeakReference cachedImageRef = new WeakReference(null); // holds bitmap
    // frame indices of the walking animation, one row per direction
    private static final byte[][] walkFrames = {
            {40, 40, 40, 44, 44, 36},
            {43, 43, 43, 47, 47, 39},
            {41, 41, 41, 45, 45, 37},
            {42, 42, 42, 46, 46, 38}
    };
    // frame indices of the player animation while scrolling, one row per direction
    private static final byte[][] scrollFrames = {
            {40, 44, 61, 65, 69, 36},
            {43, 47, 64, 68, 72, 39},
            {41, 45, 62, 66, 70, 37},
            {42, 46, 63, 67, 71, 38}
    };

    private static short viewCols; // for how much columns we draw
    private static short viewRows; // for how much rows we draw

    /**
     * Always viewCols + 2: one margin column on each side.
     */
    private static short bufferCols; // columns stored in our background buffer
    private static short bufferRows; // rows stored in our background buffer

    public static MapData level = null; // The level we are on currently

    public static short currentLevel = 0; // section id of currently loaded level
    public static short currentSubLevel = 0; // sub section id of currently loaded level
    // the cell coordinates of the center tile, which is in the center of our screen
    public static short centerX = 0;
    public static short centerY = 0;

    public static Session player; // the character
    public static ObjectHolder mapCache; // a cache of all loaded levels and their change events

    // we draw only on the game canvas and only using the draw method of it
    private static GameCanvas canvas;

    /**
     * drawnX/drawnY differ from centerX/centerY between a center change and the following
     * shiftBuffer or resetBuffer; drawTile corrects for the difference.
     */
    private static int drawnX; // the cell x the buffer is currently drawn on
    private static int drawnY; // the cell y the buffer is currently drawn on

    private static Image backBuffer; // image with additional row and col on each side
    // contains preloaded tiles

    // pixel offset in the background buffer the map is copied from
    private static short bufferOffsetX;
    private static short bufferOffsetY;

    private static short lookTextX; // position of look text
    private static short exitTextX; // position of exit help text
    private static short hintTextY; // position of look and exit text

    // ----------------------------------------------------------------------------------- METHODS ---
    public static void initialize(final GameCanvas gameCanvas) throws IOException {
        // These fields keep their own references, so clearing the image cache does not unload
        // these four images.
        centerImage = getImage(GameThread.centerImageKey);
        typeThreeImage = getImage(GameThread.modeThreeImageKey);
        leftButtonImage = getImage(GameThread.leftButtonImageKey);
        rightButtonImage = getImage(GameThread.rightButtonImageKey);

        // no level is loaded yet
        currentLevel = -1;
        // -1 differs from any non-negative id, so the first level change event always loads a
        // level.
        currentSubLevel = -1;
        centerX = -1;
        centerY = -1;
        // A fresh cache, so events stored for earlier levels are dropped.
        MapView.mapCache = new ObjectHolder();

        drawnX = 0; // the cell x the buffer is currently drawn on
        drawnY = 0;

        canvas = gameCanvas; // set canvas

        // precalculate offsets to draw the screen properly
        bufferOffsetX = MapView.tileWidth; // from which pixel offset the map is drawn
        // The read offset starts one tile in, so the margin column and row sit at buffer pixel 0.
        bufferOffsetY = MapView.tileHeight;

        // make how much cols we are drawing
        viewCols = (short) (canvas.getWidth() / MapView.tileWidth);
        // Taken from the column count before it is rounded up below; originX relies on this.
        halfViewCols = viewCols / 2; // save view reach in cols

        if (canvas.getWidth() % MapView.tileWidth != 0) {
            // A partly visible column at the right edge is drawn too.
            viewCols++;
        }

        // set how much rows we are drawing
        viewRows = (short) (canvas.getHeight() / MapView.tileHeight);
        halfViewRows = viewRows / 2; // save view reach in rows

        if (canvas.getHeight() % MapView.tileHeight != 0) {
            viewRows++;
        }

        // One extra cell on every side, matching the buffer margin; index 0 is the cell left of or
        // above the screen.
        MapView.visibility = new boolean[viewCols + 2][viewRows + 2];

        // precalculate tiles we have in the background buffer
        bufferCols = (short) (viewCols + 2);
        // Example: a 240 x 320 screen with 32 px tiles shows 8 x 10 cells, so the buffer is 10 x
        // 12 tiles, or 320 x 384 px.
        bufferRows = (short) (viewRows + 2);

        // create buffer where the map is drawn
        backBuffer = Image.createImage(bufferCols * MapView.tileWidth, bufferRows * MapView.tileHeight);

        // set positions of the most used texts
        MapView.lookTextX = (short) ((canvas.getWidth() - TextRenderer.textWidth((byte) 2, "- Look around -")) / 2);
        // The texts are centered horizontally, and the hint line sits one font height above the
        // bottom edge.
        MapView.exitTextX = (short) ((canvas.getWidth() - TextRenderer.textWidth((byte) 2, "0-wait, fire-exit")) / 2);
        MapView.hintTextY = (short) (canvas.getHeight() - TextRenderer.fontHeight((byte) 2));
    }

    /**
     * Loads subimage or full image by given key and stores in the image cache
     *
     * @param imageKey the key to generate key id from
     * @return loaded subimage or full image by given key
     */
    public static Image getImage(ImageKey imageKey) {

        // There are two ways to an image. Keys with an entry in ResourceLoader.holder are frames
        // cut from a sheet file named after fileId; all other keys load a file of their own.
        // Results are cached under a copy of the key, because callers change the frame of their
        // keys later.
        Image image = null;

        // check if the image is already loaded or not
        if ((image = (Image) MapView.imageCache.get(imageKey)) == null) {

            final StringBuffer imageName = new StringBuffer(); // build name of the resource
            final short[] imageData; // hold the data of the subimage

            // try to get data of a subimage from the resource table
            if ((imageData = (short[]) ResourceLoader.holder.get(imageKey)) != null) {

                // if we have image data of a subimage, try to load it from cached image
                Image wholeImage = (Image) MapView.cachedImageRef.get();

                // check if we have the cached image
                if (imageKey.fileId != MapView.cachedImageId || wholeImage == null) {

                    // the cached image is not the needed image or we dont have a cached image
                    wholeImage = MapView.loadImage(imageName.append("/").append(imageKey.fileId).toString());

                    // cache it
                    MapView.cachedImageId = imageKey.fileId;
                    // Only one sheet is kept, and only weakly, so consecutive frames of the same
                    // sheet reuse it without reloading.
                    MapView.cachedImageRef = new WeakReference(wholeImage);
                }

                // holds binary data for descriptions of the images of the loaded tile
                final short sheetColumn = imageData[0];
                final short frameWidth = imageData[1];
                // The entry layout is sheet column, frame width, frame height. A column of -1
                // means the key has no image: null is returned and nothing is cached.
                final short frameHeight = imageData[2];

                // the offset is -1 if there is no image
                if (sheetColumn != -1 && wholeImage != null) {

                    // At most two tries; an OutOfMemoryError clears the image cache before the
                    // next one.
                    byte retries = 0; // save time if we do not have enough memory

                    // as long there is no image object and the maximum amount
                    // of retries of a call of a method is not reached...
                    while (image == null && retries <= 1) {

                        ++retries; // increase current amount of tries

                        try { // get rgb array with the image data

                            // One int per pixel, so a 32 x 48 frame needs 1536 ints.
                            final int[] rgbData = new int[frameWidth * frameHeight];

                            // Cut from the sheet's top row. Columns are tileWidth apart whatever
                            // the frame width, so column 3 starts at x 96.
                            wholeImage.getRGB(rgbData, 0, frameWidth, sheetColumn * MapView.tileWidth, 0, frameWidth, frameHeight);

                            // processAlpha true keeps the transparent pixels of the sheet.
                            image = Image.createRGBImage(rgbData, frameWidth, frameHeight, true);
                            // there was enough memory to create the image; the sheet is released
                            // only now, so a retry after an OutOfMemoryError can still cut from it
                            wholeImage = null;

                        } catch (final OutOfMemoryError error) {
                            // if a out of memory error has been thrown a try to clear the cache
                            MapView.imageCache.clear(); // delete all images in cache
                            image = null; // reset image
                        }
                    }

                    // store the image
                    MapView.imageCache.put(new ImageKey(imageKey), image);
                }

            } else { // no image description, there for a single image

                // build the name of the image
                imageName.setLength(0);
                imageName.append("/");
                imageName.append(imageKey.getFileName());

                // load the whole image and use it
                if ((image = MapView.loadImage(imageName.toString())) != null) {
                    // A failed load returns null and is not cached, so the next call tries again.
                    MapView.imageCache.put(new ImageKey(imageKey), image); // store the image
                }
            }
        }

        // return the transformed or loaded image
        return image;
    }

    /**
     * Create a transformed image.
     *
     * @param image       The source image.
     * @param x           The x coordinate of the region to select from the source image
     * @param y           The y coordinate of the region to select from the source image
     * @param width       The width of the region to select
     * @param height      The height of the region to select
     * @param transformed needed transformation of the image piece
     * @return image with by transform given parameters
     * @see Image#createImage(Image, int, int, int, int, int)
     */
    private static Image createTransformedImage(final Image image, final int x, final int y, final int width, final int height, final int transformed) {

        // Same two-try pattern as loadImage, but only OutOfMemoryError is caught. Null comes back
        // if both tries fail.
        byte retries = 0; // save time if not enough memory
        Image newImg = null;

        // as long there is no image object and the maximum amount
        // of retries of a call of a method is not reached...
        while (newImg == null && retries <= 1) {

            ++retries; // increase current amount of retries

            try {
                // call the method createImage which can produce a out of memory error
                newImg = Image.createImage(image, x, y, width, height, transformed);
            } catch (final OutOfMemoryError error) {
                // if a out of memory error has been thrown a try to clear the cache
                MapView.imageCache.clear(); // delete all images in cache
                newImg = null;
            }
        }

        // return pointer to the created image
        return newImg;
    }

    /**
     * Loads an image from the resources.
     *
     * @param name The filename of the image.
     * @return The loaded image.
     * @see Image#createImage(String)
     */
    public static final Image loadImage(final String name) {

        // Any Throwable, a missing file included, clears the image cache and leads to one more
        // try; after two failures null is returned.
        Image loadedImage = null;
        byte retries = 0; // save time if we run in a out of memory error

        // loop while we do not have a image or the maximum amount of
        // retries is not reached
        while (loadedImage == null && retries <= 1) {

            ++retries; // increase current amount of retries

            try {
                // try to load the image
                loadedImage = Image.createImage(name);
            } catch (final Throwable exception) {
                // image cannot be loaded clear the image cache
                MapView.imageCache.clear(); // delete all images in cache
                loadedImage = null;
            }
        }

        // return the created image
        return loadedImage;
    }

    /**
     * Loads the image file named by the key.
     */
    public static final Image loadImage(final ImageKey key) {
        return MapView.loadImage("/" + key.getFileName());
    }

    /**
     * Use all given map change events to draw the map and scroll it if the center cell has changed.
     *
     * @param events       to draw.
     * @param animateMoves true if the movement events should be animated, false if they are ignored.
     * @throws Exception if something goes wrong.
     */
    public static void applyEvents(final CommandQueue events, final boolean animateMoves) throws Exception {

        // save the last map change event, which has a new map tag
        Command lastLevelChangeEvent = null;

        // Order matters here. First, events that touch single tiles are drawn into the back buffer
        // while moves and nested queues are collected. Then the moves are animated. Then either a
        // new level is loaded or the view scrolls. The nested queues run last, each through a
        // recursive call.
        int scrollDiffX = 0; // how much cols we scrolled on x axis
        int scrollDiffY = 0; // how much rows we scrolled on y axis

        boolean animate = false; // flag which defines if the visibility is recalculated on redraw

        final ObjectList mapChangeEvents = new ObjectList(); // events holding their own event queues
        final ObjectList moveEvents = new ObjectList(); // all events that change position

        // Go through all events
        for (short i = 0; i < events.size; i++) { // run through the selected events queue

            // get the change event to process
            final Command currentEvent = (Command) events.get(i);

            // process event by type
            switch (currentEvent.type) {
                // These types need no drawing here and are skipped.
                case 0:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    continue;

                // Only the last level change event of the queue is kept.
                case 1: {
                    lastLevelChangeEvent = currentEvent;
                    animate = true;
                    break;
                }

                case 2: {
                    // Every position revealed by this event's line is redrawn into the buffer.
                    final ObjectList tilePositions = MapView.level.positionsOf(currentEvent.target);

                    // draw tile with given position
                    for (short k = 0; k < tilePositions.size; k++) {
                        final short[] pos = (short[]) tilePositions.get(k);
                        MapView.drawTile(pos[0], pos[1]);
                    }

                    // flag for redrawing hud
                    animate = true;
                    break;
                }

                case 3:
                case 4: {

                    // only tiles have to be redrawn
                    if (currentEvent.getSubject(MapView.level) instanceof Tile) {
                        final Tile tile = (Tile) currentEvent.getSubject(MapView.level);

                        // draw it with the given position
                        final short[] position = MapView.level.getTilePosition(tile);
                        MapView.drawTile(position[0], position[1]);
                    }
                    break;
                }
                case 5: {
                    // Moves are gathered only when animateMoves is set.
                    if (animateMoves) {
                        moveEvents.add(currentEvent); // save for later movement animation
                    }
                    break;
                }
                case 6: {
                    // redraw the tile of the event position
                    MapView.drawTile(currentEvent.position.column, currentEvent.position.row);
                    break;
                }
                case 7: {
                    mapChangeEvents.add(currentEvent);
                    break;
                }
                // The counter gets its standing frame for the event's direction, then its cell is
                // redrawn; in a replayed log a later event may have taken it off the level.
                case 15: {
                    // set the frame of the counter and redraw its tile
                    currentEvent.getCounter().imageKey.frame = ImageKey.frameFor((byte) 0, currentEvent.direction);
                    final short[] pos = MapView.level.getCounterPosition(currentEvent.getCounter());
                    if (pos != null) {
                        MapView.drawTile(pos[0], pos[1]);
                    }
                    break;
                }
                // Any type not listed aborts the whole queue, while tiles drawn by earlier events
                // stay drawn.
                default: // none given status
                    throw new RuntimeException("Could not interpret ChangeEventType " + currentEvent.type);
            }
        } // end of current change events processing

        // run through all events that have movement with animation
        for (short i = 0; i < moveEvents.size; i++) {

            final Command moveEvent = (Command) moveEvents.get(i);

            // counters in state 1 are not animated
            if (moveEvent.getCounter().state == 1) {
                continue;
            }

            // The bounds are strict: only cells more than one column or row inside the view edge
            // count as on screen. Example: centerX 10 and viewCols 9 put columns 7 to 13 inside,
            // while 6 and 14 already count as outside.
            final boolean targetOffScreen = !(moveEvent.position.column > MapView.centerX - MapView.viewCols / 2 &&
                    moveEvent.position.column < MapView.centerX + MapView.viewCols / 2 &&
                    moveEvent.position.row > MapView.centerY - MapView.viewRows / 2 &&
                    moveEvent.position.row < MapView.centerY + MapView.viewRows / 2);

            // the target lies outside of the view: show the counter at its old position first
            if (targetOffScreen) {
                // Shows the counter on its start cell for 350 ms, then restores the map so
                // animateMove finds it on the target again; this adds 700 ms in total.
                GameThread.sleep(350);
                MapView.level.getTile(moveEvent.position.column, moveEvent.position.row).occupant = null; // remove the counter from the target position
                MapView.level.getTile(moveEvent.fromColumn, moveEvent.fromRow).occupant = moveEvent.getCounter(); // place it on the start position
                MapView.drawTile(moveEvent.fromColumn, moveEvent.fromRow); // draw the tile with the start position
                GameThread.sleep(350);
                MapView.level.getTile(moveEvent.position.column, moveEvent.position.row).occupant = moveEvent.getCounter(); // place the counter back
                MapView.level.getTile(moveEvent.fromColumn, moveEvent.fromRow).occupant = null; // remove it from the start position
            }

            // draw player or npc at the new position
            MapView.animateMove(moveEvent.fromColumn, moveEvent.fromRow, moveEvent.position.column, moveEvent.position.row);
        }

        // if there is an load new level event but we have not the same tag change map
        if (lastLevelChangeEvent != null) {

            // A level loads only when the viewport names a different section or sub section;
            // otherwise the event ends in a scroll to the player.
            if (MapView.currentLevel != MapView.player.getViewport().sectionId ||
                    MapView.currentSubLevel != MapView.player.getViewport().subId) {

                // run through all nested event queues
                for (short i = 0; i < mapChangeEvents.size; i++) {

                    // get the current event and process it
                    final Command currentEvent = (Command) mapChangeEvents.get(i);
                    // Nested queues run on the old level before it is replaced.
                    MapView.applyEvents(currentEvent.getEvents(), currentEvent.animatesMoves());

                    // flag for redraw
                    if (i != mapChangeEvents.size - 1) {
                        MapView.render(false);
                    }

                    // if we have multiple wait commands, we have to sleep between
                    if (mapChangeEvents.size > 1) {
                        GameThread.sleep(200);
                    }
                }

                // build the key for the map cache, this key holds all changes of the level we leave
                final StringBuffer levelKey = new StringBuffer();
                // Key of the level being left, e.g. section 3, sub 1 gives 3.1. The map cache is
                // expected to hold a queue under it.
                levelKey.append(MapView.currentLevel).append(".").append(MapView.currentSubLevel);

                // remove all events of type 5 and 11 from the map cache of the level we leave
                final ObjectList removeList = new ObjectList();
                final CommandQueue oldEvents = (CommandQueue) MapView.mapCache.get(levelKey.toString());

                // Matches are collected first and removed afterwards, so the queue is not changed
                // while it is being walked.
                for (int i = 0; i < oldEvents.size; ++i) {
                    final Command mapChangeCommand = (Command) oldEvents.get(i);
                    // plan to remove these events
                    if (mapChangeCommand.type == 5 || mapChangeCommand.type == 11) {
                        removeList.add(mapChangeCommand);
                    }
                }

                // actually remove the planed events now
                for (int i = 0; i < removeList.size; ++i) {
                    oldEvents.remove(removeList.get(i));
                }

                // clear old npcs info
                final ObjectList npcs = MapView.level.getNpcs();
                for (int i = 0; i < npcs.size; ++i) {
                    ((Npc) npcs.get(i)).target = null;
                }

                // free some memory
                MapView.imageCache.clear();

                // first save current player station, because we will clear the current level data
                final String mapName = MapView.player.getViewport().label();

                // un-reference the old and load a new level
                MapView.level = null;
                // level was set to null just before, so the old level can be collected while this
                // one loads.
                MapView.level = ResourceLoader.loadMap(mapName, MapView.player);

                // redraw the whole background buffer
                MapView.resetBuffer();

                // assign the sub element index and the section id
                MapView.currentLevel = MapView.player.getViewport().sectionId;
                // currentLevel now matches the viewport, so the next level change event for the
                // same place takes the scroll path.
                MapView.currentSubLevel = MapView.player.getViewport().subId;

                // check if we have stored events for the new level
                if (MapView.mapCache.get(mapName) != null) {
                    final CommandQueue loadedEvents = (CommandQueue) MapView.mapCache.get(mapName);
                    // Stored events first change the level data and are then drawn, with moves not
                    // animated.
                    MapView.level.applyEvents(loadedEvents, true);

                    // let this events change the map without animating moves
                    MapView.applyEvents(loadedEvents, false);
                }

                // apply the level change event itself
                final CommandQueue singleEventQueue = new CommandQueue();
                // Wrapped in a one-element queue because level.applyEvents takes a queue.
                singleEventQueue.add(lastLevelChangeEvent);
                MapView.level.applyEvents(singleEventQueue, false);

                // redraw map with the new parameter
                MapView.render(true);
                // After a level load the scroll and nested-queue steps below are skipped.
                return;
            }

            // the player is drawn before the top layer if his tile has an overlay
            if (MapView.level.getTile(MapView.player.getViewport().column, MapView.player.getViewport().row).hasOverlay()) {
                // Scroll phase 0 draws the player below the top layer, so an overlay on his cell
                // covers him.
                MapView.scrollPhase = 0;
            } else {
                MapView.scrollPhase = 1;
            }

            // set animation target points with changes needed for scrolling
            scrollDiffX = MapView.drawnX - MapView.player.getViewport().column;
            // Difference between the drawn center and the player's cell; both zero means no
            // scroll. getDirection only maps -1 and 1 to a direction row.
            scrollDiffY = MapView.drawnY - MapView.player.getViewport().row;
        }

        // if we have no scrolls we can simply go on with the drawing
        if (scrollDiffX == 0 && scrollDiffY == 0) {

            // process each event and use the CommandQueue embedded in it
            for (short i = 0; i < mapChangeEvents.size; i++) {

                // find the wait for event to process
                final Command currentEvent = (Command) mapChangeEvents.get(i);
                MapView.applyEvents(currentEvent.getEvents(), currentEvent.animatesMoves());

                // only redraw if we have another event in the that queue
                if (i != mapChangeEvents.size - 1) {
                    // Every nested queue but the last renders on its own; the last is covered by
                    // the single render below.
                    MapView.render(false); // draw map without any player movement / updates
                }

                // if we have multiple wait for / change event pairs, we have to wait
                if (mapChangeEvents.size > 1) {
                    // The pause applies only when there are several nested queues, so a single one
                    // costs no delay.
                    GameThread.sleep(200);
                }
            }

            // redraw map
            MapView.render(animate);
            return;
        }

        // we have to scroll, so check if the tile the buffer is drawn on has an overlay
        final byte playerScrollPhase = MapView.scrollPhase; // restored after scrolling
        // While scrolling, the overlay check uses the cell the view was drawn on, not the player's
        // cell; the saved phase is restored right after the scroll.
        if (MapView.level.getTile(MapView.drawnX, MapView.drawnY).hasOverlay()) {
            MapView.scrollPhase = 0;
        }

        // scroll to be at the place where the player should go
        MapView.scrollBy(scrollDiffX, scrollDiffY, true);
        MapView.scrollPhase = playerScrollPhase;

        // now we have to run through all nested event queues
        for (short i = 0; i < mapChangeEvents.size; i++) {

            // find the wait for event to process
            final Command currentEvent = (Command) mapChangeEvents.get(i);
            // After a scroll every nested queue renders, the last one included.
            MapView.applyEvents(currentEvent.getEvents(), currentEvent.animatesMoves());

            // redraw map without any player movement / updates
            MapView.render(false);

            // if we have multiple wait / change event pairs, we have to wait
            if (mapChangeEvents.size > 1) {
                GameThread.sleep(200);
            }
        }
    }

    private static int toScreenX(final int cellX) {
        return (cellX - MapView.originX()) * MapView.tileWidth;
    }

    private static int toScreenY(final int cellY) {
        return (cellY - MapView.originY()) * MapView.tileHeight;
    }

    /**
     * Draws counter movements with animation.
     *
     * @param startColumn          for the counter in the columns.
     * @param startRow             for the counter in the rows.
     * @param targetColumn         the target cell x.
     * @param targetRow            the target cell y.
     */
    private static void animateMove(final int startColumn, final int startRow, final int targetColumn,
                                    final int targetRow) {

        // take the moving counter and make sure it is not drawn at the target
        final Counter dummyCounter = MapView.level.getTile(targetColumn, targetRow).occupant;
        // The counter is taken off the target cell so the area redraws below do not paint it
        // there; it is put back after the last frame. The target cell must hold a counter.
        MapView.level.getTile(targetColumn, targetRow).occupant = null;

        // A copy of the key, so changing its frame leaves the counter's own frame alone.
        final ImageKey remapKey = new ImageKey(dummyCounter.imageKey);

        // The diff is start minus target. Moving one column right gives diffX -1, which
        // getDirection maps to walkFrames row 0.
        final int diffX = startColumn - targetColumn; // how much x axis tile we walk
        final int diffY = startRow - targetRow; // how much y axis tile we walk

        // calculate how much we walk each time step (1/5 at the moment)
        final byte changeStepX = (byte) (-1 * diffX * (MapView.tileWidth / 5));
        // Both steps are a fifth of tileWidth, 6 px with 32 px tiles. For one cell to the right
        // the offsets run 6, 12, 18, 24, 30, and the last frame snaps to the full 32.
        final byte changeStepY = (byte) (-1 * diffY * (MapView.tileWidth / 5));

        // direction the counter is looking at during the redraw
        final byte direction = MapView.getDirection(diffX, diffY);

        short moveX = 0; // change factor on x axis
        short moveY = 0; // change factor on y axis

        // loop through all index values to show them as images
        for (int i = 0; i < MapView.walkFrames[direction].length; i++) {

            // save the system time before processing starts
            final long timeBefore = System.currentTimeMillis();

            // redraw the background of both the old and the new position
            MapView.drawArea(Math.min(startColumn, targetColumn), Math.min(startRow, targetRow),
                    2, 2, (byte) 0, false, false, MapView.canvas.getBufferGraphics(),
                    MapView.toScreenX(Math.min(startColumn, targetColumn)),
                    MapView.toScreenY(Math.min(startRow, targetRow)));


            // The 2 x 2 redraw can paint over the player, so he is drawn again every frame.
            MapView.drawPlayer(0, 0);

            if (i == MapView.walkFrames[direction].length - 1) {

                // end of animation - the counter stands on the target
                moveX = (short) (-1 * MapView.tileWidth * diffX);
                moveY = (short) (-1 * MapView.tileHeight * diffY);

            } else {
                // add additional change step
                moveX += changeStepX;
                moveY += changeStepY;
            }

            // change the index of the image and load the new one
            remapKey.frame = MapView.walkFrames[direction][i];
            // Drawn at the start cell's screen position plus the offset accumulated so far.
            MapView.canvas.getBufferGraphics().drawImage(MapView.getImage(remapKey),
                    MapView.toScreenX(startColumn) + moveX,
                    MapView.toScreenY(startRow) + moveY, 20);

            // draw on screen
            MapView.drawHpBar(dummyCounter, MapView.toScreenX(startColumn) + moveX,
                    MapView.toScreenY(startRow) + moveY, MapView.canvas.getBufferGraphics());

            // draw the top layer and the counters of both positions
            MapView.drawArea(Math.min(startColumn, targetColumn), Math.min(startRow, targetRow),
                    2, 2, (byte) 1, false, true, MapView.canvas.getBufferGraphics(),
                    MapView.toScreenX(Math.min(startColumn, targetColumn)),
                    MapView.toScreenY(Math.min(startRow, targetRow)));

            // clear visibility area
            MapView.canvas.getBufferGraphics().setColor(0, 0, 0);

            // Visibility index = map cell - originX + 1, since index 0 is the margin column left
            // of the screen.
            final short visibilityStartX = (short) ((Math.min(startColumn, targetColumn) -
                    MapView.originX()) + 1);

            final short visibilityStartY = (short) ((Math.min(startRow, targetRow) -
                    MapView.originY()) + 1);

            // clear each position in the visibility that is invisible
            for (int acntOffX = 0; acntOffX < 2; ++acntOffX) {
                for (int accntOffY = 0; accntOffY < 2; ++accntOffY) {
                    if (visibilityStartX + acntOffX > 0 &&
                            visibilityStartX + acntOffX < MapView.visibility.length &&
                            visibilityStartY + accntOffY > 0 &&
                            visibilityStartY + accntOffY < MapView.visibility[0].length) {
                        if (!MapView.visibility[visibilityStartX + acntOffX][visibilityStartY + accntOffY]) {
                            MapView.canvas.getBufferGraphics().fillRect(
                                    MapView.toScreenX(Math.min(startColumn, targetColumn) + acntOffX),
                                    MapView.toScreenY(Math.min(startRow, targetRow) + accntOffY),
                                    MapView.tileWidth, MapView.tileHeight);
                        }
                    }
                }
            }

            // animate region on screen
            ((Canvas) MapView.canvas).repaint(
                    MapView.toScreenX(Math.min(startColumn, targetColumn)),
                    MapView.toScreenY(Math.min(startRow, targetRow)), MapView.tileWidth * 2,
                    MapView.tileHeight * 2
            );

            // calculate the time range we need for this action
            final long calcTime = (System.currentTimeMillis() - timeBefore) - 40;

            // wait for the rest of the frame time
            if (i < MapView.walkFrames[direction].length - 1 && calcTime < -10) {
                // Frames aim at 40 ms. The rest is slept only when more than 10 ms remain, and
                // never after the last frame.
                GameThread.sleep(-calcTime);
            }
        }

        // place the counter on the target position again
        MapView.level.getTile(targetColumn, targetRow).occupant = dummyCounter;
    }

    /**
     * Get the first visible column.
     *
     * @return column the screen is drawn from.
     */
    private static int originX() {
        // Leftmost visible column. halfViewCols was taken before viewCols was rounded up, so a 240
        // px wide screen with 32 px tiles gives 3 while viewCols is 8.
        return MapView.centerX - MapView.halfViewCols;
    }

    /**
     * Get the first visible row.
     *
     * @return row the screen is drawn from.
     */
    private static int originY() {
        // Top visible row; halfViewRows is derived the same way as halfViewCols.
        return MapView.centerY - MapView.halfViewRows;
    }

    /**
     * Draws a single tile with all its map parts on the buffer image if it lies inside
     * the buffered area, other wise it does nothing.
     *
     * @param x the tile on the main drawn screen.
     * @param y the tile on the main drawn screen.
     */
    private static void drawTile(final int x, final int y) {

        // Maps a map cell into the ring buffer. offsetX/Y is the cell held in the margin
        // column/row, so cell offsetX + 1 lands at bufferOffsetX, the first visible column.
        int offsetX;
        int offsetY;

        // check if we have to add an offset because there is a difference
        // between the saves place the screen was drawn
        if (MapView.drawnX == MapView.centerX && MapView.drawnY == MapView.centerY) {
            offsetX = MapView.originX() - 1;
            offsetY = MapView.originY() - 1;

        } else {
            // The buffer still holds the view of drawnX/drawnY, so the range is shifted by the
            // cells the center has moved since then. Example: centerX 10, halfViewCols 3 and
            // drawnX 9 give offsetX 7 - 1 - 1 = 5.
            offsetX = MapView.originX() - 1 + (MapView.drawnX - MapView.centerX);
            offsetY = MapView.originY() - 1 + (MapView.drawnY - MapView.centerY);
        }

        // The buffered range is offsetX to offsetX + bufferCols - 1, margins included; cells
        // outside it are not drawn.
        if (x < offsetX || x > offsetX + MapView.bufferCols - 1 ||
                y < offsetY || y > offsetY + MapView.bufferRows - 1) {
            return;
        }

        // draw by using tile's tileMaps
        final int tileDrawLeftX = ((x - offsetX - 1) * MapView.tileWidth + MapView.bufferOffsetX) %
                MapView.backBuffer.getWidth();

        // The modulo wraps positions past the buffer's right or bottom edge back to the start of
        // the ring.
        final int tileDrawTopY = ((y - offsetY - 1) * MapView.tileHeight + MapView.bufferOffsetY) %
                MapView.backBuffer.getHeight();

        // draw the background of the map
        MapView.drawArea(x, y, 1, 1, (byte) 0, false, false, MapView.backBuffer.getGraphics(),
                tileDrawLeftX, tileDrawTopY);

        // now draw the top level, use the memory buffer where the map is drawn currently
        MapView.drawArea(x, y, 1, 1, (byte) 1, false, false, MapView.backBuffer.getGraphics(), tileDrawLeftX,
                tileDrawTopY);

    }

    /**
     * Redraws the column and row that scrolled into the background buffer after the center
     * moved by one cell.
     */
    private static void shiftBuffer() {

        // Runs after a scroll has moved bufferOffsetX/Y by one tile. The buffer still holds the
        // layout drawn for drawnX/drawnY, so only the column and row that entered the margin are
        // redrawn, into the slots the view just left. Each axis is handled only for a difference
        // of exactly -1 or 1 cell.
        final byte diffCenterX = (byte) (MapView.drawnX - MapView.centerX);
        final byte diffCenterY = (byte) (MapView.drawnY - MapView.centerY);

        // check if the column or row has been updated
        if (diffCenterX == 0 && diffCenterY == 0) {
            return;
        }

        // draw next step to the background buffer
        final Graphics bufferG = MapView.backBuffer.getGraphics();

        // variable for the absolute coordinates before drawing
        int destX = 0;
        int destY;
        int sourceX;
        int sourceY;

        // set correct x of the draw start point, depending on the view we have
        if (diffCenterX == -1) {
            // drawnX is below centerX, so the center moved right and the new margin column lies
            // just past the last visible one.
            destX = MapView.originX() + MapView.viewCols;
        } else if (diffCenterX == 1) {
            // The center moved left, so the new margin column lies just left of the first visible
            // one.
            destX = MapView.originX() - 1;
        }

        int rows;
        int oldArrayOffsetX;
        if (diffCenterX != 0) {
            // Buffer y of the top margin row; the column is drawn from there downwards and wraps
            // at the bottom edge.
            sourceY = MapView.bufferOffsetY - MapView.tileHeight;
            if (sourceY < 0) {
                sourceY += MapView.backBuffer.getHeight();
            }
            oldArrayOffsetX = 0;

            if (diffCenterX == -1) {
                // Minus two tiles is the same slot as the one right after the visible columns,
                // because the ring is viewCols + 2 tiles wide. With viewCols 8 and 32 px tiles,
                // offset 96 minus 64 gives 32, the same as (96 + 256) mod 320.
                oldArrayOffsetX = MapView.bufferOffsetX - 2 * MapView.tileWidth;

                if (oldArrayOffsetX < 0) {
                    oldArrayOffsetX += MapView.backBuffer.getWidth();
                }
            } else if (diffCenterX == 1) {

                // One tile left of the read offset is the left margin slot.
                oldArrayOffsetX = MapView.bufferOffsetX - MapView.tileWidth;

                if (oldArrayOffsetX < 0) {
                    oldArrayOffsetX += MapView.backBuffer.getWidth();
                }
            }

            // draw to a new y offset
            destY = MapView.originY() - 1;

            // rows that fit below the source offset
            rows = (MapView.backBuffer.getHeight() - sourceY) / MapView.tileHeight;

            // First the rows that fit between sourceY and the buffer's bottom edge. Example:
            // buffer 288 px high, sourceY 224, 32 px tiles gives 2 rows here, and the other
            // viewRows + 2 - 2 rows go to y 0.
            MapView.drawArea(destX, destY, 1, rows, (byte) 0, true, false, bufferG, oldArrayOffsetX, sourceY);

            // draw the remaining rows wrapped around to the top of the buffered image
            if (sourceY != 0) {
                // Skipped when sourceY is 0, since the first call then already covered the whole
                // height.
                MapView.drawArea(destX, destY + rows, 1, MapView.bufferRows - rows, (byte) 0, true, true,
                        bufferG, oldArrayOffsetX, 0);
            }
        }

        // set correct start y offset
        destY = 0;
        if (diffCenterY == 1) {
            // drawnY is above centerY, so the center moved up and the new margin row lies just
            // above the first visible row.
            destY = MapView.originY() - 1;
        } else if (diffCenterY == -1) {
            // The center moved down, so the new margin row lies just below the last visible row.
            destY = MapView.originY() + MapView.viewRows;
        }

        int newColArrayOffsetY;
        int cols;

        if (diffCenterY != 0) {
            // The row starts at the left margin slot and wraps at the right edge, just like the
            // column above.
            sourceX = MapView.bufferOffsetX - MapView.tileWidth;

            if (sourceX < 0) {
                sourceX += MapView.backBuffer.getWidth();
            }
            newColArrayOffsetY = 0;

            if (diffCenterY == 1) {
                newColArrayOffsetY = MapView.bufferOffsetY - MapView.tileHeight;
                if (newColArrayOffsetY < 0) {
                    newColArrayOffsetY += MapView.backBuffer.getHeight();
                }

            } else if (diffCenterY == -1) {
                // As with columns, minus two tiles is the slot right after the visible rows.
                newColArrayOffsetY = MapView.bufferOffsetY - 2 * MapView.tileHeight;
                if (newColArrayOffsetY < 0) {
                    newColArrayOffsetY += MapView.backBuffer.getHeight();
                }
            }

            // draw the row
            destX = MapView.originX() - 1;

            // columns that fit right of the source offset
            cols = (MapView.backBuffer.getWidth() - sourceX) / MapView.tileWidth;

            MapView.drawArea(destX, destY, cols, 1, (byte) 0, true, true, bufferG, sourceX, newColArrayOffsetY);

            if (sourceX != 0) {
                MapView.drawArea(destX + cols, destY, MapView.bufferCols - cols,
                        1, (byte) 0, true, true, bufferG, 0, newColArrayOffsetY);
            }
        }

        // set new center
        MapView.drawnX = MapView.centerX;
        // From here on the buffer matches the center, and drawTile maps cells without the
        // drawn/center correction.
        MapView.drawnY = MapView.centerY;
    }

    /**
     * Draws a group of tiles on the given graphics device.
     *
     * @param tileOriginX      tile for the start drawing
     * @param tileOriginY      tile for the start drawing
     * @param tilesWide        amount of the tiles on the current device in the row direction
     * @param tilesHigh        amount of the tiles on the current device in the column direction
     * @param drawLevel        level that should be drawn (0 = background / bottom, 1 = top)
     * @param backgroundFilled clear the area with black before drawing
     * @param drawCounters   also draw the counters standing in the area (only with drawLevel 1)
     * @param graphics         the screen / background buffer image
     * @param destX            the target x on the image or screen we draw in
     * @param destY            the target y on the screen or image we draw to
     */
    private static void drawArea(final int tileOriginX, final int tileOriginY, final int tilesWide, final int tilesHigh,
                                 final byte drawLevel, final boolean backgroundFilled,
                                 final boolean drawCounters, final Graphics graphics, final int destX, final int destY) {

        // drawLevel 0 draws the background parts and items, and 1 the top parts. With
        // drawCounters, counters on overlay cells are drawn under the top parts and all others
        // over them.
        if (drawLevel == -1) {
            throw new RuntimeException("Cannot draw with drawLevel -1 any more!");
        }

        if (MapView.level == null) {
            return;
        }

        // check if we have to clear the background
        if (backgroundFilled) {
            graphics.setColor(0);
            graphics.fillRect(destX, destY, tilesWide * MapView.tileWidth, tilesHigh * MapView.tileHeight);
        }

        // draw the counters that stand below the top layer
        if (drawCounters && drawLevel == 1) {
            MapView.drawLayerArea(tileOriginX, tileOriginY, tilesWide, tilesHigh, (byte) 0, graphics,
                    destX, destY);
        }

        Image partImage;
        MapPart[] mapParts;
        Tile tile = null;

        // in each (or use selected) column the given amount of tiles are drawn
        for (int currCol = tileOriginX; currCol < tileOriginX + tilesWide; currCol++) { // draw columns of tiles

            // in each column we draw the given amount of rows to fill the screen
            for (int currRow = tileOriginY; currRow < tileOriginY + tilesHigh; currRow++) { // draw rows of tiles

                // find out if there is a group of map images
                if ((tile = MapView.level.getTile(currCol, currRow)) != null) {

                    mapParts = tile.parts; // find out the tiles which are stored at the position

                    // draw each tile using the image and bounding box
                    for (int currentPart = 0; currentPart < mapParts.length; currentPart++) { // draw all value bitmap parts

                        // A part's level can change with its animation frame, so the check uses
                        // the entry for the current frame.
                        final int imageIndex = mapParts[currentPart].map.currentState; // index of the current frame

                        // check if that part lies on the correct level - if not the next should be checked
                        if (mapParts[currentPart].layers[imageIndex] != drawLevel) {
                            continue; // check next part
                        }

                        partImage = MapView.getImage(mapParts[currentPart].map.imageKeys[imageIndex]);

                        // prevent division through zero and draw single image if bounding is not used
                        if (mapParts[currentPart].partX == 0 && mapParts[currentPart].partY == 0) {
                            // draw whole image on the right position (x axis and y axis)
                            MapView.drawImageClipped(graphics, partImage, 0, 0, MapView.tileWidth, MapView.tileHeight,
                                    destX + (currCol - tileOriginX) * MapView.tileWidth,
                                    destY + (currRow - tileOriginY) * MapView.tileHeight);

                        } else {
                            // draw an image with a bounding box
                            final int amountOfColumns = (int) Math.ceil((double) partImage.getWidth() / MapView.tileWidth);
                            // Cells in the image, rounded up: a 96 px wide image has 3 columns, so
                            // sheetColumn 4 selects x 32.
                            final int amountOfRows = (int) Math.ceil((double) partImage.getHeight() / MapView.tileHeight);

                            // calculate the offset in the image
                            final int offsetX = mapParts[currentPart].partX % amountOfColumns * MapView.tileWidth;
                            // The modulo keeps an index past the image inside it.
                            final int offsetY = mapParts[currentPart].partY % amountOfRows * MapView.tileHeight;

                            // draw the subtile of the image
                            MapView.drawImageClipped(graphics, partImage, offsetX, offsetY,
                                    MapView.tileWidth, MapView.tileHeight,
                                    destX + (currCol - tileOriginX) * MapView.tileWidth,
                                    destY + (currRow - tileOriginY) * MapView.tileHeight);
                        }
                    } // end of go through all map parts

                    if (drawLevel == 0) {
                        // get the items and draw them at the given tile
                        final ObjectList items = tile.getItems();

                        // go through the items and draw it on level 0
                        for (short index = 0; index < items.size; index++) {

                            final ActionTarget item = (ActionTarget) items.get(index);

                            // load the image
                            partImage = MapView.getImage(item.imageKey);

                            // and draw it on the back layer
                            final int tileLeftX = destX + (currCol - tileOriginX) * MapView.tileWidth;
                            final int tileTopY = destY + (currRow - tileOriginY) * MapView.tileHeight;

                            // determine where to move the objects to
                            int objectDiffX = 4;
                            // Base offset +4/+3. The switch gives four spots: 0 gives -4/-3, 1
                            // keeps +4/+3, 2 gives +4/-3 and 3 gives -4/+3. Adding the cell
                            // position spreads items of neighbouring cells differently.
                            int objectDiffY = 3;

                            // spread several items of a tile in different directions
                            switch ((index + currCol + currRow) & 3) {
                                // offsets the object left
                                case 0:
                                    // Falls through into case 2, so case 0 moves left and up.
                                    objectDiffX = -4;
                                    // offsets the object up
                                case 2:
                                    objectDiffY = -3;
                                    break;

                                case 3: // offsets the object left
                                    objectDiffX = -4;
                            }

                            // get boundaries of the tile we draw on
                            final byte[] boundaries = tile.getBounds();

                            // center the image inside the boundaries
                            objectDiffX = objectDiffX + (boundaries[0] + (boundaries[2] - partImage.getWidth()) / 2);
                            // The bounds are x, y, width and height inside the tile, and the image
                            // is centered in them. Example: bounds 4, 8, 24, 16 and a 16 x 8 image
                            // give 8 and 12 before the spread offset.
                            objectDiffY = objectDiffY + (boundaries[1] + (boundaries[3] - partImage.getHeight()) / 2);

                            // halve negative offsets
                            if (objectDiffX < 0) {
                                // The arithmetic shift rounds toward minus infinity, so -5 becomes
                                // -3.
                                objectDiffX >>= 1;
                            }

                            if (objectDiffY < 0) {
                                objectDiffY >>= 1;
                            }

                            // draw the image at the position
                            graphics.drawImage(partImage, tileLeftX + objectDiffX,
                                    tileTopY + objectDiffY, 20);
                        }
                    }
                }
            } // end of row run through
        } // end of column run through

        // draw the counters that stand above the top layer
        if (drawCounters && drawLevel == 1) {
            MapView.drawLayerArea(tileOriginX, tileOriginY, tilesWide, tilesHigh, (byte) 1, graphics, destX, destY);
        }
    }

    /**
     * Redraws the whole background buffer around the current center.
     */
    public static void resetBuffer() {

        // reset the variables
        MapView.bufferOffsetX = MapView.tileWidth; // from which pixel offset the map is drawn
        // With the offsets back at one tile, buffer pixel 0 holds the margin cell originX - 1 /
        // originY - 1 and the ring does not wrap.
        MapView.bufferOffsetY = MapView.tileHeight;

        // draw all buffered tiles
        MapView.drawArea(
                MapView.originX() - 1, MapView.originY() - 1, MapView.bufferCols, MapView.bufferRows,
                (byte) 0, true, false, MapView.backBuffer.getGraphics(), 0, 0
        );

        // Marks the buffer as matching the current center, so drawTile needs no correction.
        MapView.drawnX = MapView.centerX;
        MapView.drawnY = MapView.centerY;
    }

    /**
     * Draw the actual Buffer area onto the given canvas / graphics device.
     *
     * @param animate flag if the visibility should be recalculated first
     * @throws IOException
     * @see javax.microedition.lcdui.Canvas#repaint()
     * @see javax.microedition.lcdui.Canvas#serviceRepaints()
     */
    public static void render(final boolean animate) throws IOException {

        // Visibility is recomputed only when asked; a plain redraw reuses the last result.
        if (animate) {
            MapView.updateVisibility();
        }

        // serviceRepaints returns only after the pending paint has run, so the frame is on screen
        // when render returns.
        MapView.drawFrame(0, 0, MapView.canvas.getWidth(), // draw into the whole window
                MapView.canvas.getHeight(), (short) 0, (short) 0, true
        );

        // repaint screen immediately
        ((Canvas) MapView.canvas).repaint();

        // repaint snapshot of screen content, to process the render commands
        ((Canvas) MapView.canvas).serviceRepaints();
    }

    /**
     * Draws the content of the background buffer to a screen area. The method takes care of wrapping
     * the buffer area around if we have a scroll in a direction.
     */
    private static void drawBufferWrapped() {
        // we use the backBuffer, copy the stored tiles to the screen without scrolling it

        final int width = MapView.viewCols * MapView.tileWidth;
        // The back buffer is a ring of bufferCols by bufferRows tiles, and bufferOffsetX/Y is the
        // buffer pixel shown at the screen's top left. When the view runs past the buffer's right
        // or bottom edge, the overrun is read from the left or top edge instead. That gives up to
        // four copies: the corner, the bottom strip, the main part and the right strip.
        final int height = MapView.viewRows * MapView.tileHeight;

        // get buffer dimensions
        final int bufferWidth = MapView.backBuffer.getWidth();
        final int bufferHeight = MapView.backBuffer.getHeight();

        // check if we have to wrap the image corners around
        if (MapView.bufferOffsetX + width > bufferWidth &&
                MapView.bufferOffsetY + height > bufferHeight) {

            int destX = 0;
            int destY = 0;

            // Overrun past both edges. Example with 32 px tiles and viewCols 8: bufferWidth is 320
            // and width is 256, so an offset of 96 reaches 352, and 32 px come from the buffer's
            // left edge.
            final int wrapWidth = (MapView.bufferOffsetX + width) % bufferWidth;
            final int wrapHeight = (MapView.bufferOffsetY + height) % bufferHeight;

            // The corner lands where the main copy ends; copyWidth is what fits right of the
            // offset, 320 - 96 = 224 in the example above.
            int copyWidth = bufferWidth - MapView.bufferOffsetX;
            int copyHeight = bufferHeight - MapView.bufferOffsetY;

            // top left corner of the buffer goes to the bottom right of the screen
            MapView.drawImageClipped(MapView.canvas.getBufferGraphics(), MapView.backBuffer,
                    0, 0, wrapWidth, wrapHeight, destX + copyWidth,
                    destY + copyHeight);
        }

        // check for wrapping on the y axis
        if (MapView.bufferOffsetY + height > bufferHeight) {

            final int sourceX = MapView.bufferOffsetX;
            final int sourceY = 0;
            final int copyWidth = bufferWidth - MapView.bufferOffsetX;
            // The rows read from the top of the buffer go on screen just below the point where the
            // buffer's bottom edge was reached.
            final int copyHeight = (MapView.bufferOffsetY + height) % bufferHeight;
            final int destX = 0;
            final int destY = bufferHeight - MapView.bufferOffsetY;

            // top of the buffer goes to the bottom of the screen
            MapView.drawImageClipped(MapView.canvas.getBufferGraphics(), MapView.backBuffer,
                    sourceX, sourceY, copyWidth, copyHeight, destX, destY);

        }

        // copy buffer - the part that is not wrapped
        final int sourceX = MapView.bufferOffsetX;
        final int sourceY = MapView.bufferOffsetY;
        // Clamped so the main copy stops at the buffer edge; with no wrap it is the full view
        // width or height.
        final int copyWidth = Math.min(bufferWidth - MapView.bufferOffsetX, width);
        final int copyHeight = Math.min(bufferHeight - MapView.bufferOffsetY, height);

        MapView.drawImageClipped(MapView.canvas.getBufferGraphics(), MapView.backBuffer, sourceX, sourceY,
                copyWidth, copyHeight, 0, 0);

        // check for wrapping on the x axis
        if (MapView.bufferOffsetX + width > bufferWidth) {

            final int wrapSourceX = 0;
            final int wrapSourceY = MapView.bufferOffsetY;
            final int wrapWidth = (MapView.bufferOffsetX + width) % bufferWidth;
            final int wrapHeight = bufferHeight - MapView.bufferOffsetY;
            // The left strip of the buffer continues right where the main copy stopped, at screen
            // x 224 with the numbers above.
            final int destX = bufferWidth - MapView.bufferOffsetX;
            final int destY = 0;

            // left of the buffer goes to the right of the screen
            MapView.drawImageClipped(MapView.canvas.getBufferGraphics(), MapView.backBuffer,
                    wrapSourceX, wrapSourceY, wrapWidth, wrapHeight, destX, destY);

        }
    }

    /**
     * Draws a complete frame of the map, the player, the fog and the hud.
     *
     * @param paintOffX        x of the clip area
     * @param paintOffY        y of the clip area
     * @param canvasWidth      width of the clip area
     * @param canvasHeight     height of the clip area
     * @param scrollDirectionX the pixels the screen has been scrolled on the x axis in this step
     * @param scrollDirectionY the pixels the screen has been scrolled on the y axis in this step
     * @param drawPlayer       true draws the player at his cell, false draws him shifted by the scroll
     * @throws IOException
     */
    private static void drawFrame(final int paintOffX, final int paintOffY, final int canvasWidth,
                                  final int canvasHeight, final short scrollDirectionX, final short scrollDirectionY,
                                  final boolean drawPlayer) throws IOException {

        // check correctness
        if (MapView.level == null) {
            // Nothing is drawn before a level is loaded.
            return;
        }

        // use the canvas graphics and set the requested clip
        MapView.canvas.getBufferGraphics().setClip(paintOffX, paintOffY, canvasWidth, canvasHeight);

        // copy the background buffer to the screen
        MapView.drawBufferWrapped();

        // scrollRight is one tile against the scroll direction, so scrollRight + scrollDirectionX
        // is the signed pixel distance still left in this scroll. With 32 px tiles and 6 px steps,
        // a step of +6 gives -26, and the final +32 gives 0, the resting place.
        int scrollRight = 0;
        int scrollUp = 0;

        if (scrollDirectionX < 0) {
            scrollRight = MapView.tileWidth;
        } else if (scrollDirectionX > 0) {
            scrollRight = (byte) -MapView.tileWidth;
        }

        if (scrollDirectionY < 0) {
            scrollUp = MapView.tileHeight;
        } else if (scrollDirectionY > 0) {
            scrollUp = (byte) -MapView.tileHeight;
        }

        // in scroll phase 0 the player is drawn below the top layer
        if (MapView.scrollPhase == 0) {

            if (drawPlayer) {
                MapView.drawPlayer(0, 0);
            } else {
                // Shifted by the same remaining distance as the top layer, so the player moves
                // with the map.
                MapView.drawPlayer(-scrollRight - scrollDirectionX, -scrollUp - scrollDirectionY);
            }
        }

        // The top layer and the counters start at the margin cell one tile up and left of the
        // screen, shifted by the remaining scroll distance.
        MapView.drawArea(MapView.originX() - 1, MapView.originY() - 1, MapView.bufferCols, MapView.bufferRows,
                (byte) 1, false, true, MapView.canvas.getBufferGraphics(), -MapView.tileWidth - (scrollRight + scrollDirectionX),
                -MapView.tileHeight - (scrollUp + scrollDirectionY)
        );

        // in scroll phase 1 the player is drawn above the top layer
        if (MapView.scrollPhase == 1) {
            MapView.drawPlayer(0, 0);
        }

        // draw black tiles
        MapView.canvas.getBufferGraphics().setColor(0);
        // Fog from the visibility grid is drawn unless the level is dark (lightMode 1) and the
        // player has no light; in that case only a fixed window around the center stays open.
        if (MapView.level.lightMode != 1 || MapView.player.data.hasLight()) {

            boolean clear = false;
            byte startClearRow = -1;
            byte amountClearRows = 0;

            // fill the invisible tiles column by column
            for (byte tileX = 0; tileX < MapView.visibility.length; tileX++) {
                // Invisible cells of a column are merged into runs so each run costs one fillRect.
                // A run is flushed when a visible cell follows it or when the column ends.
                for (byte tileY = 0; tileY < MapView.visibility[tileX].length; tileY++) {

                    // check if the tile is visible
                    if (!MapView.visibility[tileX][tileY]) {
                        ++amountClearRows;

                        // check if we are at the start
                        if (startClearRow == -1) {
                            startClearRow = tileY;
                        }

                    } else if (amountClearRows > 0) { // check need for fill

                        // fill the amount of rows
                        clear = true;
                    }

                    // check if we are at the end line
                    if (tileY == MapView.visibility[tileX].length - 1 || clear) {
                        // Visibility index 0 is the margin cell left of or above the screen, hence
                        // tileX - 1 and startClearRow - 1. At a column end with no open run the
                        // height is 0 and nothing is filled.
                        MapView.canvas.getBufferGraphics().fillRect(
                                (tileX - 1) * MapView.tileWidth - (scrollRight + scrollDirectionX),
                                (startClearRow - 1) * MapView.tileHeight - (scrollUp + scrollDirectionY),
                                MapView.tileWidth, amountClearRows * MapView.tileHeight
                        );

                        // reset clear mode
                        amountClearRows = 0;
                        clear = false;
                        startClearRow = -1;
                        MapView.canvas.getBufferGraphics().setColor(0);
                    }
                }
            }
        } else { // dark level without light: only the area around the center stays visible

            // Four black bands above, below, left and right of the center cell leave an open
            // window around it.
            MapView.canvas.getBufferGraphics().fillRect(-MapView.tileWidth, -MapView.tileHeight,
                    (MapView.viewCols + 1) * MapView.tileWidth, MapView.halfViewRows * MapView.tileHeight +
                            MapView.halfTileHeight);

            MapView.canvas.getBufferGraphics().fillRect(-MapView.tileWidth, (MapView.viewRows / 2 + 1) *
                            MapView.tileHeight + MapView.halfTileHeight, MapView.bufferCols * MapView.tileWidth,
                    (MapView.viewRows / 2 - 1) * MapView.tileHeight);

            MapView.canvas.getBufferGraphics().fillRect(-MapView.tileWidth, MapView.halfViewRows * MapView.tileHeight - MapView.halfTileHeight,
                    MapView.halfViewCols * MapView.tileWidth + MapView.halfTileWidth, 2 * MapView.tileHeight);

            MapView.canvas.getBufferGraphics().fillRect((MapView.halfViewCols + 1) * MapView.tileHeight + MapView.halfTileWidth,
                    MapView.halfViewRows * MapView.tileHeight - MapView.halfTileHeight, MapView.halfViewRows * MapView.tileWidth, 2 * MapView.tileHeight);
        }

        // draw the image of the current input mode
        MapView.drawHud();

        // draw the overlay image while the player's overlay count is positive
        if (MapView.player.data.getOverlayCount() > 0) {
            // Drawn over the map, the fog and the mode image, and under the texts and buttons that
            // follow.
            MapView.canvas.getBufferGraphics().drawImage(MapView.getImage(GameThread.overlayImageKey), 0, 0, 20);
        }

        // check if we need to draw the looking help text
        if (GameThread.inputState == 2) {
            TextRenderer.drawText(
                    "- Look around -", (byte) 2, (byte) 0, MapView.canvas,
                    MapView.lookTextX, 2);
            TextRenderer.drawText(
                    "0-wait, fire-exit", (byte) 2, (byte) 0, MapView.canvas,
                    MapView.exitTextX, MapView.hintTextY);
        } else { // draw buttons otherwise

            MapView.canvas.getBufferGraphics().setColor(0x00dcdcdc);
            // The soft-key buttons sit in the bottom corners, buttonWidth by buttonHeight each,
            // and each icon is centered by halving the free space.
            MapView.canvas.getBufferGraphics().fillRoundRect(
                    0, MapView.canvas.getHeight() - MapView.buttonHeight, MapView.buttonWidth, MapView.buttonHeight, 5, 5
            );
            MapView.canvas.getBufferGraphics().drawImage(
                    MapView.leftButtonImage, (MapView.buttonWidth - MapView.leftButtonImage.getWidth()) >> 1,
                    MapView.canvas.getHeight() - MapView.buttonHeight + ((MapView.buttonHeight -
                            MapView.leftButtonImage.getHeight()) >> 1), 20
            );

            MapView.canvas.getBufferGraphics().fillRoundRect(
                    MapView.canvas.getWidth() - MapView.buttonWidth, MapView.canvas.getHeight() - MapView.buttonHeight,
                    MapView.buttonWidth, MapView.buttonHeight, 5, 5
            );
            MapView.canvas.getBufferGraphics().drawImage(
                    MapView.rightButtonImage, MapView.canvas.getWidth() - MapView.buttonWidth +
                            ((MapView.buttonWidth - MapView.rightButtonImage.getWidth()) >> 1),
                    MapView.canvas.getHeight() - MapView.buttonHeight + ((MapView.buttonHeight -
                            MapView.rightButtonImage.getHeight()) >> 1), 20
            );
        }

        // restore the graphics clip to use the whole screen again for drawing
        MapView.canvas.getBufferGraphics().setClip(0, 0, MapView.canvas.getWidth(), MapView.canvas.getHeight());
    }

    /**
     * Draw player.
     */
    private static void drawPlayer(final int offsetX, final int offsetY) {

        // The offsets move the player, e.g. by the remaining scroll distance passed from
        // drawFrame. A 48 px high image lands 16 px below the tile top, a 32 px one at the tile
        // top.
        final Image playerImage = MapView.getImage(MapView.player.data.imageKey);

        // draw the image at the player's cell, aligned to the bottom of the tile
        MapView.canvas.getBufferGraphics().drawImage(playerImage, offsetX + MapView.toScreenX(MapView.player.getViewport().column),
                offsetY + MapView.toScreenY(MapView.player.getViewport().row) +
                        playerImage.getHeight() - MapView.tileHeight, 20);


        // draw on screen
        MapView.drawHpBar(MapView.player.data, offsetX + MapView.toScreenX(MapView.player.getViewport().column),
                offsetY + MapView.toScreenY(MapView.player.getViewport().row), MapView.canvas.getBufferGraphics());
    }

    /**
     * Draws the image of the current input mode in the center of the screen.
     */
    private static void drawHud() {

        // Mode images exist for inputState 1, 3, 4, 5 and 6; any other state draws nothing here.
        // Mode 5 needs GameThread.selectedItem.
        Image mapCurrentImage = null;

        // check if we are in a mode with drawn active position
        switch (GameThread.inputState) {
            case 1:
                mapCurrentImage = MapView.leftButtonImage;
                break;
            case 3:
                mapCurrentImage = MapView.typeThreeImage;
                break;
            case 4:
                mapCurrentImage = MapView.getImage(GameThread.modeFourImageKey);
                break;
            case 5:
                mapCurrentImage = MapView.getImage(GameThread.selectedItem.imageKey);
                break;
            case 6:
                mapCurrentImage = MapView.getImage(GameThread.modeSixImageKey);
                break;
        }

        if (mapCurrentImage != null) {

            // draw the center frame, except in mode 6 with a selection
            if (GameThread.inputState != 6 || GameThread.selectedIndex == -1) {
                // halfViewCols tiles from the left is the center cell's screen position, the cell
                // originX puts at the view center.
                MapView.canvas.getBufferGraphics().drawImage(MapView.centerImage, MapView.halfViewCols *
                        MapView.tileWidth, MapView.halfViewRows * MapView.tileHeight, 20);
            }

            // The mode image is centered in the cell, so a 20 px wide image gets 6 px on each side
            // with 32 px tiles.
            final int imageLeftX = (MapView.halfViewCols * MapView.tileWidth) +
                    ((MapView.tileWidth - mapCurrentImage.getWidth()) / 2);
            final int imageTopY = (MapView.halfViewRows * MapView.tileHeight) +
                    ((MapView.tileHeight - mapCurrentImage.getHeight()) / 2);

            MapView.canvas.getBufferGraphics().drawImage(mapCurrentImage, imageLeftX, imageTopY, 20);
        }
    }

    /**
     * Draws the counters standing in the given area, except the player. Layer 0 draws the counters
     * on tiles with an overlay, layer 1 all others.
     *
     * @param tileOriginX      for the drawing of the layers.
     * @param tileOriginY      for the drawing of the layers.
     * @param tilesWide        for the drawing of the layers.
     * @param tilesHigh        for the drawing of the layers.
     * @param layer            the number of the layer.
     * @param graphics         element which should be drawn.
     * @param graphicOriginX   x where the area is drawn to.
     * @param graphicOriginY   y where the area is drawn to.
     */
    private static void drawLayerArea(final int tileOriginX, final int tileOriginY, final int tilesWide, final int tilesHigh,
                                      final byte layer, final Graphics graphics,
                                      final int graphicOriginX, final int graphicOriginY) {

        if (MapView.level == null) {
            return;
        }

        int inLayer;
        Tile tile;

        for (int currCol = tileOriginX; currCol < tileOriginX + tilesWide; currCol++) { // draw columns of tiles

            for (int currRow = tileOriginY; currRow < tileOriginY + tilesHigh; currRow++) { // draw rows of tiles

                // inLayer becomes 1 when the occupant belongs to the requested layer: layer 0 takes
                // cells with an overlay, layer 1 all others.
                inLayer = 0;
                tile = MapView.level.getTile(currCol, currRow);

                if (tile != null) {
                    // check if the counter of the tile belongs to this layer
                    if (tile.hasOverlay()) {
                        if (layer == 0) {
                            inLayer = 1;
                        }
                    } else {
                        if (layer == 1) {
                            inLayer = 1;
                        }
                    }

                    // The player is left out here; drawPlayer draws him separately.
                    if (tile.occupant != null && tile.occupant != MapView.player.data &&
                            inLayer != 0) {
                        // draw the image of the counter
                        graphics.drawImage(
                                MapView.getImage(tile.occupant.imageKey),
                                graphicOriginX + (currCol - tileOriginX) * MapView.tileWidth,
                                graphicOriginY + (currRow - tileOriginY) * MapView.tileHeight,
                                20
                        );

                        // draw on screen
                        MapView.drawHpBar(tile.occupant, graphicOriginX + (currCol - tileOriginX) * MapView.tileWidth,
                                graphicOriginY + (currRow - tileOriginY) * MapView.tileHeight,
                                graphics);
                    }
                }
            }
        }
    }

    /**
     * Paints the vertical bar of the given counter.
     *
     * @param counter the counter which bar should be drawn.
     * @param x       the pixel of the counter image.
     * @param y       the pixel of the counter image.
     * @param g       graphics object th draw with.
     */
    private static void drawHpBar(final Counter counter, final int x, final int y, final Graphics g) {

        g.setColor(counter.barColor);
        // A 2 px wide bar at 85 % of the tile width (x + 27 with 32 px tiles), rising barHeight
        // pixels from the tile's bottom edge.
        g.fillRect((int) (x + MapView.tileWidth * 0.85), y + MapView.tileHeight - counter.barHeight, 2, counter.barHeight);
    }


    /**
     * Show the speech of the player or npc and pause for a small time.
     *
     * @param speech  to show.
     * @param fromX   draw the player on the origin tile.
     * @param fromY   draw the player on the origin tile.
     * @param targetX for the target tile.
     * @param targetY for the target tile.
     * @throws IOException
     */
    public static void showSpeech(final String speech, final int fromX, final int fromY, final int targetX, final int targetY) throws IOException {

        // The from cell must hold a counter. The speaker is turned toward the target and drawn;
        // after 350 ms it gets its standing frame back and the whole view is rendered.
        final Graphics g = MapView.canvas.getBufferGraphics();
        final int fromScreenX = MapView.toScreenX(fromX);
        final int fromScreenY = MapView.toScreenY(fromY);
        final int targetScreenX = MapView.toScreenX(targetX);
        final int targetScreenY = MapView.toScreenY(targetY);

        // use the correct image index to draw the speaker facing the target
        final int newDirection;

        // check on which side of the speaker the target is
        if (fromScreenX - targetScreenX < 0) {
            // A horizontal difference wins over a vertical one, and equal cells count as target
            // above (0).
            newDirection = 2;
            // target on the right
        } else if (fromScreenX - targetScreenX > 0) {
            newDirection = 6;
            // target on the left
        } else if (fromScreenY - targetScreenY < 0) {
            // target below
            newDirection = 4;
        } else {
            // target above
            newDirection = 0;
        }

        // turn the speaker to the target
        final Counter speaker = MapView.level.getTile(fromX, fromY).occupant; // can be npc or player
        speaker.direction = (byte) newDirection;

        speaker.imageKey.frame = ImageKey.frameFor((byte) 3, (byte) newDirection);
        final Counter targetCounter = MapView.level.getTile(targetX, targetY).occupant;

        MapView.drawArea(fromX, fromY, 1, 1, (byte) 0, false, true, g, fromScreenX, fromScreenY);
        MapView.drawArea(fromX, fromY, 1, 1, (byte) 1, false, true, g, fromScreenX, fromScreenY);

        if (speaker == MapView.player.data) {
            MapView.drawPlayer(0, 0);
            // The top layer is drawn again over the player so overlays still cover him.
            MapView.drawArea(fromX, fromY, 1, 1, (byte) 1, false, true, g, fromScreenX, fromScreenY);
        }

        // the target below the speaker has to be redrawn over it
        if (newDirection == 4) {
            if (targetCounter == MapView.player.data) {
                MapView.drawPlayer(0, 0);
            } else {
                MapView.drawArea(targetX, targetY, 1, 1, (byte) 1, false, true, g, targetScreenX, targetScreenY);
            }
        }

        // draw the counter speech
        if (speech.length() < 3) {
            // Under 3 characters the text goes into a bubble over the target cell; longer text is
            // drawn plainly at the speaker's cell.
            g.drawImage(MapView.getImage(GameThread.bubbleImageKey), targetScreenX, targetScreenY, 20);

            TextRenderer.drawText(
                    speech, (byte) 1, (byte) 0, MapView.canvas,
                    targetScreenX + (MapView.tileWidth - TextRenderer.textWidth((byte) 1, speech)) / 2,
                    targetScreenY + MapView.tileHeight / 4
            );
        } else { // longer text, just plain text
            TextRenderer.drawText(
                    speech, (byte) 2, (byte) 0, MapView.canvas,
                    fromScreenX, fromScreenY + MapView.tileHeight / 4
            );
        }

        // repaint screen immediately
        ((Canvas) MapView.canvas).repaint();

        // snapshot screen content
        ((Canvas) MapView.canvas).serviceRepaints();

        GameThread.sleep(350);

        // reset the frame of the speaker
        if (MapView.level.getTile(fromX, fromY).occupant == null) {
            // An empty speaker cell at this point is treated as the player having spoken.
            MapView.player.data.imageKey.frame = ImageKey.frameFor((byte) 0, (byte) newDirection);
        } else {
            MapView.level.getTile(fromX, fromY).occupant.imageKey.frame = ImageKey.frameFor((byte) 0, (byte) newDirection);
        }
        MapView.render(false);
    }

    /**
     * Animates a dotted path from one cell to another and restores the background behind it.
     *
     * @param fromX   draw the path starting from the tile coordinates (x axis).
     * @param fromY   draw the path starting from the tile coordinates (y axis).
     * @param targetX draw the path to the tile coordinates (x axis).
     * @param targetY draw the path to the tile coordinates (y axis).
     */
    public static void drawPath(final int fromX, final int fromY, final int targetX, final int targetY) {

        // calculate screen position for the drawing
        final int fromScreenX = MapView.toScreenX(fromX);
        // Draws a moving dash along the line between the two cell centers and restores the saved
        // background behind each step, so no trace is left.
        final int fromScreenY = MapView.toScreenY(fromY);
        final int targetScreenX = MapView.toScreenX(targetX);
        final int targetScreenY = MapView.toScreenY(targetY);
        final Graphics canvasGraphics = MapView.canvas.getBufferGraphics();

        int pathX;
        int pathY;
        int pathWidth;
        int pathHeight;
        short[] paths;

        // calculate the points between the centers of both tiles
        paths = MapView.computePath((short) (fromScreenX + MapView.halfTileWidth), (short) (fromScreenY +
                        MapView.halfTileHeight), (short) (targetScreenX + MapView.halfTileWidth),
                (short) (targetScreenY + MapView.halfTileHeight), (byte) 4);

        // calculate the area covered by the whole path
        pathX = Math.min(paths[0], paths[paths.length - 2]);
        pathY = Math.min(paths[1], paths[paths.length - 1]);

        // calculate the bounding box of the path
        pathWidth = Math.abs(paths[0] - paths[paths.length - 2]) + 1;
        pathHeight = Math.abs(paths[1] - paths[paths.length - 1]) + 1;

        // keep the area inside of the screen
        if ((pathX + pathWidth) > MapView.canvas.getWidth()) {
            // The saved area is cut off at the screen's right and bottom edges.
            pathWidth = MapView.canvas.getWidth() - pathX;
        }

        if ((pathY + pathHeight) > MapView.canvas.getHeight()) {
            pathHeight = MapView.canvas.getHeight() - pathY;
        }

        // save the background of the area
        final Image pathStorage = MapView.createTransformedImage(MapView.canvas.offscreenImage, pathX, pathY, pathWidth, pathHeight, 0);

        // walk through the paths
        for (int i = 10; i < paths.length - 1; i += 2) {

            // calculate bounding box of the segment
            final int segmentX = Math.min(paths[i - 10], paths[i]);
            // Each dash spans five stored points, from array point i - 10 to point i, about 20 px
            // of line with gap 4. The tail is drawn in the first color and the last gap in white.
            final int segmentY = Math.min(paths[i + 1 - 10], paths[i + 1]);

            final int segmentWidth = Math.abs(paths[i - 10] - paths[i]) + 1;
            final int segmentHeight = Math.abs(paths[i + 1 -
                    10] - paths[i + 1]) + 1;

            // skip segments touching the top or left border
            if (segmentX <= 0 || segmentY <= 0) {
                continue;
            }

            // draw the tail and the head of the segment
            canvasGraphics.setColor(0x6a4418);
            canvasGraphics.drawLine(paths[i - 10], paths[i + 1 - 10], paths[i - 2], paths[i + 1 -
                    2]);
            canvasGraphics.setColor(0xffffff);
            canvasGraphics.drawLine(paths[i - 2], paths[i + 1 - 2], paths[i], paths[i + 1]);

            // repaint screen
            ((Canvas) MapView.canvas).repaint(segmentX, segmentY, segmentWidth, segmentHeight);

            // The clip limits the restore below to this dash's box, so the rest of the saved image
            // leaves the screen untouched.
            canvasGraphics.setClip(segmentX, segmentY, segmentWidth, segmentHeight);
            // wait for a small piece of time
            GameThread.sleep(5);

            // restore the background of the segment
            canvasGraphics.drawImage(pathStorage, pathX, pathY, 20);
            ((Canvas) MapView.canvas).repaint(segmentX, segmentY, segmentWidth, segmentHeight);
        }

        // reset the clip to the full screen
        canvasGraphics.setClip(0, 0, MapView.canvas.getWidth(), MapView.canvas.getHeight());
    }

    /**
     * Draws a path and a speech bubble on the position where the tip should be in.
     *
     * @param tipItem the tip to show as speech.
     * @param fromX   draw the path and the speech bubble starting from the tile coordinates (x axis).
     * @param fromY   draw the path and the speech bubble starting from the tile coordinates (y axis).
     * @param targetX draw the path and the speech bubble to the tile coordinates (x axis).
     * @param targetY draw the path and the speech bubble to the tile coordinates (y axis).
     * @throws IOException
     * @see unnamed.MapView#drawPath(int, int, int, int)
     */
    public static void showTextAt(final String tipItem, final int fromX, final int fromY, final int targetX, final int targetY) throws IOException {

        // calculate tile coordinates to screen coordinates
        final int toScreenX = MapView.toScreenX(targetX);
        // Unlike showSpeech, this does not render the map afterwards, so the text stays until the
        // next render.
        final int toScreenY = MapView.toScreenY(targetY);

        final Graphics g = MapView.canvas.getBufferGraphics();

        // connect the start and the end point with a path
        MapView.drawPath(fromX, fromY, targetX, targetY);

        if (tipItem.length() < 3) {
            g.drawImage(MapView.getImage(GameThread.bubbleImageKey), toScreenX, toScreenY, 20);

            // very small bubble
            TextRenderer.drawText(
                    tipItem, (byte) 1, (byte) 0, MapView.canvas,
                    toScreenX + (MapView.tileWidth - TextRenderer.textWidth((byte) 1, tipItem)) / 2,
                    toScreenY + MapView.tileHeight / 4);

        } else {
            // some plain text
            TextRenderer.drawText(
                    tipItem, (byte) 2, (byte) 0, MapView.canvas,
                    toScreenX, toScreenY + MapView.tileHeight / 4);
        }

        // repaint screen immediately
        ((Canvas) MapView.canvas).repaint();

        // snapshot screen content
        ((Canvas) MapView.canvas).serviceRepaints();

        // make sure we wait all the time we need to read the text
        GameThread.sleep(350);
    }

    /**
     * Change the pointer that represents the player who is currently on the map.
     *
     * @param player new player position pointer
     */
    public static void setPlayer(final Session player) {
        MapView.player = player;
        // update data from current player position
        MapView.currentLevel = player.getViewport().sectionId;
        MapView.currentSubLevel = player.getViewport().subId;
        // Since the center is set here, a later setCenter to the same cell returns at once without
        // redrawing the buffer; this method draws nothing.
        MapView.centerX = player.getViewport().column;
        MapView.centerY = player.getViewport().row;
    }

    /**
     * Show level info dialog.
     *
     * @param title     of the dialog, also used as label of each entry's text.
     * @param levelInfo to view.
     * @throws Exception
     */
    public static void showLevelInfo(final String title, final SlotList levelInfo) throws Exception {

        final SlotList.LevelInfo[] levelInfos = levelInfo.getSlots();
        final StringTable dialogData = new StringTable(title);
        final StringBuffer infoText = new StringBuffer();

        for (int i = 0; i < levelInfos.length; i++) {

            // separate the entries
            if (i > 0 && i < levelInfos.length) {
                // The separator goes only between entries; an entry with empty level and text
                // still adds one.
                infoText.append(" <br> <br> ");
            }

            // check if there is a level
            if (levelInfos[i].getLine().length() > 0) {
                infoText.append("Lev: ");
                infoText.append(levelInfos[i].getLine());
            }

            // check if there is a text
            if (levelInfos[i].getText().length() > 0) {
                // The dialog title also labels each entry's text.
                infoText.append(" <br> " + title + ": ");
                infoText.append(levelInfos[i].getText());
            }
        }

        // put the text together as a whole row and show it
        dialogData.addRow(new String[]{"", infoText.toString()});
        TextDialog.show(MapView.canvas, dialogData);
    }

    /**
     * Show a text dialog.
     *
     * @param response to show.
     * @param title    of the dialog.
     * @throws Exception
     */
    public static void showDialog(final String response, final String title) throws Exception {

        final StringTable dialogData = new StringTable(title);
        dialogData.addRow(new String[]{"", response});

        TextDialog.show(MapView.canvas, dialogData);

        // re-render screen
        ((Canvas) MapView.canvas).repaint();
    }

    /**
     * Get the animation row for the given diff values.
     *
     * @param dirX direction signal for the x axis.
     * @param dirY direction signal for the y axis.
     * @return the row of the animation tables.
     */
    private static byte getDirection(final int dirX, final int dirY) {

        // Row of walkFrames/scrollFrames for a one-cell difference given as start minus target: x
        // -1 gives 0, x 1 gives 1, y 1 gives 2 and y -1 gives 3. x is checked first, and any other
        // pair, 0/0 included, gives row 0.
        byte direction = 0;

        if (dirX == -1) {
            direction = 0;

        } else if (dirX == 1) {
            direction = 1;

        } else if (dirY == 1) {
            direction = 2;
        } else if (dirY == -1) {
            direction = 3;
        }
        return direction;
    }

    /**
     * Scroll in the correct direction, so the player is drawn at the correct position.
     *
     * @param diffX   the coordinate on how much we scroll on the x axis
     * @param diffY   the coordinate on how much we scroll on the y axis
     * @param animate flag if the player is animated and drawn at his cell
     */
    public static void scrollBy(final int diffX, final int diffY, final boolean animate) throws IOException {

        // used to save the old player position and the buffer position
        short directionX = 0;
        short directionY = 0;
        // Five steps of a fifth of a tile (6 px with 32 px tiles) move 30 px. The last of the six
        // frames sets the exact full-tile offset from the saved start values, so the buffer offset
        // always ends a whole tile further.
        int amount = MapView.tileWidth / 5;

        // set the amount of movement to do in the correct direction
        final int scrollX = -1 * diffX * amount;
        final int scrollY = -1 * diffY * amount;
        final short bufferScrollX = MapView.bufferOffsetX;
        final short bufferScrollY = MapView.bufferOffsetY;

        // Visibility is computed once, for the player's cell, before the first frame.
        MapView.updateVisibility();

        // get direction how we scroll
        final byte direction = MapView.getDirection(diffX, diffY);
        // The first scroll frame is set before the loop; each following frame is set after the
        // previous one has been shown.
        MapView.player.data.imageKey.frame = MapView.scrollFrames[direction][0];

        // run through the movement steps
        for (byte step = 0; step < MapView.scrollFrames[direction].length; step++) {

            // save the system time before processing starts
            final long timeBefore = System.currentTimeMillis();

            // create scroll
            if (step == MapView.scrollFrames[direction].length - 1) {
                // end of animation - scrolled by a whole tile
                MapView.bufferOffsetX = (short) (bufferScrollX + MapView.tileWidth * diffX * -1);
                MapView.bufferOffsetY = (short) (bufferScrollY + MapView.tileHeight * diffY * -1);

                directionX = (short) (-1 * MapView.tileWidth * diffX);
                directionY = (short) (-1 * MapView.tileHeight * diffY);
            } else {

                MapView.bufferOffsetX += scrollX;
                MapView.bufferOffsetY += scrollY;

                directionX += scrollX;
                directionY += scrollY;
            }

            // wrap the offsets around the buffer
            if (MapView.bufferOffsetX < 0) {
                // Keeps the read offset inside the ring after each step.
                MapView.bufferOffsetX += MapView.backBuffer.getWidth();
            }
            if (MapView.bufferOffsetX > MapView.backBuffer.getWidth()) {
                MapView.bufferOffsetX -= MapView.backBuffer.getWidth();
            }

            if (MapView.bufferOffsetY < 0) {
                MapView.bufferOffsetY += MapView.backBuffer.getHeight();
            }
            if (MapView.bufferOffsetY > MapView.backBuffer.getHeight()) {
                MapView.bufferOffsetY -= MapView.backBuffer.getHeight();
            }

            // animate true draws the player at his cell; false shifts him along with the map.
            MapView.drawFrame(0, 0, MapView.canvas.getWidth(), MapView.canvas.getHeight(),
                    directionX, directionY, animate);

            // repaint screen immediately
            ((Canvas) MapView.canvas).repaint();
            // then snapshot screen content
            ((Canvas) MapView.canvas).serviceRepaints();

            // set the next frame of the player
            if (animate && step + 1 < MapView.scrollFrames[direction].length) {
                // Loading here puts the next frame into the image cache before the next draw.
                MapView.player.data.imageKey.frame = MapView.scrollFrames[direction][step + 1];

                // load the image
                MapView.getImage(MapView.player.data.imageKey);
            }

            // calculate the time range we need for this action
            final long calcTime = (System.currentTimeMillis() - timeBefore) - 50;

            // wait for the rest of the frame time
            if (step < MapView.scrollFrames[direction].length - 1 && calcTime < -5) {
                // Frames aim at 50 ms. The rest is slept only when more than 5 ms remain, and
                // never after the last frame.
                GameThread.sleep(-calcTime);
            }
        }

        // shift the background buffer by one tile
        MapView.shiftBuffer();
    }

    /**
     * Draws the scrolling credits and the logo.
     *
     * @param adventureInfo the game information.
     * @throws IOException
     */
    public static void showCredits(final Adventure adventureInfo) throws IOException {

        // free memory
        MapView.imageCache.clear();

        // prepare the text lines as images
        final Image[] textImages = new Image[adventureInfo.getRoomCount()];
        // One line per room name. Each line starts 25 px below the previous one, or 50 px for a
        // name starting with '+', which is then stripped. The first line sits at 25 and keeps a
        // leading '+'. Example: A, +B, C give 25, 75, 100. Names must be non-empty, and there must
        // be at least one.
        final int[] yPositions = new int[adventureInfo.getRoomCount()];

        String data;
        for (short i = 0; i < adventureInfo.getRoomCount(); i++) {
            data = adventureInfo.getRoomName(i);

            // a leading '+' adds more space before the line
            if (data.substring(0, 1).equals("+") && i > 0) {
                if (i - 1 >= 0) {
                    yPositions[i] = yPositions[i - 1] + 50;
                } else {
                    yPositions[i] = 50;
                }

                data = data.substring(1);
            } else {
                if (i - 1 >= 0) {
                    yPositions[i] = yPositions[i - 1] + 25;
                } else {
                    yPositions[i] = 25;
                }
            }

            // create the image to draw the text on
            textImages[i] = Image.createImage(TextRenderer.textWidth((byte) 2, data),
                    TextRenderer.fontHeight((byte) 2) + 2
            );

            // fill the image black
            final Graphics textGraphics = textImages[i].getGraphics();
            // Mutable images start out white, so each text image is filled black first.
            textGraphics.setColor(0, 0, 0);
            textGraphics.fillRect(0, 0, textImages[i].getWidth(), textImages[i].getHeight());

            TextRenderer.drawText(data, (byte) 2, (byte) 0, textImages[i], 0, 0);
        }

        int controlPosition = 0;
        int stop = 0;
        // The scroll runs 1 px per frame until it reaches the last line's y plus a screen height.
        final int end = yPositions[yPositions.length - 1] + MapView.canvas.getHeight();
        int rollY;

        // scroll until the last line has passed
        while (stop < end) {
            final long startTime = System.currentTimeMillis();

            // draw all lines that have started to roll in
            for (int i = 0; i <= controlPosition; i++) {

                rollY = (MapView.canvas.getHeight() - stop) + yPositions[i];

                // the last line stops at a third of the screen
                if (i == textImages.length - 1 && rollY < MapView.canvas.getHeight() / 3) {
                    // The last line stops at a third of the screen height while the others move
                    // on.
                    rollY = MapView.canvas.getHeight() / 3;
                }

                MapView.canvas.getBufferGraphics().drawImage(textImages[i], 0, rollY, 20);
            }

            // update screen buffer
            ((Canvas) MapView.canvas).repaint();
            ++stop; // increase position on y axis

            // check if we have to add another line
            if (controlPosition < textImages.length - 1 && stop >= yPositions[controlPosition]) {
                // A line joins the drawn set once stop reaches its y, so lines start to show in
                // order.
                ++controlPosition;
            }

            final long sleepTime = (System.currentTimeMillis() - startTime) - 30;

            // wait for the rest of the frame time
            if (sleepTime < -5) {
                // Frames aim at 30 ms; the rest is slept when more than 5 ms remain.
                GameThread.sleep(-sleepTime);
            }
        }

        // let it stay for some time
        GameThread.sleep(500);

        final Image logoImage = MapView.loadImage("/" + GameThread.logoImageKey.getFileName());
        final String copyright = "(c) 2006 by J. Sample";

        // The logo goes just under the resting last line: a third of the height plus one font
        // height and 5 px.
        MapView.canvas.getBufferGraphics().drawImage(logoImage, (MapView.canvas.getWidth() - logoImage.getWidth()) >> 1,
                MapView.canvas.getHeight() / 3 + TextRenderer.fontHeight((byte) 2) + 5, 20
        );

        TextRenderer.drawText(
                copyright, (byte) 2, (byte) 0, MapView.canvas,
                (MapView.canvas.getWidth() - TextRenderer.textWidth((byte) 2, copyright)) / 2,
                MapView.canvas.getHeight() - TextRenderer.fontHeight((byte) 2)
        );

        // update screen buffer
        ((Canvas) MapView.canvas).repaint();
        // The final screen stays for 7.5 seconds.
        GameThread.sleep(7500);

        // clear the screen when we are done
        MapView.canvas.getBufferGraphics().setColor(0, 0, 0);
        MapView.canvas.getBufferGraphics().fillRect(0, 0, MapView.canvas.getWidth(), MapView.canvas.getHeight());

        // update screen buffer
        ((Canvas) MapView.canvas).repaint();
    }

    /**
     * Change the center position of the map to the given column and row.
     *
     * @param column the column which should be the center of the screen
     * @param row    the row which should be the center of the screen
     * @throws IOException
     */
    public static void setCenter(final short column, final short row) throws IOException {

        // check if the new center is at a different place
        if (MapView.centerX == column && MapView.centerY == row) {
            return;
        }

        // store the new center
        MapView.centerX = column;
        MapView.centerY = row;

        // A full buffer redraw rather than the one-cell shiftBuffer, so a center of any distance
        // works.
        MapView.resetBuffer();
        MapView.render(true);
    }

    /**
     * Draws part of an image.
     *
     * @param graphics To draw on
     * @param image    The image to draw
     * @param sourceX  The x coordinate of the region to select from the source image
     * @param sourceY  The y coordinate of the region to select from the source image
     * @param width    The width of the region to select
     * @param height   The height of the region to select
     * @param destX    the X coordinate in the destination surface to place the region of the source image
     * @param destY    the Y coordinate in the destination surface to place the region of the source image
     */
    public static void drawImageClipped(final Graphics graphics, final Image image, final int sourceX, final int sourceY,
                                        final int width, final int height, final int destX, final int destY) {
        // save the grapic states
        final int clipx = graphics.getClipX();
        // setClip replaces the caller's clip rather than narrowing it, so the region is drawn even
        // outside that clip; the saved clip is restored afterwards.
        final int clipy = graphics.getClipY();
        final int clipwidth = graphics.getClipWidth();
        final int clipheight = graphics.getClipHeight();

        // use the given source coordinates and draw only one piece to the screen
        // at the given position
        graphics.setClip(destX, destY, width, height);
        // Shifts the whole image so the source point lands on destX/destY, and the clip keeps only
        // the requested region. Anchor 20 is TOP | LEFT.
        graphics.drawImage(image, destX - sourceX, destY - sourceY, 20);

        // set the clip back to the restored state, now it will look as before
        graphics.setClip(clipx, clipy, clipwidth, clipheight);
    }

    /**
     * Computes every gap-th point of the line between two pixel positions that lies on the screen.
     *
     * @param startX start position (pixel coordinates)
     * @param startY start position (pixel coordinates)
     * @param endX   end position (pixel coordinates)
     * @param endY   end position (pixel coordinates)
     * @param gap    only every gap-th point of the line is stored
     * @return array of points as x, y pairs
     */
    private static short[] computePath(short startX, short startY, short endX, short endY, final byte gap) {

        // end points clamped to the screen, used for the size of the buffer
        int x0 = startX;
        // Clamped copies of the end points, used only to size the array. The walk below uses the
        // unclamped points and skips those off screen.
        int y0 = startY;
        int x1 = endX;
        int y1 = endY;

        if (x0 < 0) {
            x0 = 0;
        } else if (x0 > MapView.canvas.getWidth()) {
            x0 = MapView.canvas.getWidth();
        }

        if (y0 < 0) {
            y0 = 0;
        } else if (y0 > MapView.canvas.getHeight()) {
            y0 = MapView.canvas.getHeight();
        }

        if (x1 < 0) {
            x1 = 0;
        } else if (x1 > MapView.canvas.getWidth()) {
            x1 = MapView.canvas.getWidth();
        }

        if (y1 < 0) {
            y1 = 0;
        } else if (y1 > MapView.canvas.getHeight()) {
            y1 = MapView.canvas.getHeight();
        }

        int dx, dy, e, stepX, stepY;
        // Example: from (10, 10) to (110, 50) the distance is 100, so with gap 4 the array holds
        // 202 / 4 + 2 = 52 shorts, room for 26 points. gap must not be 0.
        int distance = Math.max(Math.abs(x0 - x1), Math.abs(y0 - y1));

        // calculate the buffer size needed to store the path
        short path[] = new short[(((distance + 1) * 2) / gap) + 2];

        short index = 0;
        dy = endY - startY;
        dx = endX - startX;
        if (dy < 0) {
            dy = -dy;
            stepY = -1;
        } else {
            stepY = 1;
        }
        if (dx < 0) {
            dx = -dx;
            stepX = -1;
        } else {
            stepX = 1;
        }
        final int doubleDy = dy << 1;
        final int doubleDx = dx << 1;

        /* store the start point */
        if (startX > 0 && startX < MapView.canvas.getWidth() && startY > 0 && startY < MapView.canvas.getHeight()) {
            // The start point is kept whenever it lies strictly inside the screen.
            path[0] = startX;
            path[1] = startY;
            index = 2;
        }

        short line = 1;

        // Bresenham line: step one pixel along the longer axis and move on the shorter axis
        // whenever the error term is non-negative.
        if (doubleDx > doubleDy) {
            e = doubleDy - (doubleDx >> 1);
            // Ends exactly at endX, because x moves by one on each step.
            while (startX != endX) {
                if (e >= 0) {
                    startY += stepY;
                    e -= doubleDx;
                }
                startX += stepX;
                e += doubleDy;

                /* only certain points are part of the path */
                if (line % gap == 0 && startX >= 0 && startX <= MapView.canvas.getWidth() && startY >= 0 && startY <= MapView.canvas.getHeight()) {
                    // Only every gap-th pixel is kept. Points on the screen edge count here,
                    // unlike the start point.
                    path[index++] = startX;
                    path[index++] = startY;
                }
                /* increase the position on the line to get the correct step */
                ++line;
            }
            // Array entries not filled stay 0.
            return path;
        }

        e = doubleDx - (doubleDy >> 1);
        while (startY != endY) {
            if (e >= 0) {
                startX += stepX;
                e -= doubleDy;
            }
            startY += stepY;
            e += doubleDx;
            /* only certain points are part of the path */
            if (line % gap == 0 && startX >= 0 && startX <= MapView.canvas.getWidth() && startY >= 0 && startY <= MapView.canvas.getHeight()) {
                path[index++] = startX;
                path[index++] = startY;
            }
            /* increase the position on the line to get the correct step */
            ++line;
        }
        return path;
    }

    /**
     * Clear all canvas and image resources.
     */
    public static void clear() {
        // Drops the references, so initialize must run again before any drawing. The image cache
        // object is emptied rather than replaced, so getImage can still be called.
        MapView.centerImage = null;
        MapView.typeThreeImage = null;
        MapView.leftButtonImage = null;
        MapView.rightButtonImage = null;

        MapView.visibility = null;

        MapView.imageCache.clear();

        MapView.level = null;

        MapView.player = null;
        MapView.mapCache = null;

        MapView.canvas = null;

        MapView.backBuffer = null;
    }

    /**
     * Update the visibility of the tiles for the map drawing.
     */
    private static void updateVisibility() {
        // Fills visibility for the view plus its one-cell margin; index x maps to map column
        // originX - 1 + x. A cell is visible when it is within one cell of the player, or within
        // reach with no obstacle line crossing the ray between the pixel centers. Cells outside
        // the map are marked visible, so no fog is drawn there.
        final short currentLevelWidth = MapView.level.width;
        final short currentLevelHeight = MapView.level.height;

        final short debugX = MapView.player.getViewport().column;
        final short debugY = MapView.player.getViewport().row;

        /* calculate sight distance, limited on dark levels */
        int reach = 32;
        // Reach in cells: 32 on normal levels; on dark levels (lightMode 1), 6 with light and 1
        // without.
        if (MapView.level.lightMode == 1) {
            if (MapView.player.data.hasLight()) {
                reach = 6;
            } else {
                reach = 1;
            }
        }
        int realX;
        int realY;
        int sight;

        // pixel center of the player's tile
        int playerX = (debugX * MapView.tileWidth) + MapView.halfTileWidth;
        int playerY = (debugY * MapView.tileHeight) + MapView.halfTileHeight;

        boolean visible;
        final ObjectList cacheList = new ObjectList();

        // pixel bounds of the area that is tested
        final int startX = Math.min(MapView.centerX - MapView.halfViewCols, debugX) * MapView.tileWidth;
        // Pixel box of the view and the player's cell. Obstacles lying wholly to one side of it
        // are left out of the ray tests.
        final int startY = Math.min(MapView.centerY - MapView.halfViewRows, debugY) * MapView.tileHeight;
        final int endX = Math.max((MapView.visibility.length - 1) + MapView.centerX - MapView.halfViewCols, debugX) * MapView.tileWidth;
        final int endY = Math.max((MapView.visibility[0].length - 1) + MapView.centerY - MapView.halfViewRows, debugY) * MapView.tileHeight;

        // collect the obstacle lines that may lie inside of the area
        final ObjectList obstacles = MapView.level.obstacles;
        // Obstacle entries are pixel line segments: x1, y1, x2, y2.
        short[] data;

        for (int i = obstacles.size - 1; i >= 0; --i) {

            // get the end points of the line
            data = (short[]) obstacles.get(i);

            if ((data[0] < startX && data[2] < startX) || (data[0] > endX && data[2] > endX)) {
                // line is horizontally outside of the searched area
                continue;
            }

            if ((data[1] < startY && data[3] < startY) || (data[1] > endY && data[3] > endY)) {
                continue; // line is vertically outside of the searched area
            }

            cacheList.add(data);
        }

        short[] cachedBoundaries;
        int stepDirX = 0;
        int stepDirY = 0;

        int nextGridX = 0;
        int nextGridY = 0;

        // map column and pixel center of the last visibility column
        int tileX = (visibility.length - 1) + MapView.centerX - MapView.halfViewCols - 1;
        // Starts at the last column and walks left, moving tileX and gridX together.
        int gridX = tileX * MapView.tileWidth + MapView.halfTileWidth;

        for (int x = visibility.length - 1; x >= 0; --x) {
            int tileY = (visibility[x].length - 1) + MapView.centerY - MapView.halfViewRows - 1;
            int gridY = tileY * MapView.tileHeight + MapView.halfTileHeight;

            for (int y = visibility[x].length - 1; y >= 0; --y) {

                // check bounding of the map
                if (tileX >= 0 && tileY >= 0 && tileX < currentLevelWidth && tileY < currentLevelHeight) {

                    visible = true; // tiles next to the player are always visible

                    // The 3 x 3 block around the player is always visible.
                    if (Math.abs(debugX - tileX) > 1 || Math.abs(debugY - tileY) > 1) {

                        realX = Math.abs(debugX - tileX);
                        // The distance below is rounded up, so cells 3 and 4 apart give 5.
                        realY = Math.abs(debugY - tileY);

                        // distance in tiles
                        sight = (int) Math.ceil(Math.sqrt(realX * realX + realY * realY));

                        // if a player can see this tile
                        if (sight <= reach) {
                            // move both ends of the ray slightly towards each other
                            if (playerX < gridX) {
                                stepDirX = 1;
                                nextGridX = -1;
                            } else if (playerX > gridX) {
                                stepDirX = -1;
                                nextGridX = 1;
                            }

                            if (playerY < gridY) {
                                stepDirY = 1;
                                nextGridY = -1;
                            } else if (playerY > gridY) {
                                stepDirY = -1;
                                nextGridY = 1;
                            }

                            // test the ray against all collected obstacle lines
                            for (int n = cacheList.size - 1; n >= 0; --n) {

                                cachedBoundaries = (short[]) cacheList.get(n);

                                // Any crossing line blocks the cell; the loop does not stop early.
                                if (Npc.linesIntersect(
                                        playerX + stepDirX,
                                        playerY + stepDirY,
                                        gridX + nextGridX,
                                        gridY + nextGridY,
                                        cachedBoundaries[0],
                                        cachedBoundaries[1],
                                        cachedBoundaries[2],
                                        cachedBoundaries[3]
                                )) {
                                    // view is blocked
                                    visible = false;
                                }
                            }
                        } else {
                            // too far away
                            visible = false;
                        }
                    }

                    MapView.visibility[x][y] = visible;
                } else {
                    // outside of the map
                    MapView.visibility[x][y] = true;
                }
                tileY--;
                gridY -= MapView.tileHeight;
            }

            // next column to the left
            tileX--;
            gridX -= MapView.tileWidth;
        }
    }
}
