package unnamed;

/**
 * One cell of a map: the parts drawn on it, the items lying on it and the figure standing on it.
 */
public final class Tile implements ItemGroup {
    public MapPart[] parts;
    public Counter occupant;
    private final ObjectList items = new ObjectList();

    public Tile(MapPart[] parts) {
        this.parts = parts;
    }

    /**
     * True when nobody stands here and every part lets a figure through.
     */
    public boolean isPassable() {
        if (this.occupant != null) {
            return false;
        }
        for (int i = 0; i < this.parts.length; i++) {
            if (!this.parts[i].isPassable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every part lets sight through.
     */
    public boolean isTransparent() {
        for (int i = 0; i < this.parts.length; i++) {
            if (!this.parts[i].isTransparent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a part is drawn on the top layer in its current state.
     */
    public boolean hasOverlay() {
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i].layers[this.parts[i].map.currentState] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The box inside the cell where items lie: x, y, width and height of the ground part.
     */
    public byte[] getBounds() {
        MapPart ground = this.parts[0];
        return new byte[]{ground.offsetX, ground.offsetY, ground.width, ground.height};
    }

    public ObjectList getItems() {
        return this.items;
    }

    public void addItem(ActionTarget item) {
        this.items.add(item);
    }

    public void removeItem(ActionTarget item) {
        this.items.remove(item);
    }
}
