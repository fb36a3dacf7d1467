/*
 * Grows small trees with TreeBuilder from hand-made DenseMatrix rows and checks what ends up in
 * their nodes, either directly through SplitNode children and StatsNode fields or through
 * TreeEstimator's label shares. Column counts give 0 for a numeric column and the number of values
 * for a category column, and the columns after the features are the target steps.
 */
package tree.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.estimate.TreeEstimator;
import app.tree.Node;
import app.tree.SplitNode;
import app.tree.StatsNode;
import app.util.matrix.DenseMatrix;

import java.util.Map;

import org.junit.Test;

public class TreeBuilderTest {

	// column 0: colour category (2 values), column 1: size, column 2: label (2 values)
	private static final int[] COUNTS = { 2, 0, 2 };

	/**
	 * Shared setup: a builder for the given mode, the rows named "label", the given iteration
	 * count and a leaf size of at most 2, returning the trees grown.
	 */
	private static Node[] grow(byte mode, double[][] rows, int[] counts, int iterations, int trees) {
		TreeBuilder builder = new TreeBuilder(7, mode);
		builder.setData(new DenseMatrix(counts, rows, null, "label"));
		builder.setIterations(iterations);
		builder.setMaxLeafSize(2);
		return builder.growTrees(trees);
	}

	@Test
	public void grownTreesEstimateTheLabelOfASimilarRow() {
		double[][] rows = { { 0, 1, 0 }, { 0, 2, 0 }, { 0, 3, 0 }, { 0, 4, 0 },
				{ 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 } };
		TreeEstimator estimator = new TreeEstimator();
		estimator.init(grow(TreeBuilder.MODE_FIRST, rows, COUNTS, 5, 3), COUNTS, 2);

		DenseMatrix query = new DenseMatrix(COUNTS, new double[][] { { 1, 2.5, 0 } }, null, "q");
		Map<Integer, Double> shares = estimator.estimate(query.get(0)).distribution;
		assertEquals(1.0, shares.get(0) + shares.get(1), 1e-9);
		// The query has colour 1, and every colour-1 training row has label 1.
		assertTrue(shares.get(1) > shares.get(0));
	}

	@Test
	public void oneIterationGivesOneSplitWhoseLeavesHoldTheMeanOfTheirRows() {
		// label column 2 is numeric here; rows split on colour (column 0 is the only feature)
		double[][] rows = { { 0, 1 }, { 0, 2 }, { 0, 6 }, { 1, 10 }, { 1, 20 }, { 1, 30 } };
		// Counts {2, 0} make column 0 a two-value category and column 1 a numeric target.
		SplitNode root = (SplitNode) grow(TreeBuilder.MODE_MEAN, rows, new int[] { 2, 0 }, 1, 1)[0];

		assertEquals(0, root.featureIndex);
		StatsNode colour0 = (StatsNode) root.getChild(0), colour1 = (StatsNode) root.getChild(1);
		// In mean mode sum holds the mean of the leaf's targets: (1 + 2 + 6) / 3 = 3, and (10 + 20
		// + 30) / 3 = 20 on the other side.
		assertEquals(3.0, colour0.sum, 1e-9);
		assertEquals(20.0, colour1.sum, 1e-9);
		assertEquals(3, colour1.count);
	}

	@Test
	public void countLeavesHoldTheShareOfRowsWithAnEventPerStep() {
		// one feature, two target steps (horizon 2)
		double[][] rows = { { 0, 1, 0 }, { 0, 1, 1 }, { 0, 0, 1 }, { 0, 0, 0 }, { 1, 0, 0 }, { 1, 0, 0 } };
		TreeBuilder builder = new TreeBuilder(7, TreeBuilder.MODE_COUNT);
		builder.setData(new DenseMatrix(new int[] { 2, 2, 2 }, rows, null, "events"));
		builder.setHorizon(2);
		builder.setIterations(1);
		builder.setMaxLeafSize(4);
		StatsNode colour0 = (StatsNode) ((SplitNode) builder.growTrees(1)[0]).getChild(0);

		// Colour-0 rows have step-0 values 1, 1, 0, 0 and step-1 values 0, 1, 1, 0, so each step
		// has an event in 2 of 4 rows.
		assertEquals(0.5, colour0.getWeight(0), 1e-9);
		assertEquals(0.5, colour0.getWeight(1), 1e-9);
		// mean number of events per row: (1 + 2 + 1 + 0) / 4
		assertEquals(1.0, colour0.sum, 1e-9);
	}

	@Test
	public void numericSplitPutsMissingValuesInChildZeroAndTooFewRowsGiveNoTree() {
		double nan = Double.NaN;
		double[][] rows = { { 1, 0 }, { 1, 0 }, { 2, 1 }, { 2, 1 }, { nan, 2 }, { nan, 2 } };
		int[] counts = { 0, 3 };
		// Column 0 is numeric and the label has three values; both NaN rows carry label 2.
		StatsNode missing = (StatsNode) ((SplitNode) grow(TreeBuilder.MODE_FIRST, rows, counts, 3, 1)[0]).getChild(0);

		assertEquals(2, missing.count);
		assertEquals(1.0, missing.getWeight(2), 0);
		// Two rows give a null tree.
		assertNull(grow(TreeBuilder.MODE_FIRST, new double[][] { { 1, 0 }, { 2, 1 } }, counts, 3, 1)[0]);
	}

	@Test
	public void firstValueLeavesHoldTheShareOfEachLabelOfTheFirstTargetStep() {
		// one feature (colour), two target steps (horizon 2), each a label of 2 values
		double[][] rows = { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 }, { 0, 0, 0 }, { 1, 0, 1 }, { 1, 0, 1 } };
		TreeBuilder builder = new TreeBuilder(7, TreeBuilder.MODE_FIRST);
		builder.setData(new DenseMatrix(new int[] { 2, 2, 2 }, rows, null, "labels"));
		builder.setHorizon(2);
		builder.setIterations(1);
		builder.setMaxLeafSize(4);
		StatsNode colour0 = (StatsNode) ((SplitNode) builder.growTrees(1)[0]).getChild(0);

		// Only step 0 counts: colour-0 labels there are 1, 1, 1, 0, giving 3/4 and 1/4, while step
		// 1 is all zeros and is ignored.
		assertEquals(0.75, colour0.getWeight(1), 1e-9);
		assertEquals(0.25, colour0.getWeight(0), 1e-9);
	}
	@Test
	public void aRootThatCannotBeSplitBecomesOneLeafOfAllRows() {
		// the only feature has one value, so the root stays pending after its one iteration
		int[] counts = { 0, 2 };
		TreeEstimator estimator = new TreeEstimator();
		estimator.init(grow(TreeBuilder.MODE_FIRST, new double[][] { { 5, 0 }, { 5, 0 }, { 5, 1 }, { 5, 1 } }, counts, 1, 1),
				counts, 2);

		Map<Integer, Double> shares = estimator.estimate(
				new DenseMatrix(counts, new double[][] { { 5, 0 } }, null, "q").get(0)).distribution;
		// Labels 0, 0, 1, 1 in one leaf give each label half.
		assertEquals(0.5, shares.get(0), 1e-9);
		assertEquals(0.5, shares.get(1), 1e-9);
	}
}
