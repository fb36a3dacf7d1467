/*
 * One entry made of a time and a text, both plain strings.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class ComplainNode implements Serializable {

	private static final long serialVersionUID = 1L;
	public String time;
	public String content;
}
