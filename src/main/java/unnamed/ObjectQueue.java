/*
 * Growable first-in-first-out ring buffer: push writes at tail and pop reads at head, each
 * wrapping to 0 at capacity. When full, push doubles capacity and copies from head to the old end,
 * then from 0 to tail, so order is kept. pop on an empty queue prints a message and returns null.
 */
package unnamed;

public final class ObjectQueue {

    private Object[] items;

    private int capacity = 4;

    private int size;

    private int head;

    private int tail;

    public ObjectQueue() {
        items = new Object[capacity];
        size = 0;
        head = 0;
        tail = 0;
    }

    public final void push(Object obj) {
        if (size == capacity) {
            capacity = (capacity == 0) ? 4 : capacity << 1;

            Object[] expanded = new Object[capacity];
            System.arraycopy(this.items, this.head, expanded, 0, size - head);
            System.arraycopy(this.items, 0, expanded, size - head, tail);
            this.items = expanded;

            head = 0;
            tail = size;
        }
        this.items[tail++] = obj;
        tail = (tail == capacity) ? 0 : tail;
        size++;
    }

    public final Object pop() {
        if (size == 0) {
            System.out.println("this is a empty queue");
            return null;
        }
        Object obj = items[head];
        items[head++] = null;
        head = (head == capacity) ? 0 : head;
        size--;
        return obj;
    }

    public final int count() {
        return size;
    }

}
