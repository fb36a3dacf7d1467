package app.util.sort;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts an array of keys ascending and reorders a second array alongside it, so that the element
 * at position i of the second array stays paired with the key it had before sorting.
 */
public class IndexSorter {

	public static void sort(int[] keys, int[] values) {
		Integer[] order = order(keys.length, (a, b) -> Integer.compare(keys[a], keys[b]));
		int[] k = keys.clone();
		int[] v = values.clone();
		for (int i = 0; i < order.length; i++) {
			keys[i] = k[order[i]];
			values[i] = v[order[i]];
		}
	}

	public static void sort(int[] keys, double[] values) {
		Integer[] order = order(keys.length, (a, b) -> Integer.compare(keys[a], keys[b]));
		int[] k = keys.clone();
		double[] v = values.clone();
		for (int i = 0; i < order.length; i++) {
			keys[i] = k[order[i]];
			values[i] = v[order[i]];
		}
	}

	public static void sort(int[] keys, Object[] values) {
		Integer[] order = order(keys.length, (a, b) -> Integer.compare(keys[a], keys[b]));
		int[] k = keys.clone();
		Object[] v = values.clone();
		for (int i = 0; i < order.length; i++) {
			keys[i] = k[order[i]];
			values[i] = v[order[i]];
		}
	}

	public static void sort(double[] keys, int[] values) {
		Integer[] order = order(keys.length, (a, b) -> Double.compare(keys[a], keys[b]));
		double[] k = keys.clone();
		int[] v = values.clone();
		for (int i = 0; i < order.length; i++) {
			keys[i] = k[order[i]];
			values[i] = v[order[i]];
		}
	}

	/** Positions 0..n-1 ordered by their keys; equal keys keep their order. */
	private static Integer[] order(int n, Comparator<Integer> byKey) {
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		Arrays.sort(order, byKey);
		return order;
	}
}
