package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A part of map.
 */
public final class MapPart
{

// VARIABLES

    /**
    * The x-ID, y-ID.
    */
    public short partX, partY;

    /**
    * The map that this part is part of.
    */
    public MapArea map;

    public byte[] layers;

    /**
    * Modes for letting figures and sight through.
    */
    public byte passMode, sightMode;

    /**
     * The only constructor always overwrites these defaults from the stream.
     */
    public byte offsetX = 0, offsetY = 0, width = 32, height = 32;



// CONSTRUCTOR

    /**
     * Creates a new MapPart.
     * @param stream dis
     * @param areas ol
     * @throws IOException if reading fails
     */
    public MapPart(DataInputStream stream, ObjectList areas) throws IOException
    {
        // These coordinates index map.parts directly, so they must fall inside that array. A
        // second part for the same cell throws instead of replacing the first.
        this.partX = stream.readShort();
        this.partY = stream.readShort();

        // The short is an index into areas, and the cast fails if that entry is not a MapArea.
        this.map = (MapArea) areas.get(stream.readShort());

        byte dataSize;
        // The length is a signed byte, so there are at most 127 entries, and a negative count
        // makes the allocation throw.
        this.layers = new byte[dataSize = stream.readByte()];
        for (byte a = 0; a < dataSize; a++) this.layers[a] = stream.readByte();

        this.passMode = stream.readByte();
        this.sightMode = stream.readByte();

// SET ADDITIONAL DATA

        this.offsetX = stream.readByte();
        this.offsetY = stream.readByte();
        this.width = stream.readByte();
        this.height = stream.readByte();

// PUT

        if (map.parts[this.partX][this.partY] != null)
            throw new RuntimeException("The part " + partX + "/" + partY + " of " + map + " is already set!");
        else
            map.parts[this.partX][this.partY] = this;
    }



// METHODS

    /**
     * Whether a figure can pass this part in the map's current state.
     */
    public final boolean isPassable()
    {
        // Mode 1 always lets through. Mode 2 lets through only while the map's value equals its
        // target. Any other mode blocks.
        if (this.passMode == 1 || (this.passMode == 2 && this.map.currentState == this.map.targetState)) return true;
        else return false;
    }

    public final boolean isTransparent()
    {
        if (this.sightMode == 1 || (this.sightMode == 2 && this.map.currentState == this.map.targetState)) return true;
        else return false;
    }

    /**
     * String-representation.
     */
    public final String toString()
    {
        return new StringBuffer().append("<Part ").append(this.partX).append("/").append(this.partY).append(">").toString();
    }
}
