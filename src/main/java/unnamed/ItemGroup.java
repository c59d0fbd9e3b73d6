package unnamed;

/**
 * Something that holds items: a tile's floor or a container area.
 */
public interface ItemGroup {
    ObjectList getItems();

    void addItem(ActionTarget item);

    void removeItem(ActionTarget item);
}
