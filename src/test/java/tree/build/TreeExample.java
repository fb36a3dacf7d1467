package tree.build;

import app.estimate.TreeEstimator;
import app.tree.Node;
import app.util.matrix.DenseMatrix;

/** The example of the README section on the decision-tree estimator library. */
public class TreeExample {

	public static void main(String[] args) {
		// columns: weekend (category, 2 values), hour (numeric), label (category, 2 values)
		int[] counts = { 2, 0, 2 };
		double[][] rows = { { 0, 8, 0 }, { 0, 9, 0 }, { 0, 22, 1 }, { 0, 23, 1 },
				{ 1, 10, 0 }, { 1, 21, 1 }, { 1, 22, 1 }, { 1, 23, 1 } };

		TreeBuilder builder = new TreeBuilder(42, TreeBuilder.MODE_FIRST);
		builder.setData(new DenseMatrix(counts, rows, null, "late"));
		builder.setIterations(3);
		builder.setMaxLeafSize(2);
		Node[] trees = builder.growTrees(5);

		TreeEstimator estimator = new TreeEstimator();
		estimator.init(trees, counts, 2);
		DenseMatrix query = new DenseMatrix(counts, new double[][] { { 1, 22.5, 0 } }, null, "query");
		System.out.println("label shares: " + estimator.estimate(query.get(0)).distribution);
	}
}
