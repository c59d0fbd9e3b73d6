package unnamed;

/**
 * A map element such as a floor, a wall, a door or a chest. Its parts lie on the tiles; its state
 * picks the image and the description, and a blocking area is a container that opens only in its
 * target state.
 */
public final class MapArea implements ItemGroup {
    /** The parts by their cell in the area: parts[partX][partY]. */
    public MapPart[][] parts;
    /** The image of each state. */
    public ImageKey[] imageKeys;
    /** The string id of the description of each state. */
    public short[] descriptionIds;
    public byte stateCount;
    public byte currentState;
    public byte targetState;
    public boolean blocking;
    private final ObjectList items = new ObjectList();
    private ActionGroup group;

    /**
     * The description for the state; "" when there is none.
     */
    public String describe(byte state) {
        return state >= 0 && state < this.descriptionIds.length ? Strings.get(this.descriptionIds[state]) : "";
    }

    public void setActionGroup(ActionGroup group) {
        this.group = group;
    }

    /**
     * The effects of the trigger: 0 use, 1 entering a tile.
     */
    public ObjectList effectsOf(byte trigger) {
        return ActionGroup.effectsOf(this.group, trigger);
    }

    /**
     * The effects of the trigger that need the given item.
     */
    public ObjectList matchingEffects(byte trigger, ActionTarget item) {
        ObjectList all = effectsOf(trigger);
        ObjectList matching = new ObjectList();
        for (short i = 0; i < all.size; i++) {
            if (((ItemEffect) all.get(i)).item == item) {
                matching.add(all.get(i));
            }
        }
        return matching;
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
