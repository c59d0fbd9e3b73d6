/*
 * Reads the game's resource sections into static lists that later sections and other code share:
 * map areas and their parts, items, NPCs, action groups and image indexes. Each loader clears its
 * list, reads a short count, reads that many records through the given ActionReader, and then
 * requires a fixed marker string, throwing a RuntimeException on mismatch. Later readers are
 * handed the lists filled by earlier loaders, so loadActionGroups resolves against the current
 * mapElements, items and npcs, and loadMapElements passes the current items.
 */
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
     * Each part read here also registers itself in its area's parts grid, and a second part at the
     * same coordinates throws.
     */
    private static ObjectList parts = new ObjectList();

    /**
    * Contains all preloaded Items.
    */
    private static ObjectList items = new ObjectList();
    private static ObjectList npcs = new ObjectList();

    /**
     * Maps each ImageKey to a three-entry short array: sheet column, frame width, frame height.
     */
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
    public static MapData loadMap(String id, Session session) throws IOException
    {   
        String path = new StringBuffer().append("/").append(id).toString();

        // If nothing exists at path, getResourceAsStream returns null and the failure shows up on
        // the first read.
        DataInputStream stream = new DataInputStream(new ResourceLoader().getClass().getResourceAsStream(path));

        MapData map;

        ActionReader reader;
        reader = new ActionReader(session);

        try
        {
            map = reader.readMap(stream, items, npcs);
        }
        finally
        {
            // Closing in finally releases the stream even when readMap throws.
            stream.close();
        }

        return map;
    }

    /**
     * Loads mapElements and Parts.
     */
    public static void loadMapElements(DataInputStream stream, ObjectHolder ids, ActionReader reader) throws IOException
    {
        // Both lists are cleared so a repeated call replaces the previous contents instead of
        // appending to them.
        mapElements.clear();
        parts.clear();

        short areaCount = stream.readShort();
        for (int a = 0; a < areaCount; a++)
        {
            mapElements.add(reader.readMapArea(stream, ids, items, reader));
        }

        String check;
        if (!(check = stream.readUTF()).equals("***MAP_ELEMENTS***"))
            throw new RuntimeException("Check code is not as expected. It should be '***MAP_ELEMENTS***' but it is '" + check + "'!");
        else
            System.out.println("Check for '***MAP_ELEMENTS***' passed.");

        short mapPartCount = stream.readShort();
// Read MapParts
        for (int a = 0; a < mapPartCount; a++)
        {
            // Parts hold indexes into mapElements, so the areas must come before the parts in the
            // stream.
            MapPart part = reader.readMapPart(stream, mapElements);
            parts.add(part);
        }

        String partsCheck;
        if (!(partsCheck = stream.readUTF()).equals("***MAP_ELEMENT_PARTS***"))
            throw new RuntimeException("Check code '" + partsCheck + " is not as expected. It should be " + "***MAP_ELEMENT_PARTS***");
        else
            System.out.println("Check for ***MAP_ELEMENT_PARTS*** passed.");
        
    }

    /**
     * Returns the shared list itself, so changes by the caller are seen by later loads and by the
     * other getters' users.
     */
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
    public static void loadItems(DataInputStream stream, ObjectHolder ids, ActionReader reader) throws IOException
    {
        items.clear();

// Reading Items
        short itemCount = stream.readShort();
        // The count is a signed short, so a negative value reads no items.
        for (short b = 0; b < itemCount; b++)
        {
            ActionTarget item = reader.readItem(stream, ids, reader);
            items.add(item);
        }

        if (!(stream.readUTF().equals("***ITEMS***"))) throw new RuntimeException("Expected '***ITEMS***' to load.");
    }
    
    public static void loadActionGroups(DataInputStream stream, ObjectHolder ids, ActionReader reader) throws IOException
    {
        // The groups list is local and is reachable afterwards only through the setActionGroup
        // bindings below.
        ObjectList groups = new ObjectList();

        short groupCount = stream.readShort();
        for (short a = 0; a < groupCount; a++)
        {
            groups.add(reader.readActionGroup(stream, mapElements, items, npcs, reader));
        }

// CHECK 
        String check;
        if (!(check = stream.readUTF()).equals("***ACTIONGROUPSS***"))
        {
            throw new RuntimeException("Check code is not as expected. It should be ***ACTIONGROUPSS***");
        }
        else
        {
            System.out.println("Check for ***ACTIONGROUPSS*** passed.");
        }

        // Each holder key maps to an index into groups. Entries are removed once bound, so the holder
        // is empty afterwards. A key of any other type aborts loading.
        while(ids.size() > 0)
        {
            // The first key is taken on every pass, and the removal at the end of the body is what
            // moves the loop forward.
            Object o = ids.keyAt((short) 0);
            // The value is a Short index into groups, read in stream order: a value of 3 picks the
            // fourth group read above.
            ActionGroup group = (ActionGroup) groups.get(((Short) ids.get(o)).shortValue());
            if (o instanceof MapArea)
            {
                MapArea area = (MapArea) o;
                area.setActionGroup(group);
            }
            else if (o instanceof ActionTarget)
            {
                ActionTarget item = (ActionTarget) o;
                item.setActionGroup(group);
            }
            else if (o instanceof Npc)
            {
                Npc npc = (Npc) o;
                npc.setActionGroup(group);
            }
            else
            {
                throw new RuntimeException("Could not handle ActionGroupHolder " + o);
            }
            ids.remove(o);
        }
    }

    public static void loadNpcs(DataInputStream stream, ObjectHolder ids, ActionReader reader) throws IOException
    {
        npcs.clear();

        short npcCount = stream.readShort();
        for (short b = 0; b < npcCount; b++)
        {
            Npc npc = reader.readNpc(stream, items, ids);
            npcs.add(npc);
        }

        if (!(stream.readUTF().equals("***NPCS***"))) throw new RuntimeException("Expected '***NPCS***' to load.");
    }

    public static void loadImageIndexes(DataInputStream stream, ActionReader reader) throws IOException
    {
        // The holder is cleared first so each call rebuilds it from scratch.
        holder.clear();

        short keyCount = stream.readShort();
        for (short a = 0; a < keyCount; a++)
        {
            ImageKey key = reader.readImageKey(stream);
            // For a sheet column of 4 and frame bytes of 16 and 16, the stored array is {4, 16,
            // 16}.
            short sheetColumn = stream.readShort();
            byte frameWidth = stream.readByte();
            byte frameHeight = stream.readByte();
            // frameWidth and frameHeight are widened into the short array with their sign kept.
            holder.put(key, new short[]{sheetColumn, frameWidth, frameHeight});
        }

        if (!(stream.readUTF().equals("***IMAGEIDXS***"))) throw new RuntimeException("Expected '***IMAGEIDXS***' to load.");
    }
}
