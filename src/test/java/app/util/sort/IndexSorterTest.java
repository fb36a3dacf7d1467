/*
 * Checks both IndexSorter.sort forms: doubles sort ascending with NaN last, each index following
 * its value and the two 3.5 ties keeping indices 0 then 3, and int keys carry their paired objects
 * along.
 */
package app.util.sort;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class IndexSorterTest {

	@Test
	public void sortsKeysAscendingAndMovesEachPairedValueWithItsKey() {
		double[] values = { 3.5, Double.NaN, -1, 3.5, 0 };
		int[] indices = { 0, 1, 2, 3, 4 };
		IndexSorter.sort(values, indices);
		assertArrayEquals(new double[] { -1, 0, 3.5, 3.5, Double.NaN }, values, 0);
		assertArrayEquals(new int[] { 2, 4, 0, 3, 1 }, indices);

		int[] keys = { 7, -1, 2 };
		String[] children = { "seven", "free", "two" };
		IndexSorter.sort(keys, children);
		assertArrayEquals(new int[] { -1, 2, 7 }, keys);
		assertArrayEquals(new String[] { "free", "two", "seven" }, children);
	}
}
