/*
 * Advances the owner's shared cursor and returns the owner's single row view.
 */
package app.util.matrix;

import java.util.Iterator;

class  RowIterator implements Iterator {
	final DenseMatrix owner;

	RowIterator( DenseMatrix owner ){
		this.owner = owner;
		
	}
	@Override
	public boolean hasNext() {
		// With three rows, this holds at cursors -1, 0 and 1, so rows 0 to 2 are returned.
		return owner.rowIndex < owner.values.length - 1;
	}

	@Override
	public MatrixRow next() {
		owner.rowIndex ++;
		return owner.rowView;
	}

	@Override
	public void remove()   {
		// Removing rows is ignored.
	}
	
	
}
