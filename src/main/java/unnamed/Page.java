/*
 * One TextDialog screen: the table row it shows, whether title and heading draw, and its body line
 * ranges.
 */
package unnamed;

public final class Page {
   public short index;
   public boolean showsTitle;
   public boolean showsHeading;
   public ObjectList lineRanges = new ObjectList();

   public Page(short index, boolean showsTitle, boolean showsHeading) {
      this.index = index;
      this.showsTitle = showsTitle;
      this.showsHeading = showsHeading;
   }
}
