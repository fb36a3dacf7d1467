/*
 * Holds per-leaf statistics: count and sum for a mean, and weights per integer key in parallel
 * arrays whose ascending keys use -1 for free front slots, as in SplitNode. allocate must run
 * before any key is inserted.
 */
package app.tree;

import app.util.sort.IndexSorter;

import java.util.Arrays;

public class StatsNode implements Node {

	private static final long serialVersionUID = -4275978923452814810L;
	
	public double[] weights;
	public int[] keys;
	
	public int count;
	public double sum;
	
	/**
	 * Adds key only if absent; with no free slot at index 0 both arrays grow by LOAD_FACTOR, then
	 * the new key is placed there and sorted into position.
	 */
	private void insertKey(int key){
		
		if (Arrays.binarySearch(keys, key) > -1)
			return;
		
		if (keys[0] > -1) {
			int newSize = (int)((double)keys.length/Node.LOAD_FACTOR) + 1;
			int[] newKeys = new int[newSize];
			for (int i = 0; i < newSize-keys.length; i++)
				newKeys[i] = -1;
			System.arraycopy(this.keys, 0, newKeys, newSize-keys.length, keys.length);
			this.keys = newKeys;
			double[] newWeights = new double[newSize];
			System.arraycopy(weights, 0, newWeights, newSize-weights.length, weights.length);
			weights = newWeights;
		}
		keys[0] = key;
		IndexSorter.sort(keys, weights);
	}
	
	public void allocate(int n) {
		 int size = 3;
		if(n>=3)
		    size = size + n/10;
		    weights = new double[size];
		    keys = new int[size];
		    for(int i = 0;i<keys.length;i++)
		    { 	keys[i]=-1; }
	}
	
	public double getWeight(int key) {
		int i = Arrays.binarySearch(keys,key);
		if(i < 0)
			return 0.0;
		else
		    return weights[i];
	}

	/**
	 * If the key is found past index 0 its weight is bumped in place; otherwise insertKey runs
	 * (doing nothing if the key is already present) and the key is searched again.
	 */
	public void increment(int key) {
		int i = Arrays.binarySearch(keys, key);
		if(i > 0)
			weights[i]+=1.0;
		else {
			insertKey(key);
			weights[Arrays.binarySearch(keys,key)]+=1.0;
		}
	}
	
	@Override
	public void clear() {

		if(keys == null)
			return;
		
		int c = 0;
		for (int k : keys)
			if (k== -1)
				c++;
			else
				break;
		
		int[] a = new int[keys.length - c];
		System.arraycopy(keys, c, a, 0, keys.length - c);
		this.keys = a;
		
		double[] b = new double[weights.length - c];
		System.arraycopy(weights, c, b, 0, weights.length - c);
		this.weights = b;
	}
	
	/**
	 * Only sum changes here; count must be kept by the caller for getMean.
	 */
	public void addValue(double value) {
		this.sum += value;
		
	}
	
	public double getMean() {
		return this.count > 0 ? this.sum/this.count : 0;
	}

}
