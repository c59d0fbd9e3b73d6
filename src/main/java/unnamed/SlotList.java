/*
 * Holds an array of LevelInfo pairs, read from a stream as a short count followed by that many
 * records through an ActionReader. slots stays null after the empty constructor or a count of zero
 * or less, and getSlots turns null into an empty array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SlotList
{

// VARIABLES

    public LevelInfo[] slots;



// CONSTRUCTOR

    /**
     * Creates a new SlotList.
     */
    public SlotList()
    {
        this.slots = null;
    }

    public SlotList(DataInputStream stream, ActionReader reader) throws IOException
    {
        short count;
        // A count of zero or less skips allocation and leaves slots null.
        if ((count = stream.readShort()) > 0)
        {
            this.slots = new LevelInfo[count];
            for (short b = 0; b < this.slots.length; b++)
            {
                this.slots[b] = reader.readLevelInfo(stream);
            }
        }
    }



// METHODS

    public final LevelInfo[] getSlots()
    {
        // Each call on a null list returns a new empty array; otherwise the stored array itself is
        // returned.
        if (this.slots == null) return new LevelInfo[0];
        else return this.slots;
    }

    /**
     * One exchange of a conversation: Lev's line and the partner's reply. An empty line is left
     * out.
     */
    public static final class LevelInfo
    {
        private final String line;
        private final String text;

        public LevelInfo(String line, String text)
        {
            this.line = line;
            this.text = text;
        }

        public String getLine()
        {
            return this.line;
        }

        public String getText()
        {
            return this.text;
        }
    }
}
