/*
 * Holds four shorts: a section id, a sub id, a column and a row. It can be built from values, from
 * another Rect or from a stream, and compares field by field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Rect {
   public short sectionId;
   public short subId;
   public short column;
   public short row;

   public Rect(Rect other) {
      this(other.sectionId, other.subId, other.column, other.row);
   }

   /**
    * Section id and sub id default to -1 when only column and row are given.
    */
   public Rect(int column, int row) {
      this(-1, -1, column, row);
   }

   public Rect(int sectionId, int subId, int column, int row) {
      this.sectionId = (short)sectionId;
      this.subId = (short)subId;
      this.column = (short)column;
      this.row = (short)row;
   }

   public Rect(DataInputStream stream) throws IOException {
      // Java evaluates arguments left to right, so the stream order is sectionId, subId, column,
      // row.
      this(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
   }

   /**
    * Formats as sectionId.subId, e.g. 3 and 12 give "3.12".
    */
   public final String label() {
      return (new StringBuffer()).append(this.sectionId).append(".").append(this.subId).toString();
   }

   public final void copyFrom(Rect other) {
      this.set(other.sectionId, other.subId, other.column, other.row);
   }

   public final void set(int sectionId, int subId, int column, int row) {
      this.sectionId = (short)sectionId;
      this.subId = (short)subId;
      this.column = (short)column;
      this.row = (short)row;
   }

   public final boolean equals(Object obj) {
      // The argument must be a non-null Rect; anything else throws instead of returning false.
      Rect other = (Rect)obj;
      return this.sectionId == other.sectionId && this.subId == other.subId && this.column == other.column && this.row == other.row;
   }

   public final void setColumn(int column) {
      this.column = (short)column;
   }

   public final void setRow(int row) {
      this.row = (short)row;
   }
}
