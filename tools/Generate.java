// Writes the game's data files and blank placeholder images into src/main/resources.
// Run from the project root: java tools/Generate.java src/main/resources
// Neither the game nor CI runs it; its output is committed.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Builds every data file in memory, one table after another, through static helpers. The shared
 * string list grows as each table is written, so that list is saved only once the other tables
 * hold their final indexes.
 */
public class Generate {
    /**
     * Output directory that file() and png() resolve every name against. main sets it before
     * anything is written.
     */
    static File out;
    /**
     * String table in index order. An entry's position is the number written wherever that text is
     * referenced.
     */
    static final List<String> strings = new ArrayList<>();

    /**
     * Each call appends a new entry even when the text is already present, so repeated text gets a
     * fresh index. The cast to short wraps past 32767 entries.
     */
    static short s(String text) {
        strings.add(text);
        return (short) (strings.size() - 1);
    }

    // ------------------------------------------------------------ the adventure's indexes
    // items (the last two are the starting kit)
    static final int KEY = 0, GEM = 1, POTION = 2, MASK = 3, LANTERN = 4, SWORD = 5;
    // areas, one part each, part index = area index
    static final int FLOOR = 0, WALL = 1, DOWN = 2, UP = 3, CHEST = 4, SIGN = 5, PORTAL = 6, PIT = 7, ALTAR = 8, RUNE = 9;
    // npcs
    static final int HERMIT = 0, RAT = 1;
    // action groups
    static final int G_DOWN = 0, G_UP = 1, G_CHEST = 2, G_SIGN = 3, G_PORTAL = 4, G_PIT = 5, G_HERMIT = 6, G_POTION = 7, G_ALTAR = 8, G_RUNE = 9;

    /**
     * s("") reserves index 0, the index effect() writes for an empty label. writeStrings must
     * follow writeAdventure, because that method is where the strings are added.
     */
    public static void main(String[] args) throws Exception {
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        s("");
        writeAdventure();
        writeMaps();
        writeStrings();
        writeImages();
        writeMidi();
    }

    /**
     * Supplies a file's content, written to the stream that file() buffers.
     */
    interface Body {
        void write(DataOutputStream d) throws IOException;
    }

