/*
 * Runs the whole game on its own thread. run shows a splash screen and then loops in a main menu
 * that opens the manual, starts a new game, resumes a saved one or exits. During play, handleInput
 * dispatches each key on the static inputState to one handler per mode. The handlers fill a
 * CommandQueue, and applyEvents applies it to the level and the map view and appends it to the
 * per-map event cache in MapView.mapCache. saveGame writes hint flags, the player and that cache
 * to record 1, and loadSavedGame reads them back in the same order. All state is static, and the
 * constructor must run first because it creates the canvas every drawing call uses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameThread extends Thread {

    /**
     * Seeded from the clock once per class load and shared by every rollDice call.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Hint flags. All five are written by saveGame and read back by loadSavedGame, so a resumed
     * game keeps which hints were already shown.
     */
    public static boolean tutorialSeen = false;
    public static boolean panelIntroShown = false;
    public static boolean introShown = false;

    public static boolean useHintShown = false;

    public static boolean useWithHintShown = false;
    /**
     * Resource keys whose getFileName results name files opened by this class: 38 the MIDI music,
     * 37 the string data, 36 the level data, 21 the menu background, and 22, 5 and 4 the splash
     * images.
     */
    public static final ImageKey encodedString0 = new ImageKey((short) 33, (short) 0, (byte) 0, (byte) 0);
    public static final ImageKey encodedString1 = new ImageKey((short) 33, (short) 1, (byte) 0, (byte) 0);
    public static final ImageKey encodedString2 = new ImageKey((short) 33, (short) 2, (byte) 0, (byte) 0);
    public static final ImageKey encodedString3 = new ImageKey((short) 33, (short) 3, (byte) 0, (byte) 0);
    public static final ImageKey encodedString4 = new ImageKey((short) 33, (short) 4, (byte) 0, (byte) 0);
    public static final ImageKey encodedString5 = new ImageKey((short) 33, (short) 5, (byte) 0, (byte) 0);
    public static final ImageKey encodedString6 = new ImageKey((short) 33, (short) 6, (byte) 0, (byte) 0);
    public static final ImageKey encodedString7 = new ImageKey((short) 33, (short) 7, (byte) 0, (byte) 0);
    public static final ImageKey encodedString8 = new ImageKey((short) 33, (short) 8, (byte) 0, (byte) 0);
    public static final ImageKey encodedString9 = new ImageKey((short) 33, (short) 9, (byte) 0, (byte) 0);
    public static final ImageKey encodedString10 = new ImageKey((short) 33, (short) 10, (byte) 0, (byte) 0);
    public static final ImageKey encodedString11 = new ImageKey((short) 33, (short) 11, (byte) 0, (byte) 0);
    public static final ImageKey encodedString12 = new ImageKey((short) 33, (short) 12, (byte) 0, (byte) 0);
    public static final ImageKey encodedString13 = new ImageKey((short) 33, (short) 13, (byte) 0, (byte) 0);
    public static final ImageKey encodedString14 = new ImageKey((short) 33, (short) 14, (byte) 0, (byte) 0);
    public static final ImageKey encodedString15 = new ImageKey((short) 33, (short) 15, (byte) 0, (byte) 0);
    public static final ImageKey encodedString16 = new ImageKey((short) 33, (short) 16, (byte) 0, (byte) 0);
    public static final ImageKey encodedString18 = new ImageKey((short) 33, (short) 18, (byte) 0, (byte) 0);
    public static final ImageKey encodedString19 = new ImageKey((short) 33, (short) 19, (byte) 0, (byte) 0);
    public static final ImageKey encodedString20 = new ImageKey((short) 33, (short) 20, (byte) 0, (byte) 0);
    public static final ImageKey encodedString21 = new ImageKey((short) 33, (short) 21, (byte) 0, (byte) 0);
    public static final ImageKey encodedString22 = new ImageKey((short) 33, (short) 22, (byte) 0, (byte) 0);
    public static final ImageKey encodedString23 = new ImageKey((short) 33, (short) 23, (byte) 0, (byte) 0);
    public static final ImageKey encodedString24 = new ImageKey((short) 33, (short) 24, (byte) 0, (byte) 0);
    public static final ImageKey encodedString25 = new ImageKey((short) 33, (short) 25, (byte) 0, (byte) 0);
    public static final ImageKey encodedString26 = new ImageKey((short) 33, (short) 26, (byte) 0, (byte) 0);
    public static final ImageKey encodedString27 = new ImageKey((short) 33, (short) 27, (byte) 0, (byte) 0);
    public static final ImageKey encodedString28 = new ImageKey((short) 33, (short) 28, (byte) 0, (byte) 0);
    public static final ImageKey encodedString29 = new ImageKey((short) 33, (short) 29, (byte) 0, (byte) 0);
    public static final ImageKey encodedString30 = new ImageKey((short) 33, (short) 30, (byte) 0, (byte) 0);
    public static final ImageKey encodedString31 = new ImageKey((short) 33, (short) 31, (byte) 0, (byte) 0);
    public static final ImageKey encodedString32 = new ImageKey((short) 33, (short) 32, (byte) 0, (byte) 0);
    public static final ImageKey encodedString33 = new ImageKey((short) 33, (short) 33, (byte) 0, (byte) 0);
    public static final ImageKey encodedString35 = new ImageKey((short) 33, (short) 35, (byte) 0, (byte) 0);
    public static final ImageKey encodedString36 = new ImageKey((short) 33, (short) 36, (byte) 0, (byte) 0);
    public static final ImageKey encodedString37 = new ImageKey((short) 33, (short) 37, (byte) 0, (byte) 0);
    public static final ImageKey encodedString38 = new ImageKey((short) 33, (short) 38, (byte) 0, (byte) 0);

    // The named images the other classes draw, each one of the keys above.
    public static final ImageKey centerImageKey = encodedString0;
    public static final ImageKey modeThreeImageKey = encodedString1;
    public static final ImageKey leftButtonImageKey = encodedString2;
    public static final ImageKey rightButtonImageKey = encodedString3;
    public static final ImageKey overlayImageKey = encodedString6;
    public static final ImageKey modeFourImageKey = encodedString7;
    public static final ImageKey modeSixImageKey = encodedString8;
    public static final ImageKey bubbleImageKey = encodedString9;
    public static final ImageKey logoImageKey = encodedString10;
    public static final ImageKey menuRowImage = encodedString11;
    public static final ImageKey menuSelectorImage = encodedString23;
    public static final ImageKey titledBottomImage = encodedString24;
    public static final ImageKey titledLeftImage = encodedString25;
    public static final ImageKey titledRightImage = encodedString26;
    public static final ImageKey plainHeaderImage = encodedString27;
    public static final ImageKey plainSideImage = encodedString28;
    public static final ImageKey compactHeaderImage = encodedString29;
    public static final ImageKey compactSideImage = encodedString30;
    public static final ImageKey plainFooterImage = encodedString31;

    /**
     * Kept only so the Exit game choice can call notifyDestroyed.
     */
    private static MIDlet midlet = null;
    /**
     * Null whenever no music plays, which lets stopMusic be called when nothing was started.
     */
    private static Player player = null;
    /**
     * Replaced with a fresh Session by both New game and loadSavedGame.
     */
    public static Session gameState;
    /**
     * Filled by loadLevel; supplies the prolog, epilog, start rectangle and credits.
     */
    private static Adventure worldData = null;
    /**
     * Read by handleUseOn; when null, a Use with... direction finds nothing.
     */
    public static ActionTarget selectedItem = null;
    /**
     * Position in the player's neighbour list during mode 6; -1 means the player's own square. It
     * is a byte, so it counts up to 127.
     */
    public static byte selectedIndex = -1;
    /**
     * -1 until a game starts; handleInput accepts only 0 to 6 and throws on anything else.
     */
    public static int inputState = -1;

    private static GameCanvas canvas;

    /**
     * Sums dice rolls of 1..sides each, e.g. rollDice(2, 6) gives 2 to 12. sides must be positive
     * for nextInt, and a total above 127 wraps in the byte result.
     */
    public static byte rollDice(int dice, int sides) {
        byte result = 0;
        for (byte i = 0; i < dice; i++) {
            result += random.nextInt(sides) + 1;
        }
        return result;
    }

    /**
     * An interrupt only cuts the pause short; it is swallowed and not re-raised.
     */
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Streams the MIDI resource from the jar. An I/O or media failure leaves player null and the
     * game silent rather than aborting.
     */
    private static void startMusic() {
        try {
            InputStream is = GameThread.class.getResourceAsStream(new StringBuffer().append("/").append(encodedString38.getFileName()).toString());
            player = Manager.createPlayer(is, "audio/midi");
            player.start();
        } catch (IOException e) {
        } catch (MediaException e) {
        }
    }

    /**
     * Stops, closes and forgets the player. A failed stop is printed, and the player is still
     * closed.
     */
    private static void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            player.close();

            player = null;
        }
    }

    /**
     * Makes the new canvas current right away so the splash drawn by run is visible; the thread
     * itself starts separately.
     */
    public GameThread(Display display, MIDlet midlet) {
        canvas = new GameCanvas();
        display.setCurrent(canvas);

        GameThread.midlet = midlet;
    }

    /**
     * Starts music once, then redraws the menu screen on every pass, since the manual, the prolog
     * and play all draw over the buffer. It returns only after Exit game.
     */
    private static void runMainMenu() throws Exception {
        startMusic();

        while (true) {
            // The branches below compare by reference, which matches only when the returned string
            // is one of these same literal instances.
            String[] options = new String[]{"Manual", "Journey onward", "New game", "Exit game"};
            String[] descriptions = new String[]{"Read the manual", "Continue saved game", "Starts a new game", "Exits the game"};
            int top = 0;
            Graphics g = canvas.getBufferGraphics();

            Image logo = MapView.getImage(encodedString21);
            // Fills the screen with the menu colour before centring the logo on it.
            canvas.getBufferGraphics().setColor(134, 156, 73);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            g.drawImage(logo, (canvas.getWidth() - logo.getWidth()) / 2, (canvas.getHeight() - logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

            // top advances past each header label by 4 plus that label's font height. With heights
            // of 12 for font 1 and 10 for font 0, the labels land at 1, 17, 31 and 47, and the
            // menu starts at 63. The fifth label is anchored to the bottom-left corner instead.
            top += 1;
            TextRenderer.drawText(Strings.labels[0], (byte) 1, (byte) 1, canvas, 0, top);
            top += 4 + TextRenderer.fontHeight((byte) 1);
            TextRenderer.drawText(Strings.labels[1], (byte) 0, (byte) 1, canvas, 0, top);
            top += 4 + TextRenderer.fontHeight((byte) 0);
            TextRenderer.drawText(Strings.labels[2], (byte) 1, (byte) 1, canvas, 0, top);
            top += 4 + TextRenderer.fontHeight((byte) 1);
            TextRenderer.drawText(Strings.labels[3], (byte) 1, (byte) 1, canvas, 0, top);
            top += 4 + TextRenderer.fontHeight((byte) 1);
            TextRenderer.drawText(Strings.labels[4], (byte) 0, (byte) 0, canvas, 3, canvas.getHeight() - TextRenderer.fontHeight((byte) 0));

            canvas.repaint();

            // The menu is placed just below the labels, using the final top value.
            String choice = ChoiceMenu.showAt((byte) 1, -1, top, canvas,
                    "Main Menu", options, descriptions);
            if (choice == "Manual") {
                TextDialog.show(canvas, Strings.manual());
                continue;
            }
            if (choice == "New game") {
                // The string data is loaded before the level file is parsed, and the session
                // exists before loadLevel hands it to the ActionReader.
                gameState = new Session(-1, -1, -1, -1);
                MapView.initialize(canvas);
                loadGameData();
                loadLevel(encodedString36.getFileName());
                // Blanks the screen to black and pauses half a second before the prolog appears.
                g.setColor(0x00000000);
                g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.repaint();
                sleep(500);

                /* show prolog */
                StringTable prolog = new StringTable("Prolog");
                prolog.addRow(new String[]{"", worldData.getProlog()});
                TextDialog.show(canvas, prolog);

                /* update map-position */
                gameState.setViewport(worldData.startRect);
                MapView.setPlayer(gameState);

                MapView.level = ResourceLoader.loadMap(gameState.getViewport().label(), gameState);
                MapView.resetBuffer();
                MapView.level.getTile(gameState.getViewport().column, gameState.getViewport().row).occupant = gameState.data;

                MapView.render(true);

                // Fires the step-on effects of the starting tile once before the first key press,
                // as moving onto a tile does during play.
                CommandQueue firstCommands = new CommandQueue();
                activateTile(firstCommands, gameState.getViewport().column, gameState.getViewport().row);
                applyEvents(firstCommands);

                /* start the game */
                inputState = 0;
                updateObjects();

                // Gives the player the last and then the second-to-last entries of the loaded item
                // list.
                gameState.data.addItem((ActionTarget) ResourceLoader.getItems().get(ResourceLoader.getItems().size - 1));
                gameState.data.addItem((ActionTarget) ResourceLoader.getItems().get(ResourceLoader.getItems().size - 2));

                // Music stops only once the game is actually under way.
                stopMusic();
                new Transition((short) 800, 0, 1500).run((byte) 0);
                MapView.clear();
            } else if (choice == "Journey onward") {
                // loadSavedGame returns null for an empty record store, in which case nothing is
                // set up and the menu simply returns.
                MapView.initialize(canvas);
                ObjectHolder savedGame;
                if ((savedGame = loadSavedGame(1)) != null) {
                    // The current map is read from the restored session, so gameState must already
                    // be loaded here.
                    String currentMapLabel = gameState.getViewport().label();

                    /* init */
                    MapView.level = ResourceLoader.loadMap(currentMapLabel, gameState);
                    MapView.level.getTile(gameState.getViewport().column, gameState.getViewport().row).occupant = gameState.data;

                    /* apply all events */
                    for (byte i = 0; i < savedGame.size(); i++) {
                        String map = (String) savedGame.keyAt(i);
                        if (!map.equals(currentMapLabel)) {
                            CommandQueue events = (CommandQueue) savedGame.valueAt(i);
                            ResourceLoader.loadMap(map, gameState).applyEvents(events, false);
                        }
                    }

                    // The loaded holder becomes the live cache, so later applyEvents calls append
                    // to it and the next save writes it out again.
                    MapView.mapCache = savedGame;
                    CommandQueue currentMapEvents = (CommandQueue) MapView.mapCache.get(currentMapLabel);
                    MapView.resetBuffer();
                    MapView.level.applyEvents(currentMapEvents, false);
                    MapView.applyEvents(currentMapEvents, false);

                    updateObjects();
                    MapView.render(true);

                    inputState = 0;

                    stopMusic();
                    new Transition((short) 800, 0, 1500).run((byte) 0);
                }

                MapView.clear();
            } else if (choice == "Exit game") {
                midlet.notifyDestroyed();
                return;
            }
        }
    }

    /**
     * The resource named by key 37 is read whole into Strings.
     */
    private static void loadGameData() throws IOException {
        String resource = "/" + encodedString37.getFileName();
        DataInputStream file = new DataInputStream(GameThread.class.getResourceAsStream(resource));
        Strings.load(file);
        file.close();
    }

    /**
     * The five loaders read one stream in sequence, so their order must match the layout of the
     * level file. The same id holder is passed to each of the four loaders that take it.
     */
    private static void loadLevel(String name) throws IOException {
        String resource = "/" + name;
        DataInputStream file = new DataInputStream(GameThread.class.getResourceAsStream(resource));
        ActionReader reader = new ActionReader(gameState);

        worldData = ActionReader.readAdventure(file, reader);

        ObjectHolder ids = new ObjectHolder();
        ResourceLoader.loadItems(file, ids, reader);
        ResourceLoader.loadMapElements(file, ids, reader);
        ResourceLoader.loadNpcs(file, ids, reader);
        ResourceLoader.loadActionGroups(file, ids, reader);
        ResourceLoader.loadImageIndexes(file, reader);

        file.close();
    }

    /**
     * Dispatches one key press by inputState: 0 explore, 1 interact, 2 cursor move, 3 use item, 4
     * inspect, 5 use on, 6 neighbour selection. The result is true when play should end: the epilog, death,
     * or choosing Main menu.
     */
    public static boolean handleInput(int key) throws Exception {
        // Handlers that act without changing the world add Command.NONE, so the queue being
        // non-empty marks a turn taken.
        boolean endPlay = false;
        boolean turnTaken = false;
        CommandQueue commands = new CommandQueue();

        switch (inputState) {
            case 0:
                endPlay = handleExplore(key, commands);
                break;
            case 1:
                endPlay = handleInteract(key, commands);
                break;
            case 2:
                endPlay = handleCursorMove(key, commands);
                break;
            case 3:
                endPlay = handleUseItem(key, commands);
                break;
            case 4:
                endPlay = handleInspect(key, commands);
                break;
            case 5:
                endPlay = handleUseOn(key, commands);
                break;
            case 6:
                endPlay = handleNeighbourSelect(key);
                break;
            default:
                throw new RuntimeException("Could not handle input-state " + inputState);
        }

        // Decided before applyEvents runs, from what the handler queued.
        turnTaken = commands.size > 0;

        applyEvents(commands);
        // After an applied batch reports pending work, the effects of the tile the player now
        // stands on fire again. This repeats until a batch needs no follow-up, so chained tile
        // effects resolve in one turn.
        while (commands.size > 0 && commands.hasPending()) {
            commands.clear();
            activateTile(commands, gameState.getViewport().column, gameState.getViewport().row);

            if (commands.size > 0) {
                applyEvents(commands);

                for (short i = 0; i < commands.size; i++) {
                    Command command = (Command) commands.get(i);
                    // Command type 14 ends the adventure: music restarts, the epilog and credits
                    // show, and play ends.
                    if (command.type == 14) {
                        startMusic();
                        canvas.getBufferGraphics().setColor(0, 0, 0);
                        canvas.getBufferGraphics().fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                        canvas.repaint();
                        sleep(500);

                        /* show epilog */
                        StringTable epilog = new StringTable("Gerettet");
                        epilog.addRow(new String[]{"", worldData.getEpilog()});
                        TextDialog.show(canvas, epilog);

                        sleep(500);
                        canvas.getBufferGraphics().setColor(0, 0, 0);
                        canvas.getBufferGraphics().fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                        canvas.repaint();

                        MapView.showCredits(worldData);

                        MapView.clear();
                        return true;
                    }
                }
            }
        }

        // Every placement except the player is cast to Npc and acts once. Each one's commands are
        // applied before the next acts, so later figures see earlier changes.
        if (turnTaken) {
            commands.clear();
            ObjectList placements = MapView.level.placementsAt(gameState.getViewport().sectionId,
                    gameState.getViewport().subId, -1);

            for (short i = 0; i < placements.size; i++) {
                Placement placement = (Placement) placements.get(i);

                if (placement.counter != gameState.data) {
                    ((Npc) placement.counter).act(placement, commands);

                    if (commands.size > 0) {
                        applyEvents(commands);
                        commands.clear();
                    }
                }
            }
        }

        // Checked after the figures have acted, so damage dealt in their turn ends play the same
        // turn.
        if (gameState.data.value <= 0) {
            MapView.showDialog("Lev died. <br> Be more careful the next time.", "");
            return true;
        }

        // Only explore mode re-centres the view, so watch and neighbour selection keep their own
        // centre.
        if (inputState == 0) {
            MapView.setCenter(gameState.getViewport().column, gameState.getViewport().row);
        }

        return endPlay;
    }

    /**
     * Cycles selectedIndex over -1..size-1 with wrap-around. With two neighbours, key 6 goes -1,
     * 0, 1, -1 and key 4 goes from -1 to 1. The commands are applied here rather than returned, so
     * the figures get no turn from this mode.
     */
    private static boolean handleNeighbourSelect(int key) throws Exception {
        CommandQueue commands = new CommandQueue();
        ObjectList items = gameState.data.neighbours;

        if (key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM4) {
            if (key == Canvas.KEY_NUM6) {
                selectedIndex++;
                if (selectedIndex >= items.size) {
                    selectedIndex = -1;
                }
            } else {
                selectedIndex--;
                if (selectedIndex < -1) {
                    selectedIndex = (byte) (items.size - 1);
                }
            }

            if (selectedIndex != -1) {
                Placement item = (Placement) items.get(selectedIndex);
                MapView.setCenter(item.rect.column, item.rect.row);
            } else {
                MapView.setCenter(gameState.getViewport().column, gameState.getViewport().row);
            }
        } else if (key == Canvas.KEY_NUM5) {
            // Confirming the player's own square opens the action menu instead of acting.
            if (selectedIndex == -1) {
                return handleActionMenu(commands);
            } else {
                Placement placement = (Placement) items.get(selectedIndex);
                // Uses mode 4 of ActionTarget.use on the chosen neighbour, shows the result as
                // speech between the two squares, then pauses 350 ms before the view returns to
                // the player.
                String effect = ActionTarget.use(gameState.data, placement.counter, commands, (byte) 4);
                MapView.showSpeech(effect, gameState.data.position.column, gameState.data.position.row,
                        placement.rect.column, placement.rect.row);
                applyEvents(commands);

                sleep(350);

                MapView.setCenter(gameState.getViewport().column, gameState.getViewport().row);

                selectedIndex = -1;
                inputState = 0;
            }
        }

        return false;
    }

    /**
     * The level applies the batch with false and the view with true. Neighbour lists are rebuilt
     * only when the batch held something. The cache entry for the current map label is created on
     * first use, and each batch is passed to its addLoggable.
     */
    public static void applyEvents(CommandQueue events) throws Exception {
        MapView.level.applyEvents(events, false);
        MapView.applyEvents(events, true);

        if (events.size > 0) {
            updateObjects();
        }

        /* update the mapcache */
        String mapLabel = gameState.getViewport().label();
        CommandQueue cachedEvents = (CommandQueue) MapView.mapCache.get(mapLabel);

        if (cachedEvents == null) {
            cachedEvents = new CommandQueue();
            MapView.mapCache.put(mapLabel, cachedEvents);
        }

        cachedEvents.addLoggable(events);
    }

    /**
     * A direction key always returns to explore mode, even when the adjacent square is empty; only
     * an occupant there produces a mode 3 use and its text. Keys other than a direction key or 5
     * leave the mode unchanged.
     */
    private static boolean handleInspect(int key, CommandQueue commands) throws Exception {
        short[] position = GameCanvas.step(gameState.getViewport().column, gameState.getViewport().row, key);
        if (GameCanvas.isDirectionKey(key)) {
            inputState = 0;
            Counter partner = MapView.level.getTile(position[0], position[1]).occupant;

            if (partner != null) {
                String result = ActionTarget.use(gameState.data, partner, commands, (byte) 3);
                MapView.showTextAt(result, gameState.getViewport().column, gameState.getViewport().row,
                        position[0], position[1]);
            }
        } else if (key == Canvas.KEY_NUM5) {
            return handleActionMenu(commands);
        }

        return false;
    }

    /* rebuilds the lists of figures standing next to the player */
    private static void updateObjects() throws IOException, Exception {
        // The count is taken before the list is cleared so that a change from no neighbours to
        // some, or the reverse, can trigger one redraw.
        short previousCount = gameState.data.neighbours.size;
        ObjectList placements = MapView.level.placementsAt(gameState.getViewport().sectionId,
                gameState.getViewport().subId, 1);
        gameState.data.neighbours.clear();

        for (short i = 0; i < placements.size; i++) {
            Placement placement = (Placement) placements.get(i);
            // Each figure's neighbour list is rebuilt from scratch. An adjacent figure gets the
            // player with a copy of the viewport rectangle, and the player gets a copy of the
            // figure's placement.
            placement.counter.neighbours.clear();

            if (Npc.isAdjacent(gameState.getViewport().column, gameState.getViewport().row,
                    placement.rect.column, placement.rect.row)) {
                placement.counter.neighbours.add(new Placement(gameState.data, new Rect(gameState.getViewport())));
                gameState.data.neighbours.add(placement.copy());

                // The first-encounter hint appears at most once, since introShown is saved and
                // restored.
                if (!introShown) {
                    MapView.render(false);
                    introShown = true;
                    StringTable hint = new StringTable("");
                    hint.addRow(Strings.firstEncounter());
                    TextDialog.show(canvas, hint);
                    MapView.render(false);
                }
            }
        }

        if (previousCount == 0 && gameState.data.neighbours.size != 0
                || previousCount != 0 && gameState.data.neighbours.size == 0) {
            MapView.render(false);
        }
    }

    /**
     * The occupant of the target square is cast to Npc and offered its type 0 effects. With no
     * occupant, the type 0 effects of all map parts there are offered. Without those, a blocking
     * part or loose items lead to the pick-up dialog. Otherwise a notice says there is nothing to
     * use.
     */
    private static boolean handleUseItem(int key, CommandQueue commands) throws Exception {
        short[] position = GameCanvas.step(gameState.getViewport().column, gameState.getViewport().row, key);
        if (GameCanvas.isDirectionKey(key)) {
            inputState = 0;
            Npc partner = (Npc) MapView.level.getTile(position[0], position[1]).occupant;

            if (partner != null) {
                ObjectList effects = partner.effectsOf((byte) 0);
                if (effects.size > 0) {
                    activateItems(effects, commands, position[0], position[1]);
                }

                return false;
            } else {
                boolean test = false;

                MapPart[] parts = MapView.level.getTile(position[0], position[1]).parts;
                ObjectList items = new ObjectList();
                for (int i = 0; i < parts.length; i++) {
                    items.addAll(parts[i].map.effectsOf((byte) 0));
                }

                if (items.size > 0) {
                    activateItems(items, commands, position[0], position[1]);
                    test = true;
                } else {
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i] != null && parts[i].map.blocking) {
                            handlePickUp(key, commands);
                            test = true;
                        }
                    }
                }

                if (!test && MapView.level.getTile(position[0], position[1]).getItems().size > 0) {
                    handlePickUp(key, commands);
                    test = true;
                }

                if (!test) {
                    MapView.showDialog("There is nothing to use.", "");
                }
            }
        } else if (key == Canvas.KEY_NUM5) {
            return handleActionMenu(commands);
        } else if (key == Canvas.KEY_NUM0) {
            inputState = 0;
        }

        return false;
    }

    /**
     * Offers, per map part of the target square, the type 2 effects that match selectedItem. Every
     * key, direction or not, returns to explore mode.
     */
    private static boolean handleUseOn(int key, CommandQueue commands) throws Exception {
        if (GameCanvas.isDirectionKey(key)) {
            inputState = 0;
            boolean test = false;

            if (selectedItem != null) {
                short[] position = GameCanvas.step(gameState.getViewport().column, gameState.getViewport().row, key);

                MapPart[] parts = MapView.level.getTile(position[0], position[1]).parts;
                for (byte i = 0; i < parts.length; i++) {
                    MapArea area = parts[i].map;
                    ObjectList items = area.matchingEffects((byte) 2, selectedItem);

                    if (items.size > 0) {
                        activateItems(items, commands, position[0], position[1]);
                        test = true;
                    }
                }
            }

            if (!test) {
                MapView.showDialog("There is nothing to use.", "");
            }
        } else {
            inputState = 0;
        }

        return false;
    }

    /**
     * Opening with create set to true makes the store on first use, and an empty store means there
     * is no save. Records must be read in exactly the layout saveGame writes.
     */
    private static ObjectHolder loadSavedGame(int slot) throws Exception {
        RecordStore db;
        String name = "SavedGames.sav";

        if ((db = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
            db.closeRecordStore();
            return null;
        }

        byte[] buffer = db.getRecord(slot);
        db.closeRecordStore();
        ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        DataInputStream file = new DataInputStream(bis);

        ObjectHolder mapCache = new ObjectHolder();

        // These must be read in the order saveGame writes them: use-with hint, tutorial, intro,
        // panel intro, use hint.
        useWithHintShown = file.readBoolean();
        tutorialSeen = file.readBoolean();
        introShown = file.readBoolean();
        panelIntroShown = file.readBoolean();
        useHintShown = file.readBoolean();

        // The player section holds positions in ResourceLoader.getItems(), as saveGame writes
        // them, and that list is filled by loadLevel, which runs before gameState.load.
        loadGameData();
        gameState = new Session(-1, -1, -1, -1);
        loadLevel(encodedString36.getFileName());
        gameState.load(file);
        MapView.setPlayer(gameState);

        // Per map, the cache holds a label, a count and that many commands. Each command reads its
        // own type-specific fields after the type byte, mirroring the switch in saveGame.
        short cachedLevels = file.readShort();
        for (int i = 0; i < cachedLevels; i++) {
            String map = file.readUTF();
            short size = file.readShort();

            CommandQueue events = new CommandQueue();
            for (int j = 0; j < size; j++) {
                events.add(new Command(file, file.readByte()));
            }
            mapCache.put(map, events);
        }

        return mapCache;
    }

    /**
     * Player layout: section, sub-id, column, row and value as shorts, one short per
     * Counter.slotIds entry (an item index or -1), then the inventory count and item indexes. The
     * cache follows, then the whole buffer replaces record slot.
     */
    private static void saveGame(int slot) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream file = new DataOutputStream(bos);

        file.writeBoolean(useWithHintShown);
        file.writeBoolean(tutorialSeen);
        file.writeBoolean(introShown);
        file.writeBoolean(panelIntroShown);
        file.writeBoolean(useHintShown);

        /* save the player-data */
        Counter data = gameState.data;

        Rect position = data.position;
        file.writeShort(position.sectionId);
        file.writeShort(position.subId);
        file.writeShort(position.column);
        file.writeShort(position.row);
        file.writeShort(data.value);
        for (short i = 0; i < Counter.slotIds.length; i++) {
            ActionTarget item;
            if ((item = data.equipped(Counter.slotIds[i])) != null) {
                file.writeShort(ResourceLoader.getItems().indexOf(item));
            } else {
                file.writeShort(-1);
            }
        }

        ObjectList items = data.inventory;
        file.writeShort(items.size);
        for (short i = 0; i < items.size; i++) {
            file.writeShort(ResourceLoader.getItems().indexOf(items.get(i)));
        }

        /* write the mapcache */
        ObjectHolder cache = MapView.mapCache;
        // Per event: a type byte, four position shorts and the target's index in the map element
        // list, followed by the fields of that type. A type 6 event takes 14 bytes, and a type 5
        // event takes 19.
        file.writeShort(cache.size());

        for (short i = 0; i < cache.size(); i++) {
            file.writeUTF((String) cache.keyAt(i));

            CommandQueue events = (CommandQueue) cache.valueAt(i);
            file.writeShort(events.size);

            for (short j = 0; j < events.size; j++) {
                Command event = (Command) events.get(j);

                file.writeByte(event.type);
                file.writeShort(event.position.sectionId);
                file.writeShort(event.position.subId);
                file.writeShort(event.position.column);
                file.writeShort(event.position.row);
                file.writeShort(ResourceLoader.getMapElements().indexOf(event.target));
                switch (event.type) {
                    case 2:
                        file.writeByte(event.flag);
                        break;
                    case 3:
                    case 4:
                        file.writeShort(event.itemIndex);
                        break;
                    case 5:
                        file.writeShort(event.valueA);
                        file.writeShort(event.fromColumn);
                        file.writeShort(event.fromRow);
                        file.writeByte(event.direction);
                        file.writeByte(event.flag);
                        break;
                    case 6:
                        file.writeShort(event.valueA);
                        file.writeByte(event.amount);
                        break;
                    case 8:
                        file.writeShort(event.textId);
                        break;
                    case 11:
                        file.writeShort(event.valueA);
                        break;
                    case 13:
                        file.writeShort(event.valueA);
                        break;
                    case 15:
                        file.writeShort(event.valueA);
                        file.writeByte(event.direction);
                        break;
                    // Only the types listed here can be written. Any other type found in the cache
                    // throws and aborts the save.
                    default:
                        throw new RuntimeException("Could not interpret changeEvent-type " + event.type);
                }
            }
        }

        /* write into recordstore */
        byte[] buffer = bos.toByteArray();
        RecordStore db;
        String name = "SavedGames.sav";
        db = RecordStore.openRecordStore(name, true);

        // Record ids start at 1, so this creates record 1 on first save, and setRecord can then
        // overwrite it.
        while (db.getNumRecords() < 1) {
            db.addRecord(null, 0, 0);
        }

        db.setRecord(slot, buffer, 0, buffer.length);
        file.close();
        db.closeRecordStore();
    }

    /**
     * Leaves the mode first, so explore mode is restored even on a non-direction key. Loose items
     * on the tile take precedence; otherwise the first blocking part is the container. A part
     * whose currentState differs from its targetState reports Locked. and stops.
     */
    private static boolean handlePickUp(int key, CommandQueue commands) throws Exception {
        inputState = 0;

        if (GameCanvas.isDirectionKey(key)) {
            // Marks the turn as taken even when nothing can be picked up.
            commands.add(Command.NONE);
            short[] position = GameCanvas.step(gameState.getViewport().column, gameState.getViewport().row, key);
            ItemGroup container = null;
            Tile tile = MapView.level.getTile(position[0], position[1]);

            if (tile.getItems().size > 0) {
                container = tile;
            } else {
                MapPart[] parts = tile.parts;
                for (int i = 0; i < parts.length && container == null; i++) {
                    MapPart part = parts[i];
                    if (part.map.blocking) {
                        MapArea area = part.map;
                        if (area.currentState != area.targetState) {
                            MapView.showDialog("Locked.", "");
                            return false;
                        }
                        container = area;
                    }
                }
            }

            if (container != null) {
                String choice = InventoryMenu.show(canvas,
                        position[0], position[1], container);

                // Choosing Use with... in the inventory moves straight into mode 5 for the next
                // direction key.
                if (choice == "Use with...") {
                    inputState = 5;
                } else {
                    inputState = 0;
                }
            } else {
                MapView.showDialog("There is nothing to pick up.", "");
            }
        } else {
            inputState = 0;
        }

        return false;
    }

    /**
     * Joins the descriptions of all map parts (in their current state) and of every item on the
     * target square with blank-line breaks. For example, an empty first part, a door part and a
     * Key item give A door <br> <br> Key <br> followed by its description. Any key returns to
     * explore mode, but only a direction key counts as a turn.
     */
    private static boolean handleInteract(int key, CommandQueue commands) throws Exception {
        if (GameCanvas.isDirectionKey(key)) {
            commands.add(Command.NONE);
            short[] position = GameCanvas.step(gameState.getViewport().column, gameState.getViewport().row, key);
            Tile tile = MapView.level.getTile(position[0], position[1]);
            MapPart[] parts = tile.parts;

            StringTable content = new StringTable("");
            StringBuffer buffer = new StringBuffer();

            for (byte i = 0; i < parts.length; i++) {
                String description = parts[i].map.describe(parts[i].map.currentState);
                if (description.length() > 0) {
                    if (buffer.length() > 0) {
                        buffer.append(" <br> <br> ");
                    }

                    buffer.append(description);
                }
            }

            ObjectList items = tile.getItems();
            for (byte i = 0; i < items.size; i++) {
                if (buffer.length() > 0) {
                    buffer.append(" <br> <br> ");
                }

                ActionTarget item = (ActionTarget) items.get(i);
                buffer.append(item.name());
                buffer.append(" <br> ");
                buffer.append(item.description());
            }

            if (buffer.length() > 0) {
                content.addRow(new String[]{"", buffer.toString()});
            } else {
                // Shown when neither the parts nor the items produced any text.
                content.addRow(new String[]{"", "You see nothing special."});
            }

            TextDialog.show(canvas, content);
        }

        inputState = 0;
        return false;
    }

    /**
     * Moves only the view centre, never the player, and scrolls by the opposite of the step. If
     * the step returns centerX+1, scrollX is -1. Key 0 passes a turn while staying in this mode,
     * and key 5 re-centres and returns to explore mode.
     */
    private static boolean handleCursorMove(int key, CommandQueue commands) throws IOException {
        if (GameCanvas.isDirectionKey(key)) {
            short[] target = GameCanvas.step(MapView.centerX, MapView.centerY, key);

            int scrollX = MapView.centerX - target[0];
            int scrollY = MapView.centerY - target[1];

            MapView.centerX = target[0];
            MapView.centerY = target[1];
            MapView.scrollBy(scrollX, scrollY, false);
        } else if (key == Canvas.KEY_NUM0) {
            commands.add(Command.NONE);
        } else if (key == Canvas.KEY_NUM5) {
            MapView.setCenter(gameState.getViewport().column, gameState.getViewport().row);
            inputState = 0;
        }

        return false;
    }

    /**
     * Maps the menu choice to a mode and returns true only for Main menu, which ends play.
     * Inventory... returns early with a NONE turn unless Use with... was picked there, in which
     * case mode 5 follows. Save always writes slot 1.
     */
    private static boolean handleActionMenu(CommandQueue commands) throws Exception {
        boolean changeMode = false;

        String[] choices = new String[]{"Use", "Inspect", "Watch", "Inventory...", "Save", "Main menu", "Cancel"};
        String[] tips = new String[]{"Uses an item", "Gives more infos", "Look around freely",
            "Opens the inventory", "Saves the game", "Back to the main menu", "Exit Menu"};
        String choice = ChoiceMenu.show(canvas, "What now...", choices, tips);
        if (choice == "Inspect") {
            inputState = 1;
        }
        if (choice == "Watch") {
            inputState = 2;
        } else if (choice == "Use") {
            inputState = 3;
        } else if (choice == "Inventory...") {
            inputState = 0;
            choice = InventoryMenu.show(canvas, gameState.getViewport().column, gameState.getViewport().row,
                    MapView.level.getTile(gameState.getViewport().column, gameState.getViewport().row));

            if (choice != "Use with...") {
                commands.add(Command.NONE);
                return changeMode;
            }

            inputState = 5;
        } else if (choice == "Save") {
            saveGame(1);
            inputState = 0;
        } else if (choice == "Cancel") {
            inputState = 0;
        } else if (choice == "Main menu") {
            inputState = 0;
            changeMode = true;
        } else if (choice == "Use with...") {
            if (selectedItem == null) {
                inputState = 0;
            } else {
                inputState = 5;
            }
        }

        return changeMode;
    }

    /**
     * Movement only queues a type 1 command toward a passable target. The player is removed as
     * occupant of the old tile now, and the move itself happens when handleInput applies the
     * queue.
     */
    private static boolean handleExplore(int key, CommandQueue commands) throws Exception {
        if (GameCanvas.isDirectionKey(key)) {
            short[] target = GameCanvas.step(gameState.getViewport().column, gameState.getViewport().row, key);
            if (isPassable(target[0], target[1])) {
                MapView.level.getTile(gameState.getViewport().column, gameState.getViewport().row).occupant = null;
                commands.add(new Command((byte) 1, target[0], target[1], null, GameCanvas.directionOf(key)));
            }
        } else if (key == Canvas.KEY_NUM5) {
            // Key 5 picks the next mode from the player's items. With exactly one it goes to mode
            // 4. With more than one and a kind 2 item in slot 4 it goes to neighbour selection.
            // Otherwise it goes to mode 3.
            if (gameState.data.itemCount() == 1) {
                inputState = 4;
            } else if (gameState.data.itemCount() > 1 && gameState.data.equipped((short) 4) != null
                    && gameState.data.equipped((short) 4).kind == 2) {
                inputState = 6;
            } else {
                inputState = 3;
            }
        } else if (key == Canvas.KEY_STAR) {
            inputState = 1;
        } else if (key == Canvas.KEY_POUND) {
            /* show inventory */
            String choice = InventoryMenu.show(canvas, gameState.getViewport().column, gameState.getViewport().row,
                    MapView.level.getTile(gameState.getViewport().column, gameState.getViewport().row));

            if (choice == "Use with...") {
                inputState = 5;

            } else {
                inputState = 0;
            }
        }

        return false;
    }

    /**
     * Bounds are checked first, so getTile is never asked for a square outside the map.
     */
    private static boolean isPassable(int col, int row) {
        if (col < 0 || row < 0 || col >= MapView.level.width || row >= MapView.level.height) {
            return false;
        }
        return MapView.level.getTile(col, row).isPassable();
    }

    /**
     * Fires the type 1 effects of every map part on the given tile.
     */
    private static void activateTile(CommandQueue commands, int column, int row) throws Exception {
        Tile tile = MapView.level.getTile(column, row);
        MapArea area;

        MapPart[] parts = tile.parts;
        for (byte i = 0; i < parts.length; i++) {
            area = parts[i].map;
            ObjectList events = area.effectsOf((byte) 1);
            activateItems(events, commands, column, row);
        }
    }

    /**
     * Counts type 1 and type 0 effects whose conditions hold. With no type 0 and at most one type
     * 1, every effect matching the game state runs without a menu. Otherwise a menu lists each met
     * effect that is not type 2, plus Cancel.
     */
    private static void activateItems(ObjectList items, CommandQueue commands, int column, int row) throws Exception {
        if (items.size == 0) {
            return;
        }

        short activatingCount = 0;
        short chooseCount = 0;

        for (short i = 0; i < items.size; i++) {
            ItemEffect event = (ItemEffect) items.get(i);
            if (event.type == 1 && event.condition.isMet()) {
                activatingCount++;
            } else if (event.type == 0 && event.condition.isMet()) {
                chooseCount++;
            }
        }

        // For example, one met type 0 effect labelled Open gives chooseCount 1, so the menu shows
        // Open and Cancel.
        if (chooseCount == 0 && activatingCount == 1 || chooseCount == 0 && activatingCount == 0) {
            activateItemsOfType((byte) -1, items, commands, column, row);
            return;
        }

        String[] choices;
        String choice;
        choices = new String[chooseCount + activatingCount + 1];

        short j = 0;

        for (short i = 0; i < items.size; i++) {
            ItemEffect event = (ItemEffect) items.get(i);
            if (event.type != 2 && event.condition.isMet()) {
                choices[j] = event.label();
                j++;
            }
        }

        choices[choices.length - 1] = "Cancel";
        choice = ChoiceMenu.show(canvas, "What now...", choices, choices);
        MapView.render(false);
        // Effects are picked by reference to the chosen label, and each must still match the game
        // state to run.
        if (choice != "Cancel") {
            for (byte i = 0; i < items.size; i++) {
                ItemEffect event = (ItemEffect) items.get(i);
                if (event.label() == choice && event.matches(gameState)) {
                    event.run(commands, column, row);
                }
            }
        }

        // Type 2 effects run after the menu in every case, including Cancel.
        activateItemsOfType((byte) 2, items, commands, column, row);
    }

    /**
     * A type of -1 selects effects of every type. In all cases an effect must also match the game
     * state.
     */
    private static void activateItemsOfType(byte type, ObjectList items, CommandQueue commands,
            int column, int row) throws Exception {
        for (short i = 0; i < items.size; i++) {
            ItemEffect event = (ItemEffect) items.get(i);
            if ((event.type == type || type == -1)
                    && event.matches(gameState)) {
                event.run(commands, column, row);
            }
        }
    }

    /**
     * Stacks the three splash images with equal gaps, then pauses 2.5 s and enters the main menu.
     * Any Throwable from splash, menu or play shows its text on a white screen for 5 s, after
     * which the thread ends.
     */
    public final void run() {
        try {
            Graphics g = canvas.getBufferGraphics();
            g.setColor(0x00ffffff);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

            Image logo1 = MapView.loadImage("/" + encodedString22.getFileName());
            Image logo2 = MapView.loadImage("/" + encodedString5.getFileName());
            Image logo3 = MapView.loadImage("/" + encodedString4.getFileName());

            // The gap is a third of the leftover height, clamped to 0..10. With a 208-pixel screen
            // and images of 60, 50 and 40 pixels, 58 / 3 gives 19, which is clamped to 10.
            int space = (canvas.getHeight() - (logo1.getHeight() + logo2.getHeight()
                    + logo3.getHeight())) / 3;

            if (space < 0) {
                space = 0;
            } else if (space > 10) {
                space = 10;
            }

            // Drawn top to bottom as logo2, logo1, logo3, each centred horizontally and preceded
            // by one gap.
            g.drawImage(logo2, (canvas.getWidth() - logo2.getWidth()) / 2, space, Graphics.TOP | Graphics.LEFT);

            g.drawImage(logo1, (canvas.getWidth() - logo1.getWidth()) / 2,
                    space + logo2.getHeight() + space, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logo3, (canvas.getWidth() - logo3.getWidth()) / 2,
                    space + logo2.getHeight() + space + logo1.getHeight() + space, Graphics.TOP | Graphics.LEFT);

            canvas.repaint();
            sleep(2500);

            runMainMenu();
        } catch (Throwable e) {
            e.printStackTrace();
            Graphics g = canvas.getBufferGraphics();
            g.setColor(0x00ffffff);

            try {
                int top = 10;
                g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                g.setColor(0x00000000);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("An exception occured!", 0, top, Graphics.TOP | Graphics.LEFT);
                top += TextRenderer.fontHeight((byte) 0);
                g.drawString(e.toString(), 0, top, Graphics.TOP | Graphics.LEFT);
                top += TextRenderer.fontHeight((byte) 0);
                canvas.repaint();

                sleep(5000);
            } catch (Exception e2) {
            }
        }
    }
}
