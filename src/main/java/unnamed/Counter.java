package unnamed;

/**
 * A figure on the map, the player or an NPC: hit points, image, place, neighbours, carried and
 * equipped items and combat values.
 */
public class Counter {

    /** The ids of the twelve equipment slots, in save order. Slots 3 and 4 are the hands. */
    public static final byte[] slotIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public short value;
    public short maxValue;
    public int barColor;
    public int barHeight;
    public ImageKey imageKey;
    /** The facing direction: 0 up, 2 right, 4 down, 6 left. */
    public byte direction = 4;
    /** A counter in state 1 moves without animation. */
    public byte state;
    /** The section, sub section, column and row the counter stands on. */
    public Rect position = new Rect(-1, -1, -1, -1);
    /** Placements of the figures standing next to this one. */
    public ObjectList neighbours = new ObjectList();
    /** The carried items. */
    public ObjectList inventory = new ObjectList();
    protected ActionTarget[] equipment = new ActionTarget[slotIds.length];
    public byte attackBonus;
    public byte blockBonus;
    public byte damageDice = 1;
    public byte damageSides = 2;
    public byte armour;

    /**
     * Sets the hit points and the HP bar that shows them: its height follows value / maxValue and it
     * turns red below a third.
     */
    public void setValue(short value) {
        this.value = value;
        int shown = Math.max(0, Math.min(value, this.maxValue));
        this.barHeight = this.maxValue > 0 ? shown * (MapView.tileHeight - 4) / this.maxValue : 0;
        this.barColor = shown * 3 < this.maxValue ? 0xE02020 : 0x20C020;
    }

    /**
     * The item in the slot, or null.
     */
    public ActionTarget equipped(short slot) {
        return this.equipment[slot];
    }

    /**
     * The attack with the item in the given hand slot; without a weapon there the counter's own
     * damage dice count.
     */
    public CombatValue attack(byte slot) {
        ActionTarget weapon = this.equipment[slot];
        if (weapon == null || weapon.damageDice == 0) {
            return new CombatValue(this.attackBonus, 0, this.damageDice, this.damageSides);
        }
        return new CombatValue(this.attackBonus + weapon.attackBonus, 0, weapon.damageDice, weapon.damageSides);
    }

    /**
     * The block value, and the armour of the counter and everything it wears.
     */
    public CombatValue defence(byte slot) {
        int rating = this.armour;
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] != null) {
                rating += this.equipment[i].armour;
            }
        }
        return new CombatValue(this.blockBonus, rating, this.damageDice, this.damageSides);
    }
}
