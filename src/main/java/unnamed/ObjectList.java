/*
 * A growable array of object references kept in order at indexes 0 to size - 1, with the slots
 * past size set to null so removed items are not held. remove() matches by identity (==), and both
 * removals shift later items down by one.
 */
package unnamed;

public final class ObjectList {
    private Object[] items;
    private int size = 0;
    private int capacity = 4;

    public ObjectList() {
        items = new Object[capacity];
    }

    private void grow() {
        // Doubles the array only when it is full, 4 then 8 then 16, copying the old items across.
        if (size == capacity) {
            capacity = (capacity == 0)
                ? 4 : (capacity << 1);
            final Object[] newItems = new Object[capacity];
            System.arraycopy(items, 0, newItems, 0, items.length);
            items = newItems;
        }
    }

    public final int size() {
        return size;
    }

    public final Object get(final int index) {
        // Only the array bounds are checked: an index at or past size but below the capacity
        // returns null.
        return items[index];
    }

    public final void add(final Object item) {
        grow();
        items[size++] = item;
    }

    public final boolean remove(final Object item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                for (int j = i; j < size - 1; j++) {
                    items[j] = items[j + 1];
                }

                items[--size] = null;
                return true;
            }
        }

        return false;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }

        size = 0;
    }

    /**
     * Expects 0 <= index < size; on an empty list, items[--size] indexes -1 and throws.
     */
    public final void removeAt(int index) {
        for (int i = index; i < size - 1; ++i) {
            items[i] = items[i + 1];
        }

        items[--size] = null;
    }

    // Always puts the item at the front; the index is not used.
    public final void insert(final int index, final Object item) {
        grow();

        for (int i = size; i > 0; --i) {
            items[i] = items[i - 1];
        }

        items[0] = item;
        ++size;
    }
}
