/*
 * Stores matrix rows as double arrays, with optional int index arrays. Rows are reached through
 * one shared RowView and one shared RowIterator, which both read the mutable rowIndex cursor.
 * get(i) moves the cursor and returns the same view object, so a view taken earlier now shows row
 * i. iterator() resets the cursor and returns the same iterator, so any two iterations share one
 * position.
 */
package app.util.matrix;

import java.util.Iterator;

public class DenseMatrix implements Matrix2 {
	private static final long serialVersionUID = 8836910060167142716L;

	boolean hasIndices = false;
	int[][] indices;

	double[][] values;
	int[] rowCounts;
	String label;
	double weight;

	// Returned by row views as their matrix
	Matrix2 self = this;

	// Current row, shared by get() and the iterator
	int rowIndex;
	MatrixRow rowView;
	Iterator rowIterator;

	public DenseMatrix(int[] rowCounts, double[][] values, int[][] indices,
			String label) {
		super();
		// hasIndices is set here and updated by setData when indices change.
		if (indices == null)
			this.hasIndices = false;
		else
			this.hasIndices = true;

		this.rowCounts = rowCounts;
		this.indices = indices;
		this.values = values;

		this.label = label;

		// A cursor of -1 means no row is selected; a row read before get or next would index -1
		// and throw.
		this.rowIndex = -1;
		this.rowView = new RowView(this);
		this.rowIterator = new RowIterator(this);
	}

	@Override
	public boolean hasIndices() {
		return this.hasIndices;
	}

	@Override
	public int[][] getIndices() {
		return this.indices;
	}

	@Override
	public double[][] getValues() {
		return this.values;
	}

	@Override
	public int[] getRowCounts() {
		return this.rowCounts;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public int getRowCount() {
		// This counts rowCounts entries, while size() counts rows of values, and the two can
		// differ.
		return this.rowCounts.length;
	}

	@Override
	public void setData(int[][] indices, double[][] values  ) {
		// rowCounts is left as it is, so getRowCount stays unchanged after new data.
		this.hasIndices = indices != null;
		this.indices = indices;
		this.values = values;
	}

	@Override
	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	public MatrixRow get(int rowIndex) {
		this.rowIndex = rowIndex;
		return this.rowView;
	}

	@Override
	public Iterator iterator() {
		// Starting at -1 makes the first next() select row 0.
		this.rowIndex = -1;
		return this.rowIterator;
	}

	@Override
	public int size() {
		return this.values.length;
	}

}
