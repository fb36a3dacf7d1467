/*
 * Grows randomized decision trees over the rows of a Matrix2, whose last horizon columns are
 * targets and whose earlier columns are features. growTrees calls grow once per tree. grow seeds
 * one pending SplitNode holding every row index, then calls splitPending up to iterations times;
 * each call replaces the pending level with the children it creates. The parallel pending and
 * pendingIndices lists and the parentOf map are the state these steps share, and parentOf lets a
 * pending node be swapped for a leaf inside its parent. setData must come before setIterations,
 * which reads the data.
 */
package tree.build;

import app.tree.Node;
import app.tree.SplitNode;
import app.tree.StatsNode;
import app.util.matrix.Matrix2;
import app.util.matrix.MatrixRow;
import app.util.sort.IndexSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One builder holds a single Random, so trees grown in sequence draw different features and
 * thresholds, while two builders with the same seed, mode, settings and data grow the same trees.
 */
public class TreeBuilder {
	/**
	 * Leaf modes read by makeLeaf: class shares of the first target column, the mean of that
	 * column, or tallies of 1.0 values per target column.
	 */
	public static final byte MODE_FIRST=0;
	public static final byte MODE_MEAN=1;
	public static final byte MODE_COUNT=2;
	/**
	 * Upper bound on splitPending calls per tree, also capped by setIterations.
	 */
	private int iterations;
	/**
	 * Nodes with this many rows or fewer are not split further and become leaves.
	 */
	private int maxLeafSize;
	private Matrix2 data;
	/**
	 * Split nodes awaiting a split, kept in the same order as pendingIndices, which holds each
	 * node's row indices into data; both are walked in lockstep, one iterator each.
	 */
	private List pending;
	private List pendingIndices;
	/**
	 * Maps each pending child to the SplitNode holding it, so the child can be replaced by a leaf
	 * in that parent's children array.
	 */
	private Map parentOf;
	private Random random;
	private byte mode;
	/**
	 * Number of trailing target columns; feature columns are 0 to getRowCount()-horizon-1.
	 */
	private int horizon;
	
	/**
	 * The horizon starts at 1, so by default only the last column is a target.
	 */
	public TreeBuilder(long seed, byte mode) {
		random=new Random(seed);
		this.mode=mode;
		horizon=1;
	}
	
	private Node grow() {
		resetLists();

		SplitNode root=null;
		
		try {
			// An iterations value of 0 or too few rows gives no tree, and null is returned in
			// place of a root.
			if (this.iterations==0||this.data.size()<=this.maxLeafSize) return null;
			
			root=new SplitNode();
			
			// The root starts with every row index, 0 to size()-1.
			int[] rootIndices=new int[this.data.size()];
			for (int i=0; i<this.data.size(); i++) {
				rootIndices[i]=i;
			}
			
			pending.add(root);
			pendingIndices.add(rootIndices);
			
			// splitPending runs after each pass through the body, so it runs at most iterations
			// times and stops early once a pass leaves nothing pending.
			for (int i=0; i<this.iterations; splitPending(root), i++) {
				if (pending.isEmpty()) break;
			}
			
			// nodes still pending after the last iteration become leaves
			Iterator i=this.pendingIndices.iterator();
			for (Iterator j=this.pending.iterator(); j.hasNext(); ) {
				Node node=(Node)j.next();
				int[] indices=(int[])i.next();
				SplitNode parent=(SplitNode)parentOf.get(node);
				if (parent==null) {
					// the root itself is still pending: the tree is this one leaf
					return this.makeLeaf(node, indices);
				}
				// The pending node is found in its parent's children by equals, and its slot gets
				// a leaf built from its rows.
				for (int k=0; k<parent.children.length; k++) {
					if (parent.children[k].equals(node)) {
						parent.children[k]=this.makeLeaf(node, indices);
						this.parentOf.remove(node);
						break;
					}
				}
			}
		} 
		catch (Throwable e) {
			// Any failure while growing drops the whole tree and yields null.
			return null;
		}

		return root;
	}
	
