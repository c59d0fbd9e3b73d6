package unnamed;

/**
 * One screen of a dialog row: the row index plus line ranges into its body.
 */
public final class Page {
   public short index;
   public boolean startsParagraph;
   public boolean endsParagraph;
   public ObjectList lineBreaks = new ObjectList();

   public Page(short index, boolean startsParagraph, boolean endsParagraph) {
      this.index = index;
      this.startsParagraph = startsParagraph;
      this.endsParagraph = endsParagraph;
   }
}
