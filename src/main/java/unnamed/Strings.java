package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's texts. The menu, manual and hint texts are here and can be used before any data is
 * loaded; the texts of an adventure come from its strings file and are looked up by id.
 */
public final class Strings {

    /** The lines of the main menu: title, subtitle, two lines under them and the footer. */
    public static final String[] labels = {
        "Lev's Journey", "a tile adventure", "", "", "v1.0"
    };

    private static String[] texts = new String[0];

    public static StringTable manual() {
        StringTable manual = new StringTable("Manual");
        manual.addRow(new String[]{"Walking", "Keys 2, 4, 6 and 8 walk up, left, right and down. Stepping on some places starts something."});
        manual.addRow(new String[]{"Looking", "Press * and then a direction to look at what lies there."});
        manual.addRow(new String[]{"Using", "Press 5 and then a direction to use what lies there: talk, read, open or pick up. Pressing 5 twice opens the action menu."});
        manual.addRow(new String[]{"Inventory", "Press # to open the inventory. Move with 2, 4, 6 and 8, choose with 5 and switch between items, stats and quests with #."});
        manual.addRow(new String[]{"Saving", "Choose Save in the action menu. Journey onward in the main menu goes on from there."});
        return manual;
    }

    public static String[] helpRow() {
        return new String[]{"Help", "Keys 2 and 8 move through menus and pages, 5 chooses or goes on."};
    }

    public static String[] firstEncounter() {
        return new String[]{"Someone is near", "Press 5 and a direction to talk or fight."};
    }

    public static String[] introPanel() {
        return new String[]{"Inventory", "This is your inventory. # switches between items, stats and quests."};
    }

    public static String[] introSlots() {
        return new String[]{"", "The left column holds what lies here."};
    }

    public static String[] introStats() {
        return new String[]{"", "The middle shows what you wear and hold."};
    }

    public static String[] introBackpack() {
        return new String[]{"", "The right column is your rucksack."};
    }

    public static String[] introUse() {
        return new String[]{"Use", "Some items can be used, like a potion."};
    }

    public static String[] introUseWith() {
        return new String[]{"Use with", "Some items work on things, like a key on a chest."};
    }

    /**
     * Reads a strings file: a count, the texts, then "***STRINGS***". Earlier texts are replaced.
     */
    public static void load(DataInputStream stream) throws IOException {
        String[] loaded = new String[stream.readShort()];
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = stream.readUTF();
        }
        if (!stream.readUTF().equals("***STRINGS***")) {
            throw new RuntimeException("Expected '***STRINGS***' to load.");
        }
        texts = loaded;
    }

    /**
     * The text of the id, always the same instance; an id outside the file gives "".
     */
    public static String get(short id) {
        return id >= 0 && id < texts.length ? texts[id] : "";
    }

    /**
     * The id of an equal text, or -1.
     */
    public static short idOf(String text) {
        for (short i = 0; i < texts.length; i++) {
            if (texts[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }
}
