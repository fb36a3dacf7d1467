/*
 * Serializable type and event pair, with an inner Reserved object that holds an id.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class TypeEvent implements Serializable {


	public String type;
	public String event;
	public Reserved reserved;

	public class Reserved implements Serializable {
		public String id;
	}

}
