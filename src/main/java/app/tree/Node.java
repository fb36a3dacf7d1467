/*
 * Common serializable type for tree nodes; LOAD_FACTOR sets array growth.
 */
package app.tree;

import java.io.Serializable;

public interface Node extends Serializable {
	
	public static final double LOAD_FACTOR = 0.75;
	
	public void clear();

}
