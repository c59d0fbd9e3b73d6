package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents a condiiton.
 */
public final class Condition
{

// VARIABLES

    /**
     * The condition should be negated.
     */
    public boolean negated;

    /**
     * The type of condition.
     */
    public byte type;

    /**
     * The item to test for when this is 0
     */
    public ActionTarget item = null;

    /**
     * An item-grouop to test for when this is 0. Can also be null
     */
    public ItemGroup group = null;

    /**
     * The map to test for when this is 1
     */
    public MapArea map;

    /**
     * The mapvalue to test for when 1
     */
    public byte mapValue;

    /**
     * The npc when this is 2
     */
    public Npc npc;

    /**
     * The npcvalue to test for when 2
     */
    public byte npcValue;




// CONSTRUCTOR

    /**
     * Creates a new condition.
     * @param k dis
     * @param l mapareas
     * @param l2 items
     * @param l3 npcs
     * @throws IOException if reading fails
     */
    public Condition(DataInputStream k, ObjectList l, ObjectList l2, ObjectList l3) throws IOException
    {
// NEGATED
        this.negated = k.readBoolean();

        // The fields read depend on type, and their order must match the stream. Type 0 reads the
        // item, then a group index. Types 1 and 2 read the value byte before the object index.
        this.type = k.readByte();
        switch(this.type)
        {
            case 0:
                this.item = (ActionTarget) l2.get(k.readShort());
                short g;
                // A group index of -1 means no group. Any other index is resolved in l, the
                // map-area list, not in l2.
                if ((g = k.readShort()) != -1)
                    this.group = (ItemGroup) l.get(g);
                break;

            case 1:
                this.mapValue = k.readByte();
                this.map = (MapArea) l.get(k.readShort());
                break;

            case 2:
                this.npcValue = k.readByte();
                this.npc = (Npc) l3.get(k.readShort());
                break;

            default:
                // An unknown type stops loading here. isMet repeats this check for types set
                // later.
                throw new RuntimeException("Could not load conditionClause-type " + type);
        }
    }



// METHODS

    /**
     * Whether this condition is met. The result is inverted when "negated" is set.
     */
    public final boolean isMet()
    {
        boolean a = false;
        switch(this.type)
        {
            case 0:
                // When there is a group, only the item's membership in that group counts, and the
                // session inventory is not consulted.
                if (this.group != null)
                {
                    ObjectList ol = this.group.getItems();
                    for (short a_ = 0; a_ < ol.size; a_++) if (ol.get(a_) == this.item) a = true;
                }
                else if (GameThread.gameState.data.contains(this.item)) a = true;
                break;

            case 1:
            {
                a = (this.map.currentState == this.mapValue);
                break;
            }

            case 2:
            {
                a = (this.npc.value == this.npcValue);
                break;
            }

            default:
                throw new RuntimeException("Could not interpret condition-type " + this.type);
        }

        // negated inverts the result for every type.
        if (negated)
        {
            if (a) return false;
            else return true;
        }
        else return a;
    }
}
