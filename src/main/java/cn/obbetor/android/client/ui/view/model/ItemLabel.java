/*
 * Holds a label string paired with an integer count.
 */
package cn.obbetor.android.client.ui.view.model;

public class ItemLabel {

	public String label;
	public int count;

}
