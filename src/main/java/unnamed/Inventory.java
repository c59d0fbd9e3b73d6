package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The player: Lev, his attributes, his rucksack and his equipment.
 */
public final class Inventory extends Counter {
    public String name = "Lev";
    public byte strength = 12;
    public byte constitution = 11;
    public byte dexterity = 13;
    public byte perception = 10;
    public byte intelligence = 9;
    public byte presence = 10;

    /**
     * A new player with full hit points and nothing carried.
     */
    public Inventory() {
        this.imageKey = new ImageKey((short) 3, (short) 0, ImageKey.frameFor((byte) 0, this.direction), (byte) 0);
        this.maxValue = 20;
        this.attackBonus = 2;
        this.blockBonus = 1;
        setValue(this.maxValue);
    }

    /**
     * Reads the player block GameThread.saveGame writes: the position, the hit points, the item
     * index of each slot (-1 for an empty one) and the carried items.
     */
    public Inventory(DataInputStream stream) throws IOException {
        this();
        this.position = new Rect(stream);
        setValue(stream.readShort());
        ObjectList items = ResourceLoader.getItems();
        for (int i = 0; i < slotIds.length; i++) {
            this.equipment[slotIds[i]] = (ActionTarget) items.get(stream.readShort());
        }
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            this.inventory.add(items.get(stream.readShort()));
        }
    }

    /**
     * Puts the item into the rucksack.
     */
    public void addItem(ActionTarget item) {
        this.inventory.add(item);
    }

    /**
     * Takes the item out of its slot, or else out of the rucksack.
     */
    public void removeItem(ActionTarget item) {
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] == item) {
                this.equipment[i] = null;
                return;
            }
        }
        this.inventory.remove(item);
    }

    /**
     * Puts the item into its slot; an item already there goes into the rucksack.
     */
    public void equip(ActionTarget item) {
        if (this.equipment[item.equipSlot] != null) {
            addItem(this.equipment[item.equipSlot]);
        }
        this.equipment[item.equipSlot] = item;
    }

    public boolean contains(ActionTarget item) {
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] == item) {
                return true;
            }
        }
        return this.inventory.indexOf(item) != -1;
    }

    /**
     * The number of items carried, equipped ones included.
     */
    public int itemCount() {
        int count = this.inventory.size;
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * True while an equipped item gives light.
     */
    public boolean hasLight() {
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] != null && this.equipment[i].light) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number of equipped items that draw the overlay.
     */
    public int getOverlayCount() {
        int count = 0;
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] != null && this.equipment[i].overlay) {
                count++;
            }
        }
        return count;
    }
}
