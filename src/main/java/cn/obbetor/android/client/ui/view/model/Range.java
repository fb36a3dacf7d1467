/*
 * Serializable pair of integers marking a start and an end.
 */
package cn.obbetor.android.client.ui.view.model;

import java.io.Serializable;

public class Range implements Serializable {
	public int start;
	public int end;
}
