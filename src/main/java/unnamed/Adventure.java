/*
 * Holds an adventure's start rectangle, string ids for prolog and epilog, and one string id per
 * room, and resolves them to text through Strings. The no-argument constructor gives defaults with
 * no rooms. The stream constructor reads the fields and then requires a fixed check string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Adventure {
   public Rect startRect = new Rect(-1, -1, -1, -1);
   public short prologId;
   public short epilogId;
   public short[] roomNameIds;

   public Adventure() {
      this.prologId = Strings.idOf("Prolog");
      this.epilogId = Strings.idOf("Epilog");
      this.roomNameIds = new short[0];
   }

   public Adventure(DataInputStream stream, ActionReader reader) throws IOException {
      this.startRect = ActionReader.readRect(stream);
      this.prologId = stream.readShort();
      this.epilogId = stream.readShort();
      int count;
      // The room count is a signed byte, so at most 127 rooms fit.
      this.roomNameIds = new short[count = stream.readByte()];

      for(byte index = 0; index < count; ++index) {
         this.roomNameIds[index] = stream.readShort();
      }

      String checkString;
      // The check string after the fields confirms that reading stayed aligned; a mismatch throws.
      if (!(checkString = stream.readUTF()).equals("***ADVENTURE***")) {
         throw new RuntimeException("Error while reading adventure from file. Checkstring ***ADVENTURE*** was not ok.");
      }
   }

   public final String getEpilog() {
      return Strings.get(this.epilogId);
   }

   public final String getProlog() {
      return Strings.get(this.prologId);
   }

   public final int getRoomCount() {
      return this.roomNameIds.length;
   }

   public final String getRoomName(short index) {
      return Strings.get(this.roomNameIds[index]);
   }
}
