package unnamed;

/**
 * An item: it lies on a tile or in a container, is carried in the rucksack or equipped in a slot.
 */
public final class ActionTarget {
    public short nameId;
    public short descriptionId;
    public ImageKey imageKey;
    /** The category; kind 2 is a weapon that can attack a chosen neighbour. */
    public byte kind;
    /** The equipment slot, or -1 when the item cannot be equipped. */
    public byte equipSlot;
    /** Non-zero when the item has effects of its own (the use hint). */
    public byte usable;
    /** Non-zero when the item works on things (the use-with hint). */
    public byte usableWith;
    /** Equipped, it lights dark sections. */
    public boolean light;
    /** Equipped, it draws the overlay image. */
    public boolean overlay;
    public byte damageDice;
    public byte damageSides;
    public byte attackBonus;
    public byte armour;
    private ActionGroup group;

    public String name() {
        return Strings.get(this.nameId);
    }

    public String description() {
        return Strings.get(this.descriptionId);
    }

    public void setActionGroup(ActionGroup group) {
        this.group = group;
    }

    /**
     * The item's effects for the trigger; 0 gives its use effects.
     */
    public ObjectList getGroups(byte trigger) {
        return ActionGroup.effectsOf(this.group, trigger);
    }

    /**
     * One attack of user on target with the item in the user's hand slot (3 or 4). A hit on an
     * NPC queues a command 6 with the damage; a hit on the player lowers its value at once. A miss
     * queues Command.NONE so the attack still counts as a turn. The result is the damage, or a
     * sentence for a miss.
     */
    public static String use(Counter user, Counter target, CommandQueue commands, byte slot) {
        CombatValue attack = user.attack(slot);
        CombatValue defence = target.defence(slot);
        if (GameThread.rollDice(1, 20) + attack.value < 10 + defence.value) {
            commands.add(Command.NONE);
            return "The attack misses.";
        }
        int damage = Math.max(1, GameThread.rollDice(attack.dice, attack.sides) - defence.rating);
        if (target instanceof Npc) {
            short[] position = MapView.level.getCounterPosition(target);
            commands.add(new Command((byte) 6, position[0], position[1], ResourceLoader.getNpcs().indexOf(target), (byte) damage));
        } else {
            target.setValue((short) (target.value - damage));
        }
        return String.valueOf(damage);
    }
}
