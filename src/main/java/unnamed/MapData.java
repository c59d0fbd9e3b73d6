package unnamed;

/**
 * One map section: its tiles, the NPCs placed on it and the lines that block sight. It applies the
 * commands of the game to this model before MapView draws them.
 */
public final class MapData {
    public short sectionId;
    public short subId;
    public short width;
    public short height;
    /** 1 marks a dark section. */
    public byte lightMode;
    /** The segments x1, y1, x2, y2 in map pixels that block sight: a cross through every tile that
     * does, a pixel short of its edges. */
    public ObjectList obstacles = new ObjectList();
    private final Tile[][] tiles;
    private final ObjectList placements = new ObjectList();
    private final Session session;

    public MapData(Session session, int sectionId, int subId, int width, int height, byte lightMode) {
        this.session = session;
        this.sectionId = (short) sectionId;
        this.subId = (short) subId;
        this.width = (short) width;
        this.height = (short) height;
        this.lightMode = lightMode;
        this.tiles = new Tile[width][height];
    }

    public void setTile(int column, int row, Tile tile) {
        this.tiles[column][row] = tile;
    }

    /**
     * The tile, or null outside the map.
     */
    public Tile getTile(int column, int row) {
        if (column < 0 || row < 0 || column >= this.width || row >= this.height) {
            return null;
        }
        return this.tiles[column][row];
    }

    public short[] getTilePosition(Tile tile) {
        for (short column = 0; column < this.width; column++) {
            for (short row = 0; row < this.height; row++) {
                if (this.tiles[column][row] == tile) {
                    return new short[]{column, row};
                }
            }
        }
        return null;
    }

    /**
     * The cell the counter stands on, or null.
     */
    public short[] getCounterPosition(Counter counter) {
        for (short column = 0; column < this.width; column++) {
            for (short row = 0; row < this.height; row++) {
                if (this.tiles[column][row].occupant == counter) {
                    return new short[]{column, row};
                }
            }
        }
        return null;
    }

    /**
     * Every cell that holds a part of the area.
     */
    public ObjectList positionsOf(MapArea area) {
        ObjectList positions = new ObjectList();
        for (short column = 0; column < this.width; column++) {
            for (short row = 0; row < this.height; row++) {
                MapPart[] parts = this.tiles[column][row].parts;
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].map == area) {
                        positions.add(new short[]{column, row});
                        break;
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Places the NPC on the cell.
     */
    public void place(Npc npc, int column, int row) {
        this.tiles[column][row].occupant = npc;
        this.placements.add(new Placement(npc, new Rect(this.sectionId, this.subId, column, row)));
    }

    /**
     * The placements in the section whose counters have at least the given value; -1 takes all.
     */
    public ObjectList placementsAt(short sectionId, short subId, int minimumValue) {
        ObjectList result = new ObjectList();
        for (short i = 0; i < this.placements.size; i++) {
            Placement placement = (Placement) this.placements.get(i);
            if (placement.rect.sectionId == sectionId && placement.rect.subId == subId
                    && (minimumValue == -1 || placement.counter.value >= minimumValue)) {
                result.add(placement);
            }
        }
        return result;
    }

    public ObjectList getNpcs() {
        ObjectList npcs = new ObjectList();
        for (short i = 0; i < this.placements.size; i++) {
            npcs.add(((Placement) this.placements.get(i)).counter);
        }
        return npcs;
    }

    /**
     * Rebuilds the sight obstacles from the tiles that do not let sight through.
     */
    public void updateObstacles() {
        this.obstacles.clear();
        int tileWidth = MapView.tileWidth;
        int tileHeight = MapView.tileHeight;
        for (int column = 0; column < this.width; column++) {
            for (int row = 0; row < this.height; row++) {
                if (!this.tiles[column][row].isTransparent()) {
                    int x = column * tileWidth;
                    int y = row * tileHeight;
                    this.obstacles.add(new short[]{(short) (x + 1), (short) (y + tileHeight / 2), (short) (x + tileWidth - 1), (short) (y + tileHeight / 2)});
                    this.obstacles.add(new short[]{(short) (x + tileWidth / 2), (short) (y + 1), (short) (x + tileWidth / 2), (short) (y + tileHeight - 1)});
                }
            }
        }
    }

    /**
     * Applies the commands to the model. A replay (true) re-applies a known map's log when the map
     * is entered again: the changes that live in this map are made again, while those of shared
     * objects (items in areas, NPC values, quests) already happened and are skipped.
     */
    public void applyEvents(CommandQueue events, boolean replay) {
        for (short i = 0; i < events.size; i++) {
            Command command = (Command) events.get(i);
            switch (command.type) {
                case 1:
                    movePlayer(command.position.column, command.position.row);
                    break;
                case 2:
                    command.target.currentState = command.flag;
                    updateObstacles();
                    break;
                case 3:
                case 4: {
                    Object subject = command.getSubject(this);
                    if (replay && subject instanceof MapArea) {
                        break;
                    }
                    ActionTarget item = (ActionTarget) ResourceLoader.getItems().get(command.itemIndex);
                    if (command.type == 3) {
                        ((ItemGroup) subject).removeItem(item);
                    } else {
                        ((ItemGroup) subject).addItem(item);
                    }
                    break;
                }
                case 5:
                    moveCounter(command.getCounter(), command.fromColumn, command.fromRow, command.position.column, command.position.row);
                    break;
                case 6: {
                    Counter npc = command.getCounter();
                    if (!replay) {
                        npc.setValue((short) (npc.value - command.amount));
                    }
                    if (npc.value <= 0) {
                        remove(npc);
                    }
                    break;
                }
                case 8:
                    if (!replay) {
                        this.session.addQuest(Strings.get(command.textId));
                    }
                    break;
                case 9:
                    if (!replay) {
                        this.session.removeQuest(Strings.get(command.textId));
                    }
                    break;
                case 13: {
                    Npc npc = (Npc) command.getCounter();
                    remove(npc);
                    if (command.position.sectionId == this.sectionId && command.position.subId == this.subId) {
                        place(npc, command.position.column, command.position.row);
                    }
                    break;
                }
                case 15:
                    command.getCounter().direction = command.direction;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the player's column and row; on this map he also moves onto that tile.
     */
    private void movePlayer(short column, short row) {
        Rect position = this.session.getViewport();
        position.setColumn(column);
        position.setRow(row);
        if (position.sectionId == this.sectionId && position.subId == this.subId) {
            short[] old = getCounterPosition(this.session.data);
            if (old != null) {
                this.tiles[old[0]][old[1]].occupant = null;
            }
            this.tiles[column][row].occupant = this.session.data;
        }
    }

    private void moveCounter(Counter counter, int fromColumn, int fromRow, int column, int row) {
        this.tiles[fromColumn][fromRow].occupant = null;
        this.tiles[column][row].occupant = counter;
        for (short i = 0; i < this.placements.size; i++) {
            Placement placement = (Placement) this.placements.get(i);
            if (placement.counter == counter) {
                placement.rect.setColumn(column);
                placement.rect.setRow(row);
            }
        }
    }

    /**
     * Takes the counter off this map.
     */
    private void remove(Counter counter) {
        short[] position = getCounterPosition(counter);
        if (position != null) {
            this.tiles[position[0]][position[1]].occupant = null;
        }
        for (short i = 0; i < this.placements.size; i++) {
            if (((Placement) this.placements.get(i)).counter == counter) {
                this.placements.removeAt(i);
                return;
            }
        }
    }
}
