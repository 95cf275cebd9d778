/*
 * Pairs an int key with a value and a marked flag that starts false.
 */
package unnamed;

final class QueueEntry
{

    QueueEntry(int key, Object value)
    {
        this.key = key;
        this.value = value;
        marked = false;
    }

    int key;
    Object value;
    boolean marked;
}
