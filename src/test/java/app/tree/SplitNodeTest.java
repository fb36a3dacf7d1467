/*
 * Checks that a SplitNode allocated for two children accepts seven inserted in shuffled key order
 * and, after clear, finds each one by key and returns null for an absent key.
 */
package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SplitNodeTest {

	@Test
	public void childrenInsertedPastCapacityAreFoundByKeyAfterClear() {
		SplitNode split = new SplitNode();
		split.allocate(2);
		StatsNode[] leaves = new StatsNode[7];
		int[] keys = { 4, 0, 6, 2, 1, 5, 3 };
		for (int key : keys) {
			leaves[key] = new StatsNode();
			split.insert(key, leaves[key]);
		}
		split.clear();

		assertEquals(7, split.children.length);
		for (int key = 0; key < 7; key++)
			assertEquals(leaves[key], split.getChild(key));
		assertNull(split.getChild(7));
	}
}
