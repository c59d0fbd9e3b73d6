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
     * @param stream dis
     * @param areas mapareas
     * @param items items
     * @param npcs npcs
     * @throws IOException if reading fails
     */
    public Condition(DataInputStream stream, ObjectList areas, ObjectList items, ObjectList npcs) throws IOException
    {
// NEGATED
        this.negated = stream.readBoolean();

        // The fields read depend on type, and their order must match the stream. Type 0 reads the
        // item, then a group index. Types 1 and 2 read the value byte before the object index.
        this.type = stream.readByte();
        switch(this.type)
        {
            case 0:
                this.item = (ActionTarget) items.get(stream.readShort());
                short groupIndex;
                // A group index of -1 means no group. Any other index is resolved in areas, the
                // map-area list, not in items.
                if ((groupIndex = stream.readShort()) != -1)
                    this.group = (ItemGroup) areas.get(groupIndex);
                break;

            case 1:
                this.mapValue = stream.readByte();
                this.map = (MapArea) areas.get(stream.readShort());
                break;

            case 2:
                this.npcValue = stream.readByte();
                this.npc = (Npc) npcs.get(stream.readShort());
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
        boolean met = false;
        switch(this.type)
        {
            case 0:
                // When there is a group, only the item's membership in that group counts, and the
                // session inventory is not consulted.
                if (this.group != null)
                {
                    ObjectList ol = this.group.getItems();
                    for (short index = 0; index < ol.size; index++) if (ol.get(index) == this.item) met = true;
                }
                else if (GameThread.gameState.data.contains(this.item)) met = true;
                break;

            case 1:
            {
                met = (this.map.currentState == this.mapValue);
                break;
            }

            case 2:
            {
                met = (this.npc.value == this.npcValue);
                break;
            }

            default:
                throw new RuntimeException("Could not interpret condition-type " + this.type);
        }

        // negated inverts the result for every type.
        if (negated)
        {
            if (met) return false;
            else return true;
        }
        else return met;
    }
}
