/*
 * Declares a matrix of double rows with optional int index rows, read by position or by iterating
 * over MatrixRow views.
 */
package app.util.matrix;

import java.io.Serializable;
import java.util.Iterator;

public interface Matrix2 extends Serializable{

	double[][] getValues();

	boolean hasIndices();
	int[][] getIndices();
	
	int[] getRowCounts();
	String getLabel();
	
	int getRowCount();
	
	void setData( int[][] indices, double[][] values)	;
	void setWeight( double weight );
	
	MatrixRow get(int rowIndex);
	
	public Iterator iterator ();
	
	public int size ();
	
}
