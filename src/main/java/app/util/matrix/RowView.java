/*
 * Reads and writes whichever DenseMatrix row the owner's rowIndex currently selects, so one view
 * serves every row in turn.
 */
package app.util.matrix;

class RowView implements MatrixRow{
	final DenseMatrix owner;
	
	RowView( DenseMatrix owner ){
		this.owner = owner;
	}
	@Override
	public double getValueAt(int index) {
		return owner.values[owner.rowIndex][index];
	}
	
	@Override
	public Matrix2 getMatrix() {
		return owner.self;
	}
	@Override
	public double[] getRow() {
		// This returns the stored array itself, so writes into it change the matrix.
		return owner.values[owner.rowIndex];
	}
	
	@Override
	public int getIndex() {
		return owner.rowIndex;
	}
	
	@Override
	public void setValueAt(int index, double value) {
		owner.values[owner.rowIndex][index] = value;
	}
	
	@Override
	public void setRow(double[] row) {
		// This replaces the array reference held in values for the current row.
		owner.values[owner.rowIndex] = row;
	}
	@Override
	public int[] getIntRow() {
		// If the owner was built or reset with null indices, this throws NullPointerException.
		return owner.indices[owner.rowIndex];
	}
	@Override
	public void setIntRow( int[] row )   {
		// Index rows are not replaced through a row view.
	}

	
	
}
