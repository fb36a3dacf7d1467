/*
 * Checks that iterating a DenseMatrix visits each of its three rows once (column 1 sums to 2 + 4 +
 * 6 = 12), and that writing through a row view changes the array passed in.
 */
package app.util.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import org.junit.Test;

public class DenseMatrixTest {

	@Test
	public void iterationVisitsEveryRowOnceAndRowViewsWriteThrough() {
		double[][] values = { { 1, 2 }, { 3, 4 }, { 5, 6 } };
		DenseMatrix m = new DenseMatrix(new int[] { 2, 2, 2 }, values, null, "y");
		double sum = 0;
		int rows = 0;
		for (Iterator it = m.iterator(); it.hasNext();) {
			MatrixRow row = (MatrixRow) it.next();
			sum += row.getValueAt(1);
			rows++;
		}
		assertEquals(3, rows);
		assertEquals(12.0, sum, 0);
		m.get(1).setValueAt(0, 9);
		assertArrayEquals(new double[] { 9, 4 }, values[1], 0);
	}
}
