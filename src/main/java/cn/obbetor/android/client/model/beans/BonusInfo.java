/*
 * Holds one bonus entry: its id, serial code and name, each filled by Gson from the same-named
 * JSON key.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BonusInfo implements Serializable {

	@SerializedName("bonus_id")
	public String bonus_id;

	@SerializedName("bonus_sn")
	public String bonus_sn;

	@SerializedName("bonus_name")
	public String bonus_name;


}
