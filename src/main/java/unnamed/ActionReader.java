package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the records of the adventure and map files. An item, area or NPC record ends with the
 * index of its action group (-1 for none), which is put into the ids holder and bound once the
 * groups are read.
 */
public final class ActionReader {
    private final Session session;

    public ActionReader(Session session) {
        this.session = session;
    }

    public static Adventure readAdventure(DataInputStream stream, ActionReader reader) throws IOException {
        return new Adventure(stream, reader);
    }

    public static Rect readRect(DataInputStream stream) throws IOException {
        return new Rect(stream);
    }

    public static SlotList readSlotList(DataInputStream stream, ActionReader reader) throws IOException {
        return new SlotList(stream, reader);
    }

    /**
     * Lev's line and the partner's reply, as two string ids.
     */
    public SlotList.LevelInfo readLevelInfo(DataInputStream stream) throws IOException {
        return new SlotList.LevelInfo(Strings.get(stream.readShort()), Strings.get(stream.readShort()));
    }

    /**
     * fileId, imageId, frame and variant.
     */
    public ImageKey readImageKey(DataInputStream stream) throws IOException {
        return new ImageKey(stream.readShort(), stream.readShort(), stream.readByte(), stream.readByte());
    }

    /**
     * Name and description ids, image, kind, slot, the two hint bytes, flags (1 light, 2 overlay),
     * damage dice and sides, attack bonus, armour and the group index.
     */
    public ActionTarget readItem(DataInputStream stream, ObjectHolder ids, ActionReader reader) throws IOException {
        ActionTarget item = new ActionTarget();
        item.nameId = stream.readShort();
        item.descriptionId = stream.readShort();
        item.imageKey = readImageKey(stream);
        item.kind = stream.readByte();
        item.equipSlot = stream.readByte();
        item.usable = stream.readByte();
        item.usableWith = stream.readByte();
        byte flags = stream.readByte();
        item.light = (flags & 1) != 0;
        item.overlay = (flags & 2) != 0;
        item.damageDice = stream.readByte();
        item.damageSides = stream.readByte();
        item.attackBonus = stream.readByte();
        item.armour = stream.readByte();
        readGroupIndex(stream, item, ids);
        return item;
    }

    /**
     * Size in parts, the image and description id of each state, the state count, first and
     * target state, whether it is a container, the items in it and the group index.
     */
    public MapArea readMapArea(DataInputStream stream, ObjectHolder ids, ObjectList items, ActionReader reader) throws IOException {
        MapArea area = new MapArea();
        area.parts = new MapPart[stream.readByte()][stream.readByte()];
        int states = stream.readByte();
        area.imageKeys = new ImageKey[states];
        area.descriptionIds = new short[states];
        for (int i = 0; i < states; i++) {
            area.imageKeys[i] = readImageKey(stream);
        }
        for (int i = 0; i < states; i++) {
            area.descriptionIds[i] = stream.readShort();
        }
        area.stateCount = stream.readByte();
        area.currentState = stream.readByte();
        area.targetState = stream.readByte();
        area.blocking = stream.readBoolean();
        int count = stream.readByte();
        for (int i = 0; i < count; i++) {
            area.addItem((ActionTarget) items.get(stream.readShort()));
        }
        readGroupIndex(stream, area, ids);
        return area;
    }

    public MapPart readMapPart(DataInputStream stream, ObjectList areas) throws IOException {
        return new MapPart(stream, areas);
    }

    /**
     * Image, hit points and their maximum, state, hostility, damage dice and sides, attack bonus,
     * armour and the group index.
     */
    public Npc readNpc(DataInputStream stream, ObjectList items, ObjectHolder ids) throws IOException {
        Npc npc = new Npc();
        npc.imageKey = readImageKey(stream);
        short value = stream.readShort();
        npc.maxValue = stream.readShort();
        npc.setValue(value);
        npc.state = stream.readByte();
        npc.hostile = stream.readBoolean();
        npc.damageDice = stream.readByte();
        npc.damageSides = stream.readByte();
        npc.attackBonus = stream.readByte();
        npc.armour = stream.readByte();
        readGroupIndex(stream, npc, ids);
        return npc;
    }

    /**
     * A count of effects, each with its trigger, type, label id, the item it needs (-1 for none),
     * its condition and its actions.
     */
    public ActionGroup readActionGroup(DataInputStream stream, ObjectList areas, ObjectList items, ObjectList npcs, ActionReader reader) throws IOException {
        ActionGroup group = new ActionGroup();
        int count = stream.readByte();
        for (int i = 0; i < count; i++) {
            byte trigger = stream.readByte();
            byte type = stream.readByte();
            String label = Strings.get(stream.readShort());
            ActionTarget item = (ActionTarget) items.get(stream.readShort());
            Condition condition = new Condition(stream, areas, items, npcs);
            Action[] actions = new Action[stream.readByte()];
            for (int j = 0; j < actions.length; j++) {
                actions[j] = new Action(stream, areas, reader);
            }
            group.add(trigger, new ItemEffect(type, label, item, condition, actions));
        }
        return group;
    }

    /**
     * A map file: section, sub section, width, height and light mode; then row by row each tile's
     * part indexes and item indexes; then the NPCs with their cells; then "***MAP***".
     */
    public MapData readMap(DataInputStream stream, ObjectList items, ObjectList npcs) throws IOException {
        MapData map = new MapData(this.session, stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readByte());
        ObjectList parts = ResourceLoader.getParts();
        for (int row = 0; row < map.height; row++) {
            for (int column = 0; column < map.width; column++) {
                MapPart[] tileParts = new MapPart[stream.readByte()];
                for (int i = 0; i < tileParts.length; i++) {
                    tileParts[i] = (MapPart) parts.get(stream.readShort());
                }
                Tile tile = new Tile(tileParts);
                int count = stream.readByte();
                for (int i = 0; i < count; i++) {
                    tile.addItem((ActionTarget) items.get(stream.readShort()));
                }
                map.setTile(column, row, tile);
            }
        }
        int count = stream.readByte();
        for (int i = 0; i < count; i++) {
            map.place((Npc) npcs.get(stream.readShort()), stream.readShort(), stream.readShort());
        }
        if (!stream.readUTF().equals("***MAP***")) {
            throw new RuntimeException("Expected '***MAP***' to load.");
        }
        map.updateObstacles();
        return map;
    }

    private static void readGroupIndex(DataInputStream stream, Object owner, ObjectHolder ids) throws IOException {
        short groupIndex = stream.readShort();
        if (groupIndex != -1) {
            ids.put(owner, new Short(groupIndex));
        }
    }
}
