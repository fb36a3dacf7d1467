/*
 * Averages, over every root in nodes, what one row reaches. descend walks each root through splits
 * using the row's values and the per-feature counts array. A StatsNode it reaches contributes its
 * sum and keyed weights directly, while a split where the walk stopped goes to aggregate, which
 * pools the StatsNodes beneath it weighted by count. init must run before estimate, and after
 * reset estimate throws.
 */
package app.estimate;

import app.tree.Node;
import app.tree.SplitNode;
import app.tree.StatsNode;
import app.util.matrix.MatrixRow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Averages leaf statistics across several trees for one row; a failure while estimating is
 * reported to the caller as an IllegalStateException.
 */
public class TreeEstimator {
	
	public static double loadFactor = 0.75;
	private Node[] nodes;
	private int maxSize;
	private int[] counts;
	private Random random;
	
	/**
	 * counts is indexed by each split's featureIndex, so it must cover every feature the trees
	 * split on.
	 */
	public void init(Node[] nodes, int[] counts, int maxSize) {
		this.nodes = nodes;
		this.maxSize = maxSize;
		this.counts = counts;
		this.random = new Random(0);
	}
	
	public void reset() {
		nodes = null;
		counts = null;
	}
	
	public Estimate estimate(MatrixRow instance) {
		
		Estimate estimate = new Estimate();
		
		try {
			
			double mean = 0;
			
			Map<Integer, Double> counters = new HashMap<>();
			
			for (int j = 0; j < nodes.length; j++) {
				
				Node node = descend(nodes[j], instance);
				if (node instanceof StatsNode) {
					StatsNode statsNode = (StatsNode) node;
					mean += statsNode.sum;
					for (int i = 0; i < statsNode.keys.length; i++) {
						Double c = counters.get(statsNode.keys[i]);
						if (c == null)
							counters.put(statsNode.keys[i], statsNode.weights[i]);
						else
							counters.put(statsNode.keys[i], c + statsNode.weights[i]);
					}
				}
				else {
					// Reached when descend stopped at a split, either because the row's value had
					// no child or because the walk failed and returned the root.
					Estimate childEstimate = aggregate(node);
					Map<Integer, Double> childCounters = childEstimate.distribution;
					mean += childEstimate.mean;
					for (Integer key : childCounters.keySet()) {
						Double c = counters.get(key);
						if (c == null)
							counters.put(key, childCounters.get(key));
						else
							counters.put(key, childCounters.get(key) + c);
					}
				}		
			}
			
			for (Integer key : counters.keySet()) {
				double c = counters.get(key);
				// Dividing by all roots means a key missing from some trees counts as zero there;
				// e.g. two roots giving {2:1, 5:3} and {5:2} yield {2:0.5, 5:2.5}.
				c /= nodes.length;
				counters.put(key, c);
			}
			
			// With no roots this is 0.0/0, so mean becomes NaN and the distribution stays empty.
			mean = mean / nodes.length;
			estimate.mean = mean;
			estimate.distribution = counters;
			
		} catch (Throwable t) {
			throw new IllegalStateException("estimation failed", t);
		}
		
		return estimate;
		
	}
	
	/**
	 * Returns the first non-split child reached, the split whose child for the row is absent, or
	 * start itself if start is no split or the walk throws, e.g. on an out-of-range featureIndex.
	 */
	private Node descend(Node start, MatrixRow instance) {
		
		try {
		 
			Node curr = start;
	
			while (curr instanceof SplitNode) {
	
				SplitNode splitNode = (SplitNode) curr;
				
				// counted features pick the child by their value, others by missing / below / above the threshold
				if (counts[splitNode.featureIndex] > 0) {
				
					// Counted features use the value truncated to int as the child key, so 2.9
					// looks up key 2.
					Node child = splitNode.getChild((int) instance.getValueAt(splitNode.featureIndex));
					if (child != null) {
						if (child instanceof SplitNode)
							curr = (SplitNode) child;
						else
							return child;
					}
					else
						return splitNode;
				}
				
				else {
					double x = instance.getValueAt(splitNode.featureIndex);
					// Numeric features map to fixed child keys: 0 for a missing (NaN) value, 1 for
					// at or below threshold, 2 above it.
					if (Double.isNaN(x)) {
						Node child = splitNode.getChild(0);
						if (child != null) {
							if (child instanceof SplitNode)
								curr = (SplitNode) child;
							else
								return child;
						}
						else
							return splitNode;
					}
					else {
						if (x <= splitNode.threshold) {
							Node child = splitNode.getChild(1);
							if (child != null) {
								if (child instanceof SplitNode)
									curr = (SplitNode) child;
								else
									return child;
							}
							else
								return splitNode;
						}
						else {
							Node child = splitNode.getChild(2);
							if (child != null) {
								if (child instanceof SplitNode)
									curr = (SplitNode) child;
								else
									return child;							
							}
							else
								return splitNode;
						}
					}
				}
			}
		} catch (Throwable t) {}
		
		return start;
	}
	
	/**
	 * Sums count-weighted leaf sums and weights over the subtree breadth-first, then divides by
	 * total count; e.g. leaves with count 2, weight {1:0.5} and count 3, weight {1:1.0} give (1 +
	 * 3) / 5 = 0.8 for key 1.
	 */
	private Estimate aggregate(Node start) {
		
		Estimate estimate = new Estimate();
		
		try {
			
			Map<Integer, Double> counters = new HashMap<>();
			
			double mean = 0;
			int count = 0;
			
			List<Node> currentList = new LinkedList<>();
			currentList.add(start);
			List<Node> nextList = new LinkedList<>();
			
			// process children sequentially
			while (currentList.size() > 0) {
				
				for (Node node : currentList) {
					
					if (node instanceof StatsNode) {
			    		StatsNode statsNode = (StatsNode) node;
			    		mean += statsNode.count * statsNode.sum;
			    		for (int i = 0; i < statsNode.keys.length; i++) {
			    			Double c = counters.get(statsNode.keys[i]);
			    			if (c == null)
			    				counters.put(statsNode.keys[i], statsNode.weights[i] * statsNode.count);
			    			else
			    				counters.put(statsNode.keys[i], c + statsNode.weights[i] * statsNode.count);
			    		}
			    		count += statsNode.count;
					}
					else {
						SplitNode splitNode = (SplitNode) node;
			    		// free child slots are null and hold no leaves
			    		for (int j = 0; j < splitNode.children.length; j++)
			    			if (splitNode.children[j] != null)
			    				nextList.add(splitNode.children[j]);
					}
				}
					
				currentList = nextList;
				nextList = new LinkedList<>();
			}
			
			// If no counted leaves were found, count is 0 and these double divisions give NaN or
			// infinity instead of throwing.
			mean = mean / count;
			
			for (Integer key : counters.keySet()) {
				double c = counters.get(key);
				c /= count;
				counters.put(key, c);
			}
			
			estimate.mean = mean;
			estimate.distribution = counters;
			
		} catch (Throwable t) {
			throw new IllegalStateException("subtree aggregation failed", t);
		}
		
		return estimate;
	}
	
	
	public class Estimate {
		
		public Map<Integer, Double> distribution;
		double mean;
	}
}
