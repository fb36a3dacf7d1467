/*
 * Checks that increments starting from zero capacity count repeats, key 0 included, and that clear
 * leaves the keys ascending with matching weights; an absent key weighs 0.
 */
package app.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsNodeTest {

	@Test
	public void incrementCountsEveryKeyIncludingTheOneInSlotZeroAcrossGrowth() {
		StatsNode node = new StatsNode();
		node.allocate(0);
		for (int key : new int[] { 3, 0, 3, 5, 0, 0, 9, 1 })
			node.increment(key);
		node.clear();

		assertArrayEquals(new int[] { 0, 1, 3, 5, 9 }, node.keys);
		assertArrayEquals(new double[] { 3, 1, 2, 1, 1 }, node.weights, 0);
		assertEquals(0.0, node.getWeight(4), 0);
	}
}
