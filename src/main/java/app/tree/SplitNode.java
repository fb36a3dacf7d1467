/*
 * Stores a split's children in keys and children, parallel arrays whose keys stay ascending so
 * getChild can binary-search them. Unused slots hold key -1, which sorts first, so free space sits
 * at the front. insert fills slot 0 and re-sorts, growing both arrays when no free slot is left,
 * and clear trims the free front slots.
 */
package app.tree;

import app.util.sort.IndexSorter;

import java.util.Arrays;

public class SplitNode implements Node {

	private static final long serialVersionUID = -1715121901868539138L;
	
	public int featureIndex = -1;
	
	private int[] keys;
	public Node[] children;
	public double threshold;
	
	/**
	 * Size is 3 plus n/10 once n reaches 3, e.g. n = 25 gives 5 slots.
	 */
	public void allocate(int n) {
		
		try {
		
			int size = 3;
			if (n >= size)
				size += n / 10;
			
			this.children = new Node[size];
			this.keys = new int[size];
			
			for (int i = 0; i < keys.length; i++)
				this.keys[i] = -1;
			
		} catch (Throwable t) {}
	}

	public Node getChild (int value) {

		int i = Arrays.binarySearch(keys, value);
		if (i < 0)
			return null;
		else
			return children[i];
	}
	
	@Override
	public void clear() {
		
		try {
			
			if (keys == null)
				return;
			
			int c = 0;
			for (int k : keys)
				if (k == -1)
					c++;
				else
					break;
			
			int[] a = new int[keys.length - c];
			System.arraycopy(keys, c, a, 0, keys.length - c);
			this.keys = a;
			
			Node[] b = new Node[children.length - c];
			System.arraycopy(children, c, b, 0, children.length - c);
			this.children = b;
			
		} catch (Throwable t) {}
	}

	public void insert(int value, Node child) {

		try {
			
			if (keys == null)
				allocate(0);
			
			if (keys.length == 0 || keys[0] > -1) {
				// E.g. 3 slots grow to (int)(3 / 0.75) + 1 = 5, with the new slots prefixed as -1.
				int newSize = (int)((double)keys.length/Node.LOAD_FACTOR) + 1;
				int[] newKeys = new int[newSize];
				for (int i = 0; i < newSize-keys.length; i++)
					newKeys[i] = -1;
				System.arraycopy(this.keys, 0, newKeys, newSize-keys.length, keys.length);
				this.keys = newKeys;
				Node[] newChildren = new Node[newSize];
				System.arraycopy(children, 0, newChildren, newSize-children.length, children.length);
				children = newChildren;
			}
	
			keys[0] = value;
			children[0] = child;
			
		} catch (Throwable t) {}
		
		try {
			// A failed sort prints both array lengths and ends the JVM.
			IndexSorter.sort(keys, children);
		} catch (Exception e) {
			System.out.println(keys.length + ":" + children.length);
			e.printStackTrace();
			System.exit(0);
		}
	}
}
