package unnamed;

/**
 * A map from keys to values that keeps the order in which keys were first put. Keys are compared
 * with equals, the stored key's equals being called as in ObjectList.indexOf.
 */
public final class ObjectHolder {
    private final ObjectList keys = new ObjectList();
    private final ObjectList values = new ObjectList();

    /**
     * Replaces the value of an equal key, or adds the pair at the end.
     */
    public void put(Object key, Object value) {
        short index = this.keys.indexOf(key);
        if (index == -1) {
            this.keys.add(key);
            this.values.add(value);
        } else {
            this.values.items[index] = value;
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public Object get(Object key) {
        short index = this.keys.indexOf(key);
        return index == -1 ? null : this.values.get(index);
    }

    public void remove(Object key) {
        short index = this.keys.indexOf(key);
        if (index != -1) {
            this.keys.removeAt(index);
            this.values.removeAt(index);
        }
    }

    public Object keyAt(int index) {
        return this.keys.get(index);
    }

    public Object valueAt(int index) {
        return this.values.get(index);
    }

    public int size() {
        return this.keys.size;
    }

    public void clear() {
        this.keys.clear();
        this.values.clear();
    }
}
