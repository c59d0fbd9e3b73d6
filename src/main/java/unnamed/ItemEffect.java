package unnamed;

/**
 * One entry of an ActionGroup: a labelled list of actions that runs while its condition is met.
 * The type says how it is offered: 0 to choose in a menu, 1 automatically, 2 always after a choice.
 */
public final class ItemEffect {
    public byte type;
    public Condition condition;
    /** The item a use-with effect (trigger 2) needs, or null. */
    public ActionTarget item;
    private final String label;
    private final Action[] actions;

    public ItemEffect(byte type, String label, ActionTarget item, Condition condition, Action[] actions) {
        this.type = type;
        this.label = label;
        this.item = item;
        this.condition = condition;
        this.actions = actions;
    }

    /**
     * The menu text, always the same instance.
     */
    public String label() {
        return this.label;
    }

    public boolean matches(Session session) {
        return this.condition.isMet();
    }

    /**
     * Applies each action to the game and queues its commands for the given cell.
     */
    public void run(CommandQueue commands, int column, int row) throws Exception {
        for (int i = 0; i < this.actions.length; i++) {
            this.actions[i].apply(GameThread.gameState);
            this.actions[i].emit(commands, column, row);
        }
    }
}