    /**
     * The whole body is built in memory before the output file is opened. A body that throws
     * leaves no file behind and does not truncate an existing one.
     */
    static void file(String name, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        body.write(d);
        d.close();
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(bytes.toByteArray());
        }
    }

    /**
     * Six bytes per key: file id, image id, frame, then a zero byte.
     */
    static void imageKey(DataOutputStream d, int fileId, int imageId, int frame) throws IOException {
        d.writeShort(fileId);
        d.writeShort(imageId);
        d.writeByte(frame);
        d.writeByte(0);
    }

    /**
     * Eight bytes: four shorts in section, sub, column, row order, the order World.map passes to
     * the Rect constructor.
     */
    static void rect(DataOutputStream d, int section, int sub, int column, int row) throws IOException {
        d.writeShort(section);
        d.writeShort(sub);
        d.writeShort(column);
        d.writeShort(row);
    }

    // ------------------------------------------------------------ conditions and actions
    static void always(DataOutputStream d) throws IOException {
        // negated "floor is in state -128": always true
        d.writeBoolean(true);
        d.writeByte(1);
        d.writeByte(-128);
        d.writeShort(FLOOR);
    }

    /**
     * Condition type 0. The portal passes GEM with ALTAR as the group, and the hermit passes KEY
     * with -1.
     */
    static void hasItem(DataOutputStream d, boolean negated, int item, int group) throws IOException {
        d.writeBoolean(negated);
        d.writeByte(0);
        d.writeShort(item);
        d.writeShort(group);
    }

    /**
     * Condition type 2, never negated. The rat is written with value 6, so the rune's npcValue(d,
     * 6, RAT) matches only the unhurt rat.
     */
    static void npcValue(DataOutputStream d, int value, int npc) throws IOException {
        d.writeBoolean(false);
        d.writeByte(2);
        d.writeByte(value);
        d.writeShort(npc);
    }

    /**
     * Every action starts with a false flag and a type byte. The caller then appends the fields
     * for that type.
     */
    static void actionHeader(DataOutputStream d, int type) throws IOException {
        d.writeBoolean(false);
        d.writeByte(type);
    }

    /**
     * Action type 0 with a target cell. The sub field is fixed at 0.
     */
    static void teleport(DataOutputStream d, int section, int column, int row) throws IOException {
        actionHeader(d, 0);
        rect(d, section, 0, column, row);
    }

    /**
     * Action type 1: area index, new state, then a trailing byte 1.
     */
    static void setState(DataOutputStream d, int area, int state) throws IOException {
        actionHeader(d, 1);
        d.writeShort(area);
        d.writeByte(state);
        d.writeByte(1);
    }

    /**
     * Types 2 and 3 share this layout. The hermit's type 2 gives the key, and type 3 follows the
     * potion's drink effect and the gem's placing.
     */
    static void itemAction(DataOutputStream d, int type, int item) throws IOException {
        actionHeader(d, type);
        d.writeShort(item);
    }

    /**
     * Types 7 and 8 carry a text index. SaveTest shows 7 adding a quest and 8 removing one: after
     * the chest opens, only "Bring the gem to the altar" remains.
     */
    static void textAction(DataOutputStream d, int type, short text) throws IOException {
        actionHeader(d, type);
        d.writeShort(text);
    }

    /**
     * An empty label writes index 0 instead of adding a string.
     */
    static void effect(DataOutputStream d, int trigger, int type, String label, int item) throws IOException {
        d.writeByte(trigger);
        d.writeByte(type);
        d.writeShort(label.isEmpty() ? 0 : s(label));
        d.writeShort(item);
    }

    // ------------------------------------------------------------ adventure file
    static void writeAdventure() throws IOException {
        // Registered before file() runs, so the lambda below only writes the indexes already
        // taken.
        short prolog = s("Lev wakes up in a quiet room. <br> An old hermit lives here, and a portal sleeps in the corner. Find a way to wake it.");
        short epilog = s("The portal flares up and carries Lev home. <br> The hermit waves goodbye.");
        short[] credits = {s("Lev's Journey"), s("+Made with MIDP 2.0"), s("Thanks for playing")};
        short questChest = s("Open the old chest");
        short questAltar = s("Bring the gem to the altar");
        // The start cell 2,3 in section 0 is the one World.map uses on "0.0". Each table ends with
        // its own marker string.
        file("33_36", d -> {
            rect(d, 0, 0, 2, 3);
            d.writeShort(prolog);
            d.writeShort(epilog);
            d.writeByte(credits.length);
            for (short c : credits) d.writeShort(c);
            d.writeUTF("***ADVENTURE***");

            // items: name, description, image, kind, slot, usable, count, flags, dice, sides, attack, armour, group
            Object[][] items = {
                {"Iron key", "A heavy iron key.", 0, -1, 0, 1, 0, 0, 0, 0, 0, -1},
                {"Blue gem", "A gem that hums with power.", 0, -1, 0, 1, 0, 0, 0, 0, 0, -1},
                {"Healing potion", "It smells of herbs.", 0, -1, 1, 0, 0, 0, 0, 0, 0, G_POTION},
                {"Mask of shadows", "Everything looks darker through it.", 0, 0, 0, 0, 2, 0, 0, 0, 1, -1},
                {"Lantern", "It lights the dark.", 0, 3, 0, 0, 1, 0, 0, 0, 0, -1},
                {"Short sword", "A plain but sharp sword.", 2, 4, 0, 0, 0, 1, 6, 1, 0, -1},
            };
            // Columns 2 to 10 go out as single bytes and column 11 as a short, so -1 there fits as
            // the no-group value. Every value must be an Integer, or the cast throws.
            d.writeShort(items.length);
            for (int i = 0; i < items.length; i++) {
                Object[] it = items[i];
                d.writeShort(s((String) it[0]));
                d.writeShort(s((String) it[1]));
                imageKey(d, 2, i, 0);
                for (int f = 2; f <= 10; f++) d.writeByte((Integer) it[f]);
                d.writeShort((Integer) it[11]);
            }
            d.writeUTF("***ITEMS***");

            // areas: states (description per state), state count, first, target, container, items, group, passable, see-through
            Object[][] areas = {
                {new String[]{""}, 0, 0, 0, false, new int[0], -1, 1, 1},
                {new String[]{"A rough stone wall."}, 0, 0, 0, false, new int[0], -1, 0, 0},
                {new String[]{"Stairs lead down into the dark."}, 0, 0, 0, false, new int[0], G_DOWN, 1, 1},
                {new String[]{"Stairs lead up to the light."}, 0, 0, 0, false, new int[0], G_UP, 1, 1},
                {new String[]{"An old chest. It is locked.", "The chest stands open."}, 1, 0, 1, true, new int[]{GEM}, G_CHEST, 0, 1},
                {new String[]{"A weathered sign.", "A sign you have read."}, 1, 0, 1, false, new int[0], G_SIGN, 0, 1},
                {new String[]{"A sleeping portal."}, 0, 0, 0, false, new int[0], G_PORTAL, 1, 1},
                {new String[]{"A deep pit."}, 0, 0, 0, false, new int[0], G_PIT, 1, 1},
                {new String[]{"An altar with a hollow for a gem.", "The gem glows on the altar."}, 1, 0, 1, false, new int[0], G_ALTAR, 0, 1},
                {new String[]{"A glowing rune on the floor."}, 0, 0, 0, false, new int[0], G_RUNE, 1, 1},
            };
            // next numbers area images across all areas, one per state. Example: state counts
            // 1,1,1,1,2,2,1,1,2,1 use images 0 to 12, matching the 13 colours of 1_n in
            // writeImages.
            int[] firstImage = new int[areas.length];
            int next = 0;
            d.writeShort(areas.length);
            for (int i = 0; i < areas.length; i++) {
                Object[] a = areas[i];
                String[] descriptions = (String[]) a[0];
                d.writeByte(1);
                d.writeByte(1);
                d.writeByte(descriptions.length);
                firstImage[i] = next;
                for (int k = 0; k < descriptions.length; k++) imageKey(d, 1, next++, 0);
                // An empty description, as on FLOOR, is written as -1 rather than a string index.
                for (String text : descriptions) d.writeShort(text.isEmpty() ? -1 : s(text));
                d.writeByte((Integer) a[1]);
                d.writeByte((Integer) a[2]);
                d.writeByte((Integer) a[3]);
                d.writeBoolean((Boolean) a[4]);
                // The contents count is a single byte followed by item indexes, so the chest lists
                // GEM.
                int[] contents = (int[]) a[5];
                d.writeByte(contents.length);
                for (int c : contents) d.writeShort(c);
                d.writeShort((Integer) a[6]);
            }
            d.writeUTF("***MAP_ELEMENTS***");
            // One part per area, in area order, so part i belongs to area i. Columns 7 and 8 of
            // each row give the passable and see-through bytes.
            d.writeShort(areas.length);
            for (int i = 0; i < areas.length; i++) {
                Object[] a = areas[i];
                d.writeShort(0);
                d.writeShort(0);
                d.writeShort(i);
                int states = ((String[]) a[0]).length;
                d.writeByte(states);
                // One zero byte per state, so the state count written just above must match.
                for (int k = 0; k < states; k++) d.writeByte(0);
                d.writeByte((Integer) a[7]);
                d.writeByte((Integer) a[8]);
                d.writeByte(0);
                d.writeByte(0);
                d.writeByte(32);
                d.writeByte(32);
            }
            d.writeUTF("***MAP_ELEMENT_PARTS***");

            // npcs: image, value, max, state, hostile, dice, sides, attack, armour, group
            d.writeShort(2);
            imageKey(d, 4, 0, 38);
            d.writeShort(10); d.writeShort(10); d.writeByte(0); d.writeBoolean(false);
            d.writeByte(1); d.writeByte(2); d.writeByte(0); d.writeByte(0); d.writeShort(G_HERMIT);
            imageKey(d, 5, 0, 38);
            d.writeShort(6); d.writeShort(6); d.writeByte(0); d.writeBoolean(true);
            d.writeByte(1); d.writeByte(3); d.writeByte(0); d.writeByte(0); d.writeShort(-1);
            d.writeUTF("***NPCS***");

            // action groups
            d.writeShort(10);
            // G_DOWN: a choice on entering
            d.writeByte(1);
            // Lands on 2,2 of section 1, the cell World.map uses as the stairs' arrival on "1.0".
            effect(d, 1, 0, "Go down", -1); always(d); d.writeByte(1); teleport(d, 1, 2, 2);
            // G_UP: automatic
            d.writeByte(1);
            // Lands on 4,5 of "0.0", the floor cell left of the D at 5,5, so arriving does not
            // stand on the down stairs.
            effect(d, 1, 1, "Go up", -1); always(d); d.writeByte(1); teleport(d, 0, 4, 5);
            // G_CHEST: the key opens it
            d.writeByte(1);
            effect(d, 2, 1, "Unlock", KEY); always(d); d.writeByte(3);
            // State 1 selects the chest's second description, "The chest stands open.".
            setState(d, CHEST, 1); textAction(d, 8, questChest); textAction(d, 7, questAltar);
            // G_SIGN: read it; it is marked read even after Cancel
            d.writeByte(2);
            effect(d, 0, 0, "Read", -1); always(d); d.writeByte(1);
            // Action 11 writes a title, a pair count, then prompt/reply string pairs. The sign's
            // single pair has -1 as its prompt.
            actionHeader(d, 11); d.writeShort(s("Sign")); d.writeShort(1);
            d.writeShort(-1); d.writeShort(s("The altar wakes the portal. The stairs lead to the cellar."));
            effect(d, 0, 2, "", -1); always(d); d.writeByte(1); setState(d, SIGN, 1);
            // G_PORTAL: ends the game once the gem lies on the altar
            d.writeByte(1);
            // Action 12 carries no fields. The condition holds only when the gem lies on the
            // altar.
            effect(d, 1, 1, "Enter", -1); hasItem(d, false, GEM, ALTAR); d.writeByte(1); actionHeader(d, 12);
            // G_PIT
            d.writeByte(1);
            // Action 9 carries one signed byte: -127 here, 10 for the potion.
            effect(d, 1, 1, "Fall", -1); always(d); d.writeByte(1); actionHeader(d, 9); d.writeByte(-127);
            // G_HERMIT: talk once, get the key and a quest
            d.writeByte(1);
            // Negated: Talk is offered only while the player lacks the key, so the key is handed
            // out once.
            effect(d, 0, 0, "Talk", -1); hasItem(d, true, KEY, -1); d.writeByte(3);
            // Two prompt/reply pairs, unlike the sign's one.
            actionHeader(d, 11); d.writeShort(s("Hermit")); d.writeShort(2);
            d.writeShort(s("Who are you?")); d.writeShort(s("Just an old man. Take this key."));
            d.writeShort(s("What is it for?")); d.writeShort(s("The chest. The gem inside wakes the portal."));
            itemAction(d, 2, KEY); textAction(d, 7, questChest);
            // G_POTION
            d.writeByte(1);
            effect(d, 0, 0, "Drink", -1); always(d); d.writeByte(2);
            actionHeader(d, 9); d.writeByte(10); itemAction(d, 3, POTION);
            // G_ALTAR: the gem goes onto the altar
            d.writeByte(1);
            effect(d, 2, 1, "Place the gem", GEM); always(d); d.writeByte(4);
            itemAction(d, 3, GEM); actionHeader(d, 4); d.writeShort(GEM); d.writeShort(ALTAR);
            setState(d, ALTAR, 1); textAction(d, 8, questAltar);
            // G_RUNE: hurts the unhurt rat
            d.writeByte(1);
            effect(d, 0, 0, "Touch", -1); npcValue(d, 6, RAT); d.writeByte(1);
            // Action 13 names an NPC and a signed change. 6 plus -3 leaves the rat at 3, the value
            // SaveTest expects after the rune.
            actionHeader(d, 13); d.writeShort(RAT); d.writeByte(-3);
            d.writeUTF("***ACTIONGROUPSS***");

            // image index: every counter frame is column 0 of its sheet
            int[] frames = new int[16 + 12];
            // Frames 36 to 51 and then 61 to 72. The NPC image keys' frame 38 is the third of the
            // first range.
            for (int f = 0; f < 16; f++) frames[f] = 36 + f;
            for (int f = 0; f < 12; f++) frames[16 + f] = 61 + f;
            // 28 frames for each of sheets 3, 4 and 5 gives 84 entries.
            d.writeShort(3 * frames.length);
            for (int sheet = 3; sheet <= 5; sheet++) {
                for (int f : frames) {
                    imageKey(d, sheet, 0, f);
                    d.writeShort(0);
                    d.writeByte(32);
                    d.writeByte(32);
                }
            }
            d.writeUTF("***IMAGEIDXS***");
        });
    }

    // ------------------------------------------------------------ map files
    static void writeMaps() throws IOException {
        writeMap("0.0", 0, 0, new String[]{
            "WWWWWWW",
            "WH.S.CW",
            "W.....W",
            "W...I.W",
            "W.....W",
            "WPA..DW",
            "WWWWWWW"}, new int[][]{{HERMIT, 1, 1}});
        // The rat starts at 4,4. The R at 5,1 is the rune, not the rat.
        writeMap("1.0", 1, 1, new String[]{
            "WWWWWWW",
            "WU...RW",
            "W.....W",
            "W..W..W",
            "W.....W",
            "W....TW",
            "WWWWWWW"}, new int[][]{{RAT, 4, 4}});
    }

    /**
     * The width comes from the first row, so every row must be that long. Each cell writes a layer
     * count and part indexes, then an item count and item indexes.
     */
    static void writeMap(String name, int section, int light, String[] rows, int[][] npcs) throws IOException {
        file(name, d -> {
            d.writeShort(section);
            d.writeShort(0);
            d.writeShort(rows[0].length());
            d.writeShort(rows.length);
            d.writeByte(light);
            for (String row : rows) {
                for (char c : row.toCharArray()) {
                    // Only 'W' gives index 0 in "W". Feature letters map by position into the
                    // array, e.g. 'C' at index 2 gives CHEST.
                    int part = "W".indexOf(c) == 0 ? WALL : "DUCSPTAR".indexOf(c) >= 0
                        ? new int[]{DOWN, UP, CHEST, SIGN, PORTAL, PIT, ALTAR, RUNE}["DUCSPTAR".indexOf(c)] : -1;
                    if (part == WALL) {
                        d.writeByte(1);
                        d.writeShort(WALL);
                    } else if (part >= 0) {
                        // Two layers: floor beneath the feature.
                        d.writeByte(2);
                        d.writeShort(FLOOR);
                        d.writeShort(part);
                    } else {
                        d.writeByte(1);
                        d.writeShort(FLOOR);
                    }
                    // Only 'I' cells carry items: the potion and the mask.
                    if (c == 'I') {
                        d.writeByte(2);
                        d.writeShort(POTION);
                        d.writeShort(MASK);
                    } else {
                        d.writeByte(0);
                    }
                }
            }
            // The count is a byte, followed by index, column and row for each NPC.
            d.writeByte(npcs.length);
            for (int[] n : npcs) {
                d.writeShort(n[0]);
                d.writeShort(n[1]);
                d.writeShort(n[2]);
            }
            d.writeUTF("***MAP***");
        });
    }

    static void writeStrings() throws IOException {
        // Written last, so the count and order match every index handed out by s().
        file("33_37", d -> {
            // Strings are written with writeUTF, so each must stay within its 65535-byte encoded
            // limit.
            d.writeShort(strings.size());
            for (String text : strings) d.writeUTF(text);
            d.writeUTF("***STRINGS***");
        });
    }

    // ------------------------------------------------------------ images
    static void png(String name, int width, int height, int argb) throws IOException {
        // Color(argb, true) keeps the alpha byte, so the fill may be translucent.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "png", new File(out, name));
    }

    /**
     * Names carry no extension. ImageIO writes PNG data regardless of the name.
     */
    static void writeImages() throws IOException {
        // splash logos and the main-menu logo
        png("33_5", 180, 60, 0xFF3C5A8C);
        png("33_22", 180, 60, 0xFF8C3C5A);
        png("33_4", 180, 60, 0xFF5A8C3C);
        png("33_21", 200, 200, 0xFF506E30);
        // map HUD: centre frame, mode icons, buttons, overlay, bubble, end logo
        png("33_0", 32, 32, 0x50FFFF00);
        png("33_1", 16, 16, 0xFF2080E0);
        png("33_2", 16, 12, 0xFF606060);
        png("33_3", 16, 12, 0xFF909090);
        png("33_6", 240, 320, 0x60200040);
        png("33_7", 16, 16, 0xFFE04020);
        png("33_8", 16, 16, 0xFFE0A020);
        png("33_9", 32, 32, 0xC0F0F0E0);
        png("33_10", 100, 60, 0xFF3C5A8C);
        // menu row and selector
        png("33_11", 110, 20, 0xFFDEBE28);
        png("33_23", 6, 20, 0xFF8C3C1E);
        // titled dialog: bottom, left, right
        png("33_24", 200, 16, 0xFFB4966E);
        png("33_25", 8, 200, 0xFFB4966E);
        png("33_26", 8, 200, 0xFFB4966E);
        // plain dialog: header, side, footer; compact dialog: header, side
        png("33_27", 190, 16, 0xFFA08C64);
        png("33_28", 8, 200, 0xFFA08C64);
        png("33_31", 190, 16, 0xFFA08C64);
        png("33_29", 190, 6, 0xFFA08C64);
        png("33_30", 8, 84, 0xFFA08C64);
        // inventory panel: border, frame, tab bar, tab, digits, arrow, slots, placeholders
        png("33_13", 3, 220, 0xFF3C3C41);
        png("33_14", 220, 3, 0xFF3C3C41);
        png("33_15", 220, 3, 0xFF50505A);
        png("33_16", 4, 136, 0xFF50505A);
        // Five 8-pixel-wide cells across 40 pixels, each filled in its own colour.
        BufferedImage digits = new BufferedImage(40, 11, BufferedImage.TYPE_INT_ARGB);
        int[] cells = {0xFFF0F0F0, 0xFFA0A0A0, 0xFF60A0E0, 0xFF60E0A0, 0xFFE0A060};
        for (int i = 0; i < 5; i++) {
            Graphics2D g = digits.createGraphics();
            g.setColor(new Color(cells[i], true));
            g.fillRect(i * 8, 0, 8, 11);
            g.dispose();
        }
        ImageIO.write(digits, "png", new File(out, "33_18"));
        png("33_19", 8, 6, 0xFFF0F0F0);
        // Two 29-pixel squares side by side, one per slot look.
        BufferedImage slots = new BufferedImage(58, 29, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = slots.createGraphics();
        g.setColor(new Color(0x80FFD040, true));
        g.fillRect(0, 0, 29, 29);
        g.setColor(new Color(0x40000000, true));
        g.fillRect(29, 0, 29, 29);
        g.dispose();
        ImageIO.write(slots, "png", new File(out, "33_20"));
        png("33_12", 227, 27, 0x30FFFFFF);

        // area images (1_n), one per state, in the order the areas list them
        int[] areaColors = {0xFF8C7A5A, 0xFF4A4440, 0xFF303050, 0xFFB0B0D0, 0xFF7A4A1E, 0xFFC08A3E,
            0xFFC8B070, 0xFFE8D8A0, 0xFF60E0F0, 0xFF101010, 0xFF909090, 0xFF40A0FF, 0xFFA040E0};
        // 13 images, 1_0 to 1_12, one per area state in the order the area table assigned them.
        for (int i = 0; i < areaColors.length; i++) png("1_" + i, 32, 32, areaColors[i]);
        // item icons (2_n)
        int[] itemColors = {0xFF707070, 0xFF2040FF, 0xFFE02040, 0xFF202020, 0xFFFFE060, 0xFFD0D0E0};
        // One icon per item, matching imageKey(d, 2, i, 0) in the item table.
        for (int i = 0; i < itemColors.length; i++) png("2_" + i, 16, 16, itemColors[i]);
        // counter sheets: player, hermit, rat
        png("3", 32, 32, 0xFF2060C0);
        png("4", 32, 32, 0xFF40A040);
        png("5", 32, 32, 0xFF903020);
    }

    static void writeMidi() throws IOException {
        // A Standard MIDI File header chunk: length 6, format 0, one track, 96 ticks per quarter
        // note.
        file("33_38", d -> {
            d.writeBytes("MThd");
            d.writeInt(6);
            d.writeShort(0);
            d.writeShort(1);
            d.writeShort(96);
            byte[] track = {0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 0, 0, (byte) 0xFF, 0x2F, 0};
            d.writeBytes("MTrk");
            // The chunk length is taken from the array, so it matches whatever bytes the track
            // holds.
            d.writeInt(track.length);
            d.write(track);
        });
    }
}