	public void setData(Matrix2 data) {
		this.data=data;
	}
	
	public void setHorizon(int horizon) {
		this.horizon=horizon;
	}
	
	public Matrix2 getData() {
		return this.data;
	}
	
	public int getIterations() {
		return this.iterations;
	}
	
	public int getMaxLeafSize() {
		return this.maxLeafSize;
	}
	
	public void resetLists() {
		this.pending=new LinkedList();
		this.pendingIndices=new LinkedList();
		this.parentOf=new HashMap();
	}
	
	public void setSeed(long seed) {
		this.random=new Random(seed);
	}
	
	public int getHorizon() {
		return this.horizon;
	}
	
	public void setIterations(int iterations) {
		// Caps iterations at the feature column count plus one; with 10 columns and horizon 2 the
		// cap is 9, so setIterations(20) stores 9.
		this.iterations=iterations>=this.data.getRowCount()-this.horizon+1?this.data.getRowCount()-this.horizon+1:iterations;
	}
	
	public void setMaxLeafSize(int maxLeafSize) {
		this.maxLeafSize=maxLeafSize;
	}
	
	/**
	 * Builds a classification leaf from the first target column and stores the row count in count.
	 */
	private StatsNode makeFirstLeaf(Node leaf, int[] indices) {
		StatsNode result=null;
		
		try {
			result=leaf instanceof StatsNode?(StatsNode)leaf:new StatsNode();
			// Allocates one slot per category of the first target column, the count taken from
			// getRowCounts() at that column.
			result.allocate(this.data.getRowCounts()[this.data.getRowCount()-this.horizon]);
			for (int i=0; i<indices.length; i++) {
				int index=indices[i];
				for (int j=0; j<this.horizon; j++) {
					// Counts each row horizon times under the label in the first target column;
					// the weights are then divided by the row count times horizon.
					result.increment((int)this.data.get(index).getValueAt(this.data.getRowCount()-this.horizon));
				}
			}
			
			result.clear();
			
			for (int i=0; i<result.weights.length; i++) {
				// For example, 4 rows with horizon 2 divide every weight by 8.
				result.weights[i]/=indices.length*this.horizon;
			}
	
			result.count=indices.length;
		} 
		catch (Throwable e) {}
	
		
		return result;
	}
	
	/**
	 * An unknown mode or any exception from a builder gives null. A StatsNode passed in is filled
	 * in place and returned; any other node only makes the builder create a fresh StatsNode.
	 */
	private StatsNode makeLeaf(Node leaf, int[] indices) {
		try {
			if (this.mode==MODE_FIRST) return this.makeFirstLeaf(leaf, indices);
			else if (this.mode==MODE_MEAN) return this.makeMeanLeaf(leaf, indices);
			else if (this.mode==MODE_COUNT) return this.makeCountLeaf(leaf, indices);
		} 
		catch (Throwable e) {}
		return null;
	}
	
	/**
	 * Builds a regression leaf from the first target column only; later target columns are not
	 * read.
	 */
	private StatsNode makeMeanLeaf(Node leaf, int[] indices) {
		StatsNode result=null;
		
		try {
			result=leaf instanceof StatsNode?(StatsNode)leaf:new StatsNode();
			result.allocate(0);
			for (int i=0; i<indices.length; i++) {
				result.addValue(this.data.get(indices[i]).getValueAt(this.data.getRowCount()-this.horizon));
			}
	
			result.clear();
			// Dividing by the row count turns the accumulated total into a mean, e.g. a total of
			// 15 over three rows becomes 5.
			result.sum/=indices.length;
	
			result.count=indices.length;
		} 
		catch (Throwable e) {}

		return result;		
	}
	
	/**
	 * Drops the working state after a batch; grow calls resetLists before using it again.
	 */
	public void clearLists() {
		this.pending=null;
		this.pendingIndices=null;
		this.parentOf=null;
	}
	
