/*
 * A titled list of string rows, grown one row at a time. TextDialog reads element 0 of a row as
 * its heading and element 1 as its body.
 */
package unnamed;

public final class StringTable {
   public String title;
   private String[][] rows = null;

   public StringTable(String title) {
      this.title = title;
   }

   public final String[][] getRows() {
      return this.rows == null ? new String[0][] : this.rows;
   }

   public final void addRow(String[] row) {
      String[][] grown = new String[this.getRows().length + 1][];
      System.arraycopy(this.getRows(), 0, grown, 0, this.getRows().length);
      this.rows = grown;
      this.getRows()[this.getRows().length - 1] = row;
   }

   public final void clearRows() {
      this.rows = null;
   }
}
