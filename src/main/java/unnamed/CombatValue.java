package unnamed;

/**
 * An attack or defence of a counter: the to-hit or block value, the armour rating and the damage
 * dice.
 */
public final class CombatValue {
    public int value;
    public int rating;
    public byte dice;
    public byte sides;

    public CombatValue(int value, int rating, byte dice, byte sides) {
        this.value = value;
        this.rating = rating;
        this.dice = dice;
        this.sides = sides;
    }

    /**
     * The damage in dice notation, for example "1d6".
     */
    public String describe() {
        return new StringBuffer().append(this.dice).append('d').append(this.sides).toString();
    }
}
