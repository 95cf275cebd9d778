/*
 * Groups a label, count, tag and kind; the empty constructor gives null, -1 and null.
 */
package unnamed;

public final class TaggedItem
{
    String label;
    int count;
    String tag;
    int kind;

    TaggedItem()
    {
        this(null, -1, null);
    }

    TaggedItem(String label, int count, String tag)
    {
        this.label = label;
        this.count = count;
        this.tag = tag;
    }
}