	/**
	 * A slot may hold null when growing fails or the data has too few rows.
	 */
	public Node[] growTrees(int count) {
		Node[] result=new Node[count];

		for (int i=0; i<count; i++) {
			result[i]=this.grow();
		}
		
		this.clearLists();
		
		return result;
	}
	
	/**
	 * Processes one level: every pending node either becomes a leaf in its parent or gets
	 * children, and children larger than maxLeafSize form the next pending level. An exception
	 * ends the pass without replacing the pending lists.
	 */
	private void splitPending(Node root) {
		try {
			int[] rowCounts=this.data.getRowCounts();
			List newPending=new LinkedList();
			List newPendingIndices=new LinkedList();
		
			Iterator nodeIndices=this.pendingIndices.iterator();
		
			for (Iterator i=this.pending.iterator(); i.hasNext(); ) {
				Node node=(Node)i.next();

				SplitNode split=(SplitNode)node;
				
				int[] indices=(int[])nodeIndices.next();
		
				if (indices.length<=this.maxLeafSize) {
					SplitNode parent=(SplitNode)parentOf.get(node);
					for (int j=0; j<parent.children.length; j++) {
						if (parent.children[j].equals(node)) {
							parent.children[j]=this.makeLeaf(split, indices);
							this.parentOf.remove(node);
							break;
						}
					}
					
					split.clear();
					
					continue;
				}
				
				// The node's first row serves as the path vector, since every row at this node
				// follows the same path from the root. A -1 result means no feature is left, and
				// the node becomes a leaf.
				int featureIndex=this.pickSplitPoint(split, (SplitNode)root, this.data.get(indices[0]));
				if (featureIndex==-1) {
					SplitNode parent=(SplitNode)parentOf.get(node);
					for (int j=0; j<parent.children.length; j++) {
						if (parent.children[j].equals(node)) {
							parent.children[j]=this.makeLeaf(split, indices);
							this.parentOf.remove(node);
							break;
						}
					}
				
					split.clear();
					
					continue;
				}
				else {
					split.featureIndex=featureIndex;
				}
			
				// A positive entry in getRowCounts() marks the column as categorical with that
				// many categories; zero means numeric.
				if (rowCounts[featureIndex]>0) {
					// categorical feature: one child per distinct value
					split.allocate(rowCounts[featureIndex]);

					int[] values=new int[indices.length];
					for (int j=0; j<indices.length; j++) {
						values[j]=(int)this.data.get(indices[j]).getValueAt(featureIndex);
					}
					
					// Sorts values and reorders indices alongside them, so rows of one category
					// form a contiguous run.
					IndexSorter.sort(values, indices);
			
					List splitPoints=new ArrayList();
					double current=values[0];
					// Records where each new value starts; sorted values 0,0,2,2,2,5 give 2 and 5,
					// and the closing 6 added below yields runs [0,2), [2,5) and [5,6).
					for (int j=0; j<values.length; j++) {
						if (values[j]!=current) {
							current=values[j];
							splitPoints.add(new Integer(j));
						}
					}
		
					splitPoints.add(new Integer(values.length));
		
					int nextStart=0;
					for (Iterator j=splitPoints.iterator(); j.hasNext(); ) {
						int nextEnd=((Integer)j.next()).intValue();
			
						int[] splitIndices=new int[nextEnd-nextStart];
						System.arraycopy(indices, nextStart, splitIndices, 0, splitIndices.length);
						// Each run is keyed by its category value; small runs become finished
						// leaves now, larger ones become pending split nodes linked to this node
						// in parentOf.
						if (splitIndices.length<=this.maxLeafSize) {
							StatsNode leaf=new StatsNode();
							this.makeLeaf(leaf, splitIndices);
							split.insert(values[nextEnd-1], leaf);
						}
						else {
							SplitNode newChild=new SplitNode();
							split.insert(values[nextEnd-1], newChild);
							newPending.add(newChild);
							newPendingIndices.add(splitIndices);
							this.parentOf.put(newChild, node);
						}
						
						nextStart=nextEnd;
					}		
					
					split.clear();
				}
				else {
					// numeric feature: child 0 holds missing values, 1 values <= threshold, 2 values > threshold
					split.allocate(2);
				
					double[] values=new double[indices.length];
					Set uniqueValues=new HashSet();
				
					int missingCount=0;
				
					for (int j=0; j<indices.length; j++) {
						double value=this.data.get(indices[j]).getValueAt(featureIndex);
						// missing values are NaN and sort to the end
						if (Double.isNaN(value)) {
							missingCount++;
						}
						
						values[j]=value;
						uniqueValues.add(new Double(value));
					}
			
					// All rows share one value, so this feature cannot separate them.
					if (uniqueValues.size()==1) {
						if (indices.length<=this.maxLeafSize) {
							SplitNode parent=(SplitNode)parentOf.get(node);
							if (parent!=null) {
								for (int j=0; j<parent.children.length; j++) {
									if (parent.children[j].equals(node)) {
										parent.children[j]=this.makeLeaf(split, indices);
										this.parentOf.remove(node);
										break;
									}
								}
							}
							else {
								root=this.makeLeaf(split, indices);
							}
							
							split.clear();

							continue;
						}
						else {
							// The node is requeued with the same rows and featureIndex -1, so a
							// later pass picks another random feature; -1 also stops the path walk
							// in pickSplitPoint at this node.
							split.featureIndex=-1;
							newPending.add(split);
							newPendingIndices.add(indices);
							continue;
						}						
					}
		
					List sortedValues=new ArrayList(uniqueValues);
					Collections.sort(sortedValues);
				
					// Sorting Doubles puts NaN after every number. With two or fewer unique values
					// the threshold is the smallest one.
					if (uniqueValues.size()<=2) {
						split.threshold=((Double)sortedValues.get(0)).doubleValue();
					}
					else {
						// The draw covers positions 1 to size-2, skipping the smallest and largest
						// unique values; sorted {1,3,4,7} yields threshold 3 or 4, so rows fall on
						// both sides.
						split.threshold=((Double)sortedValues.get(this.random.nextInt(sortedValues.size()-2)+1)).doubleValue();
					}
				
					IndexSorter.sort(values, indices);
				
					int nextStart;
					// binarySearch lands on some occurrence of the threshold and the loop moves to
					// its last occurrence; 1,3,3,4,7 with threshold 3 ends at position 2.
					for (nextStart=Arrays.binarySearch(values, split.threshold); nextStart<values.length&&values[nextStart]==values[nextStart+1]; nextStart++);
				
					// Positions 0 to nextStart hold values at or below the threshold; in that
					// example leftCount is 3.
					int leftCount=nextStart+1;
			
					int[] splitIndices=new int[leftCount];
					System.arraycopy(indices, 0, splitIndices, 0, splitIndices.length);
					if (splitIndices.length<=this.maxLeafSize) {
						StatsNode leaf=new StatsNode();
						this.makeLeaf(leaf, splitIndices);
						split.insert(1, leaf);
					}
					else {
						SplitNode newChild=new SplitNode();
						split.insert(1, newChild);
						newPending.add(newChild);
						newPendingIndices.add(splitIndices);
						this.parentOf.put(newChild, node);
					}		

					// Rows after the left block and before the trailing NaN block; in the example
					// 5-0-2-1 gives 2 rows, the values 4 and 7.
					int rightCount=indices.length-missingCount-nextStart-1;

					if (rightCount>0) {
						splitIndices=new int[rightCount];
						System.arraycopy(indices, leftCount, splitIndices, 0, splitIndices.length);
						if (splitIndices.length<=this.maxLeafSize) {
							StatsNode leaf=new StatsNode();
							this.makeLeaf(leaf, splitIndices);
							split.insert(2, leaf);
						}
						else {
							SplitNode newChild=new SplitNode();
							split.insert(2, newChild);
							newPending.add(newChild);
							newPendingIndices.add(splitIndices);
							this.parentOf.put(newChild, node);
						}							
					}

					if (missingCount>0) {
						splitIndices=new int[missingCount];
						// NaN rows are the last missingCount entries of the sorted indices.
						System.arraycopy(indices, indices.length-missingCount, splitIndices, 0, splitIndices.length);
						if (splitIndices.length<=this.maxLeafSize) {
							StatsNode leaf=new StatsNode();
							this.makeLeaf(leaf, splitIndices);
							split.insert(0, leaf);
						}
						else {
							SplitNode newChild=new SplitNode();
							split.insert(0, newChild);
							newPending.add(newChild);
							newPendingIndices.add(splitIndices);
							this.parentOf.put(newChild, node);
						}
					}
					
					split.clear();
				}
			
				// The node is now split, so its parent link is no longer needed.
				this.parentOf.remove(node);
			}
			
			// The next pass sees only the children created here plus any requeued nodes.
			this.pending=newPending;
			this.pendingIndices=newPendingIndices;
		}			
		catch (Throwable e) {}
	}
	
