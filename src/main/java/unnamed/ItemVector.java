package unnamed;

/**
 * A growable array of objects without locking; callers synchronise where needed.
 */
public final class ItemVector {

    public int size;
    private Object[] items = new Object[8];

    public ItemVector() {
    }

    public void add(Object item) {
        if (size == items.length) {
            Object[] grown = new Object[size * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = item;
    }

    public Object get(int index) {
        return items[index];
    }

    /**
     * Compares by identity; -1 when absent.
     */
    public int indexOf(Object item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index the item had, or -1; the later items move down one place.
     */
    public int remove(Object item) {
        int i = indexOf(item);
        if (i >= 0) {
            System.arraycopy(items, i + 1, items, i, size - i - 1);
            items[--size] = null;
        }
        return i;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }
}
