package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A session.
 */
public final class Session
{

// VARIABLES

    /**
    * Data.
    */
    public Inventory data;

    private ObjectList quests = new ObjectList();


// CONSTRUCTOR

    /**
     * Creates a new session with the given bounds.
     */
    public Session(int x, int y, int width, int height)
    {
        this.data = new Inventory();
        this.data.position.set(x, y, width, height);
    }



// METHODS

    /**
     * Adds a quest.
     */
    public final void addQuest(String s)
    {
        quests.add(s);
    }

    /**
     * Removes a quest.
     */
    public final void removeQuest(String s)
    {
        quests.remove(s);
    }

    public final String[] getQuests()
    {
        String[] arr = new String[quests.size];
        // Only the first size entries are copied, into a new array on each call. Changes to the
        // result do not affect the registered quests.
        System.arraycopy(quests.items, 0, arr, 0, arr.length);
        return arr;
    }

    /**
     * Loads the data from the given DataInputStream.
     */
    public final void load(DataInputStream stream) throws IOException
    {
        // This replaces the whole inventory, so the bounds set in the constructor give way to
        // whatever the stream holds.
        this.data = new Inventory(stream);
    }

    public final Rect getViewport()
    {
        return this.data.position;
    }

    public final void setViewport(Rect r)
    {
        // This copies into the existing Rect, so a reference returned earlier by getViewport sees
        // the change.
        this.data.position.copyFrom(r);
    }
}
