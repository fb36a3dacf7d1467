/*
 * Serializable name and link pair; Gson fills url from the JSON key uri, not from url.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tip implements Serializable{

	@SerializedName("name")
	public String name;
	
	/**
	 * 链接地址
	 */
	@SerializedName("uri")
	public String url;
	   
}
