/*
 * A growable object array. add enlarges items by the growth step when full, and removal shifts
 * later items down and nulls the freed slot, so every slot from size upward stays null.
 */
package unnamed;

public class ObjectList {
   public Object[] items;
   public short size = 0;
   private short growth;

   public ObjectList() {
      this(5, 5);
   }

   /**
    * growth must be positive; with 0, add on a full list makes an array of the same length and the
    * store then throws.
    */
   public ObjectList(int capacity, int growth) {
      this.growth = (short)growth;
      this.items = new Object[capacity];
   }

   /**
    * Checks against capacity rather than size, but slots past size are null, so any index outside
    * 0..size-1 returns null.
    */
   public final Object get(int index) {
      if (index >= 0 && index < this.items.length) {
         return this.items[index];
      } else {
         return null;
      }
   }

   public final void add(Object item) {
      if (this.size == this.items.length) {
         Object[] grown = new Object[this.items.length + this.growth];
         System.arraycopy(this.items, 0, grown, 0, this.items.length);
         this.items = grown;
      }

      this.items[this.size] = item;
      ++this.size;
   }

   /**
    * Calls equals on each stored item, so stored items must be non-null. Returns -1 when none
    * matches.
    */
   public final short indexOf(Object item) {
      for(short i = 0; i < this.size; ++i) {
         if (this.items[i].equals(item)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Expects index within 0..size-1.
    */
   public final void removeAt(int index) {
      for(int i = index + 1; i < this.size; ++i) {
         this.items[i - 1] = this.items[i];
      }

      this.items[this.size - 1] = null;
      --this.size;
   }

   public final void remove(Object item) {
      short index;
      if ((index = this.indexOf(item)) != -1) {
         this.removeAt(index);
      }

   }

   public final void clear() {
      for(int i = 0; i < this.size; ++i) {
         this.items[i] = null;
      }

      this.size = 0;
   }

   public final void addAll(ObjectList other) {
      for(short i = 0; i < other.size; ++i) {
         this.add(other.get(i));
      }

   }
}
