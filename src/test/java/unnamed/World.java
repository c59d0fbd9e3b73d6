package unnamed;

import java.io.DataInputStream;
import java.lang.reflect.Method;

/**
 * Loads the shipped adventure without any screen, in GameThread's own order: the strings, a fresh
 * session, then the level file "33_36". Item indexes: KEY 0, GEM 1, POTION 2, MASK 3, LANTERN 4,
 * SWORD 5; areas FLOOR 0, WALL 1, DOWN 2, UP 3, CHEST 4, SIGN 5, PORTAL 6, PIT 7, ALTAR 8, RUNE 9;
 * NPCs HERMIT 0, RAT 1.
 */
final class World {
    static final int KEY = 0, GEM = 1, POTION = 2, MASK = 3, LANTERN = 4, SWORD = 5;
    static final int FLOOR = 0, CHEST = 4, ALTAR = 8;
    static final int HERMIT = 0, RAT = 1;

    private World() {
    }

    /** Reloads everything, so every static list and area state starts as shipped. */
    static void load() throws Exception {
        DataInputStream strings = new DataInputStream(GameThread.class.getResourceAsStream("/33_37"));
        Strings.load(strings);
        strings.close();
        GameThread.gameState = new Session(-1, -1, -1, -1);
        Method loadLevel = GameThread.class.getDeclaredMethod("loadLevel", String.class);
        loadLevel.setAccessible(true);
        loadLevel.invoke(null, "33_36");
    }

    /**
     * Loads the map ("0.0" or "1.0") as the current level and puts the player on it: at the start
     * cell 2,3 on "0.0", at the stairs' arrival 2,2 on "1.0".
     */
    static MapData map(String label) throws Exception {
        MapView.level = ResourceLoader.loadMap(label, GameThread.gameState);
        int column = 2;
        int row = "0.0".equals(label) ? 3 : 2;
        GameThread.gameState.setViewport(new Rect(MapView.level.sectionId, 0, column, row));
        MapView.level.getTile(column, row).occupant = GameThread.gameState.data;
        return MapView.level;
    }

    static ActionTarget item(int index) {
        return (ActionTarget) ResourceLoader.getItems().get(index);
    }

    static MapArea area(int index) {
        return (MapArea) ResourceLoader.getMapElements().get(index);
    }

    static Npc npc(int index) {
        return (Npc) ResourceLoader.getNpcs().get(index);
    }
}
