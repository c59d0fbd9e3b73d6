package unnamed;

/**
 * The effects of one area, item or NPC, listed per trigger: 0 use, 1 entering a tile, 2 using a
 * selected item on it.
 */
public final class ActionGroup {
    private final ObjectList[] effects = {new ObjectList(), new ObjectList(), new ObjectList()};

    public void add(byte trigger, ItemEffect effect) {
        this.effects[trigger].add(effect);
    }

    /**
     * The effects of the trigger, never null.
     */
    public ObjectList effectsOf(byte trigger) {
        return this.effects[trigger];
    }

    /**
     * The effects of an owner's group; an owner without a group has none.
     */
    static ObjectList effectsOf(ActionGroup group, byte trigger) {
        return group == null ? new ObjectList() : group.effectsOf(trigger);
    }
}
