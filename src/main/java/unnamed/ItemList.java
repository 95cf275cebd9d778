/*
 * Wraps a Vector named items that starts empty at construction.
 */
package unnamed;

import java.util.Vector;

final class ItemList {

	Vector items;

	public ItemList(SequenceCoder coder) {
		items = new Vector();
	}
}
