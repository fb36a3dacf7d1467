/*
 * ActiveAndroid row in table local that stores one contact's name, phone number and update time
 * under short column names. isUploaded starts false, so newly built rows count as not yet
 * uploaded.
 */
package cn.obbetor.android.client.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 用于保存本地通讯录信息
 */
@Table(name = "local")
public class LocalContactModel extends Model {

	@Column(name = "query_id")
	public String queryId;

	@Column(name = "n")
	public String name;

	@Column(name = "p")
	public String phoneNum;

	@Column(name = "u")
	public String updateTime;

	@Column(name = "up")
	public Boolean isUploaded = false;

}
