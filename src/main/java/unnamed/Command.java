package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One change of the game world. The type decides which fields are used:
 * 0 a turn passed, 1 the player moves, 2 an area changes state, 3 and 4 an item is removed from or
 * added to a container, 5 a counter moves, 6 an NPC's value changes, 7 a nested queue, 8 and 9 a
 * quest is added or removed, 10 the player's value changed, 11 an NPC event, 13 an NPC is placed,
 * 14 the game ends and 15 a counter turns.
 */
public final class Command {

    /** One shared command of type 0 that only marks an input as a turn. */
    public static final Command NONE = new Command((byte) 0);

    public byte type;
    /** The cell of the change; section and sub id are -1 unless a whole Rect was given. */
    public Rect position;
    /** The area of type 2 and the container of types 3 and 4; null means the tile at position. */
    public MapArea target;
    /** The new state of type 2. */
    public byte flag;
    /** The NPC index of types 5, 6, 11, 13 and 15. */
    public short valueA;
    /** The start cell of a type 5 move. */
    public short fromColumn;
    public short fromRow;
    /** The item index of types 3 and 4. */
    public short itemIndex;
    /** The direction (0 up, 2 right, 4 down, 6 left) of types 1, 5 and 15. */
    public byte direction;
    /** The amount of types 6 (subtracted from the NPC's value) and 10. */
    public byte amount;
    /** The string id of types 7, 8 and 9. */
    public short textId;
    private CommandQueue events = new CommandQueue();

    public Command(byte type) {
        this.type = type;
        this.position = new Rect(-1, -1);
    }

    /**
     * Type 1 with its direction, or type 2 with the area's new state.
     */
    public Command(byte type, int column, int row, MapArea target, byte value) {
        this(type, column, row, target);
        if (type == 1) {
            this.direction = value;
        } else {
            this.flag = value;
        }
    }

    /**
     * Types 3 and 4: the item index, and the container or null for the tile.
     */
    public Command(byte type, int column, int row, MapArea target, short itemIndex) {
        this(type, column, row, target);
        this.itemIndex = itemIndex;
    }

    /**
     * Types 7, 8 and 9: the string id and a value.
     */
    public Command(byte type, int column, int row, short textId, short value) {
        this(type, column, row, null);
        this.textId = textId;
        this.valueA = value;
    }

    /**
     * Type 6 with the amount, or type 15 with the direction, for the NPC of the given index.
     */
    public Command(byte type, int column, int row, short npcIndex, byte value) {
        this(type, column, row, null);
        this.valueA = npcIndex;
        if (type == 15) {
            this.direction = value;
        } else {
            this.amount = value;
        }
    }

    /**
     * Type 5: the NPC of the given index moves from one cell to the column and row.
     */
    public Command(byte type, int column, int row, short npcIndex, int fromColumn, int fromRow, byte direction) {
        this(type, column, row, null);
        this.valueA = npcIndex;
        this.fromColumn = (short) fromColumn;
        this.fromRow = (short) fromRow;
        this.direction = direction;
    }

    /**
     * Type 10 with the player's value change.
     */
    public Command(byte type, int column, int row, byte value) {
        this(type, column, row, null);
        this.amount = value;
    }

    /**
     * Type 13: the NPC of the given index is placed at the region.
     */
    public Command(byte type, Rect region, short npcIndex) {
        this.type = type;
        this.position = new Rect(region);
        this.valueA = npcIndex;
    }

    private Command(byte type, int column, int row, MapArea target) {
        this.type = type;
        this.position = new Rect(column, row);
        this.target = target;
    }

    /**
     * Reads what GameThread.saveGame writes after the type byte: the region, the target area index
     * and the fields of the type.
     */
    public Command(DataInputStream stream, byte type) throws IOException {
        this.type = type;
        this.position = new Rect(stream);
        this.target = (MapArea) ResourceLoader.getMapElements().get(stream.readShort());
        switch (type) {
            case 2:
                this.flag = stream.readByte();
                break;
            case 3:
            case 4:
                this.itemIndex = stream.readShort();
                break;
            case 5:
                this.valueA = stream.readShort();
                this.fromColumn = stream.readShort();
                this.fromRow = stream.readShort();
                this.direction = stream.readByte();
                this.flag = stream.readByte();
                break;
            case 6:
                this.valueA = stream.readShort();
                this.amount = stream.readByte();
                break;
            case 8:
                this.textId = stream.readShort();
                break;
            case 11:
            case 13:
                this.valueA = stream.readShort();
                break;
            case 15:
                this.valueA = stream.readShort();
                this.direction = stream.readByte();
                break;
            default:
                throw new RuntimeException("Could not read changeEvent-type " + type);
        }
    }

    /**
     * The container of types 3 and 4: the target area, or the tile at the position.
     */
    public Object getSubject(MapData level) {
        if (this.target != null) {
            return this.target;
        }
        return level.getTile(this.position.column, this.position.row);
    }

    /**
     * The NPC of types 5, 6, 13 and 15.
     */
    public Counter getCounter() {
        return (Counter) ResourceLoader.getNpcs().get(this.valueA);
    }

    /**
     * The nested queue of type 7; nothing fills it yet, so it is empty.
     */
    public CommandQueue getEvents() {
        return this.events;
    }

    public boolean animatesMoves() {
        return true;
    }
}
