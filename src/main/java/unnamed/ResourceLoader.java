package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tool for loading resources into the game
 */
public final class ResourceLoader
{

// VARIABLES

// TEMPORARY COLLECTIONS AND SPACE FOR DATA THAT IS REUSED ACROSS THE GAME

    private static ObjectList mapElements = new ObjectList();
    /**
     * These lists are static and shared by every load. Each loader clears its own list first, so a
     * reload drops the earlier entries.
     */
    private static ObjectList parts = new ObjectList();

    /**
    * Contains all preloaded Items.
    */
    private static ObjectList items = new ObjectList();
    private static ObjectList npcs = new ObjectList();

    public static ObjectHolder holder = new ObjectHolder();



// CONSTRUCTOR

    /**
     * Creates a new ResourceLoader.
     */
    public ResourceLoader()
    {
        
    }



// METHODS

    /**
     * Loads a map from the resources.
     */
    public static MapData loadMap(String id, Session o) throws IOException
    {   
        // The path is taken from the classpath root. For example, id "m1" loads "/m1".
        String f = new StringBuffer().append("/").append(id).toString();

        // A missing resource gives null from getResourceAsStream, and the first read then fails.
        DataInputStream k = new DataInputStream(new ResourceLoader().getClass().getResourceAsStream(f));

        MapData a;

        ActionReader g;
        g = new ActionReader(o);

        try
        {
            a = g.readMap(k, items, npcs);
        }
        finally
        {
            k.close();
        }

        return a;
    }

    /**
     * Loads mapElements and Parts.
     */
    public static void loadMapElements(DataInputStream k, ObjectHolder ho, ActionReader g) throws IOException
    {
        // Items must already be loaded, because map areas are read against them.
        mapElements.clear();
        parts.clear();

        short maa = k.readShort();
        for (int a = 0; a < maa; a++)
        {
            mapElements.add(g.readMapArea(k, ho, items, g));
        }

        String q;
        // Each section ends with a fixed marker string. A mismatch means the count or layout read
        // so far was wrong, and loading stops.
        if (!(q = k.readUTF()).equals("***MAP_ELEMENTS***"))
            throw new RuntimeException("Check code is not as expected. It should be '***MAP_ELEMENTS***' but it is '" + q + "'!");
        else
            System.out.println("Check for '***MAP_ELEMENTS***' passed.");

        short mapPartCount = k.readShort();
// Read MapParts
        for (int a = 0; a < mapPartCount; a++)
        {
            // Each part registers itself in its map area while it is read, so a duplicate cell
            // aborts loading.
            MapPart z = g.readMapPart(k, mapElements);
            parts.add(z);
        }

        String t;
        if (!(t = k.readUTF()).equals("***MAP_ELEMENT_PARTS***"))
            throw new RuntimeException("Check code '" + t + " is not as expected. It should be " + "***MAP_ELEMENT_PARTS***");
        else
            System.out.println("Check for ***MAP_ELEMENT_PARTS*** passed.");
        
    }

    public static ObjectList getMapElements()
    {
        return mapElements;
    }

    public static ObjectList getParts()
    {
        return parts;
    }


    public static ObjectList getItems()
    {
        return items;
    }

    public static ObjectList getNpcs()
    {
        return npcs;
    }

    /**
     * Loads Items
     */
    public static void loadItems(DataInputStream k, ObjectHolder ho, ActionReader g) throws IOException
    {
        items.clear();

// Reading Items
        short poo = k.readShort();
        for (short b = 0; b < poo; b++)
        {
            ActionTarget i = g.readItem(k, ho, g);
            items.add(i);
        }

        if (!(k.readUTF().equals("***ITEMS***"))) throw new RuntimeException("Expected '***ITEMS***' to load.");
    }
    
    public static void loadActionGroups(DataInputStream k, ObjectHolder ho, ActionReader g) throws IOException
    {
        ObjectList ags = new ObjectList();

        short k_ = k.readShort();
        for (short a = 0; a < k_; a++)
        {
            // mapElements, items and npcs must already be loaded, because groups refer to them by
            // index.
            ags.add(g.readActionGroup(k, mapElements, items, npcs, g));
        }

// CHECK 
        String patt;
        if (!(patt = k.readUTF()).equals("***ACTIONGROUPSS***"))
        {
            throw new RuntimeException("Check code is not as expected. It should be ***ACTIONGROUPSS***");
        }
        else
        {
            System.out.println("Check for ***ACTIONGROUPSS*** passed.");
        }

        // Each holder key maps to an index into ags. Entries are removed once bound, so the holder
        // is empty afterwards. A key of any other type aborts loading.
        while(ho.size() > 0)
        {
            Object o = ho.keyAt((short) 0);
            ActionGroup a = (ActionGroup) ags.get(((Short) ho.get(o)).shortValue());
            if (o instanceof MapArea)
            {
                MapArea woops = (MapArea) o;
                woops.setActionGroup(a);
            }
            else if (o instanceof ActionTarget)
            {
                ActionTarget woops = (ActionTarget) o;
                woops.setActionGroup(a);
            }
            else if (o instanceof Npc)
            {
                Npc woops = (Npc) o;
                woops.setActionGroup(a);
            }
            else
            {
                throw new RuntimeException("Could not handle ActionGroupHolder " + o);
            }
            ho.remove(o);
        }
    }

    public static void loadNpcs(DataInputStream k, ObjectHolder ho, ActionReader g) throws IOException
    {
        npcs.clear();

        short a = k.readShort();
        for (short b = 0; b < a; b++)
        {
            Npc n = g.readNpc(k, items, ho);
            npcs.add(n);
        }

        if (!(k.readUTF().equals("***NPCS***"))) throw new RuntimeException("Expected '***NPCS***' to load.");
    }

    public static void loadImageIndexes(DataInputStream k, ActionReader g) throws IOException
    {
        holder.clear();

        short poo = k.readShort();
        for (short a = 0; a < poo; a++)
        {
            ImageKey i = g.readImageKey(k);
            short b = k.readShort();
            byte c = k.readByte();
            byte d = k.readByte();
            // c and d are widened into the short array with their sign kept.
            holder.put(i, new short[]{b, c, d});
        }

        if (!(k.readUTF().equals("***IMAGEIDXS***"))) throw new RuntimeException("Expected '***IMAGEIDXS***' to load.");
    }
}