	/**
	 * Builds a leaf over several binary targets: per target, a tally of rows equal to 1.0, and per
	 * row, how many of its targets equal 1.0.
	 */
	private StatsNode makeCountLeaf(Node leaf, int[] indices) {
		StatsNode result=null;
		
		try {
			result=leaf instanceof StatsNode?(StatsNode)leaf:new StatsNode();
			result.allocate(this.horizon);
		
			for (int i=0; i<indices.length; i++) {
				int datumIndex=indices[i];
			
				int count=0;
				for (int j=0; j<this.horizon; j++) {
					// Target j lives in column getRowCount()-horizon+j, and only an exact 1.0
					// counts; with horizon 3, rows with targets 1,0,1 and 0,0,1 give per-row
					// counts 2 and 1, whose mean below is 1.5.
					if (this.data.get(datumIndex).getValueAt(this.data.getRowCount()-this.horizon+j)==1.0) {
						result.increment(j);
						count++;
					}
				}
			
				result.addValue((double)count);
			}
		
			result.clear();
		
			for (int i=0; i<result.weights.length; i++) {
				result.weights[i]/=indices.length;
			}
		
			result.sum/=indices.length;

			result.count=indices.length;
		} 
		catch (Throwable e) {}

		return result;
	}
	
	/**
	 * Returns a random feature column not yet used by a categorical split on the row's path from
	 * the root, or -1 when none is left; numeric features may repeat at any depth.
	 */
	private int pickSplitPoint(SplitNode node, SplitNode root, MatrixRow vector) {
		int result=-1;
		
		try {
			int[] rowCounts=this.data.getRowCounts();
		
			Node current=root;
		
			int rowCount=this.data.getRowCount()-this.horizon;
		
			// The draw starts a wrapping linear probe; with 5 features, a start of 3 and seen
			// {3,4}, probing goes 3, 4, 0 and returns 0.
			int originalFeatureIndex=this.random.nextInt(rowCount);
			int featureIndex=originalFeatureIndex;
		
			Set seen=new HashSet();
			boolean found=true;
		
			// collect the categorical features already used on the path from the root
			while (current instanceof SplitNode&&((SplitNode)current).featureIndex!=-1) {
				SplitNode temp=(SplitNode)current;
				if (rowCounts[temp.featureIndex]>0) {
					seen.add(new Integer(temp.featureIndex));
					current=temp.getChild((int)vector.getValueAt(temp.featureIndex));
				}
				else {
					double value=vector.getValueAt(temp.featureIndex);
					if (Double.isNaN(value)) {
						current=temp.getChild(0);
					}
					else if (value<=temp.threshold) {
						current=temp.getChild(1);
					}
					else if (value>temp.threshold) {
						current=temp.getChild(2);
					}
				}
			}
		
			while (seen.contains(new Integer(featureIndex))) {
				featureIndex=(featureIndex+1)%rowCount;
				// Returning to the start means every feature is an already used categorical one.
				if (featureIndex==originalFeatureIndex) {
					found=false;
					break;
				}
			}
	
			if (found) result=featureIndex;
		} 
		catch (Throwable e) {}

		return result;
	}
}
