/*
 * Checks TreeEstimator on trees built by hand through leaf and split, and on trees grown by
 * TreeBuilder.
 */
package app.estimate;

import static org.junit.Assert.assertEquals;

import app.tree.Node;
import app.tree.SplitNode;
import app.tree.StatsNode;
import app.util.matrix.DenseMatrix;
import tree.build.TreeBuilder;

import org.junit.Test;

public class TreeEstimatorTest {

	/**
	 * increment(label) followed by clear() gives the leaf a weight of 1 on that label; count and
	 * sum are then set directly.
	 */
	private static StatsNode leaf(int count, double sum, int label) {
		StatsNode leaf = new StatsNode();
		leaf.allocate(1);
		leaf.increment(label);
		leaf.clear();
		leaf.count = count;
		leaf.sum = sum;
		return leaf;
	}

	private static SplitNode split(int feature, double threshold, int[] keys, Node... children) {
		SplitNode split = new SplitNode();
		split.featureIndex = feature;
		split.threshold = threshold;
		split.allocate(keys.length);
		for (int i = 0; i < keys.length; i++)
			split.insert(keys[i], children[i]);
		split.clear();
		return split;
	}

	private static double mean(TreeEstimator estimator, double... row) {
		// Wraps the single row in a DenseMatrix that uses the same per-column array given to init.
		return estimator.estimate(new DenseMatrix(new int[] { 3, 0 }, new double[][] { row }, null, "q").get(0)).mean;
	}

	@Test
	public void numericSplitSendsMissingBelowAndAboveThresholdToChildrenZeroOneTwo() {
		TreeEstimator estimator = new TreeEstimator();
		estimator.init(new Node[] { split(1, 5.0, new int[] { 0, 1, 2 }, leaf(1, 100, 0), leaf(1, 10, 0), leaf(1, 20, 0)) },
				new int[] { 3, 0 }, 2);

		// A value equal to the 5.0 threshold goes to child 1 (10), a value above it to child 2
		// (20), and NaN to child 0 (100).
		assertEquals(10, mean(estimator, 0, 5.0), 0);
		assertEquals(20, mean(estimator, 0, 5.5), 0);
		assertEquals(100, mean(estimator, 0, Double.NaN), 0);
	}

	@Test
	public void unseenCategoryUsesItsSubtreeWeightedByCountAndTreesAreAveraged() {
		// category 2 has no child: the split's leaves give (1*4 + 3*0) / 4 = 1 and label shares 1/4, 3/4
		Node tree = split(0, 0, new int[] { 0, 1 }, leaf(1, 4, 0), leaf(3, 0, 1));
		TreeEstimator estimator = new TreeEstimator();
		estimator.init(new Node[] { tree, leaf(5, 3, 1) }, new int[] { 3, 0 }, 2);

		TreeEstimator.Estimate estimate = estimator.estimate(
				new DenseMatrix(new int[] { 3, 0 }, new double[][] { { 2, 0 } }, null, "q").get(0));
		// 2.0 is the mean of the two trees, the split's 1 and the lone leaf's 3; each label share
		// is averaged the same way, giving (1/4 + 0) / 2 = 0.125 and (3/4 + 1) / 2 = 0.875.
		assertEquals(2.0, estimate.mean, 1e-9);
		assertEquals(0.125, estimate.distribution.get(0), 1e-9);
		assertEquals(0.875, estimate.distribution.get(1), 1e-9);
	}

	@Test
	public void meanModeTreesEstimateTheMeanTargetOfTheRowsInTheLeaf() {
		// column 0 is a category, column 1 the numeric target
		double[][] rows = { { 0, 1 }, { 0, 2 }, { 0, 6 }, { 1, 10 }, { 1, 20 }, { 1, 30 } };
		int[] counts = { 3, 0 };
		TreeBuilder builder = new TreeBuilder(1, TreeBuilder.MODE_MEAN);
		builder.setData(new DenseMatrix(counts, rows, null, "y"));
		builder.setIterations(2);
		builder.setMaxLeafSize(3);
		TreeEstimator estimator = new TreeEstimator();
		estimator.init(builder.growTrees(2), counts, 3);

		// Category 1 holds the targets 10, 20 and 30, whose mean is 20.
		assertEquals(20.0, mean(estimator, 1, 0), 1e-9);
	}
}
