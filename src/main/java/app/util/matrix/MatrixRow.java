/*
 * Gives access to one row: its double values, its int index row, its position and its owning
 * matrix.
 */
package app.util.matrix;

public interface MatrixRow {

	public void setValueAt( final int index, final double value );
	public void setRow( final double[] row );
	public void setIntRow( final int[] row );
	
	public double getValueAt( final int index );
	
	public int[] getIntRow();
	
	public Matrix2 getMatrix();
	public double[] getRow();
	
	public int getIndex();
	
}
