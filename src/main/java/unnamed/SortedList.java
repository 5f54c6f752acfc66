/*
 * A growable array kept in ascending compareByY order, using binary search for each insertion
 * point; every item must be a GameComponent for the casts. Capacity starts at 4 and doubles when
 * full, giving 8 and then 16.
 */
package unnamed;

public final class SortedList {
    private Object[] items;
    private int count = 0;
    private int capacity = 4;

    public SortedList() {
        items = new Object[capacity];
    }

    public int size() {
        return count;
    }

    public Object get(int index) { return items[index]; }

    public int insertSorted(Object item) {
        if (count == capacity) {
            capacity = capacity == 0 ? 4 : capacity << 1;
            Object[] newItems = new Object[capacity];
            for (int i = 0; i < count; i++) {
                newItems[i] = items[i];
            }
            items = newItems;
        }

        // pos follows the slot just after the last item that compared lower. An equal item stops
        // the search and the new item goes in front of it. With compare results of [<0, <0, >0],
        // pos ends at 2, and the old third item moves to index 3.
        int low = 0;
        int high = count - 1;
        int pos = low;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (((GameComponent)items[mid]).compareByY(item) == 0) {
                pos = mid;
                break;
            }
            if (((GameComponent)items[mid]).compareByY(item) > 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
                pos = low;
            }
        }

        for (int i = count; i > pos; i--) {
            items[i] = items[i - 1];
        }
        items[pos] = item;
        count++;
        return pos;
    }

    /**
     * Items are matched by identity. Later items shift left and the freed slot is nulled; the
     * result is false if the item is absent.
     */
    public boolean remove(Object item) {
        for (int i = 0; i < count; i++) {
            if (items[i] == item) {
                for (int j = i; j < count - 1; j++) {
                    items[j] = items[j + 1];
                }
                items[--count] = null;
                return true;
            }
        }
        return false;
    }
}
