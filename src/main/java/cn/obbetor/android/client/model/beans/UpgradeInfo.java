/*
 * Plain fields describing an available app version, its download location and whether the upgrade
 * is forced.
 */
package cn.obbetor.android.client.model.beans;

public class UpgradeInfo {
	public String newVersion;
	public boolean upgrade;// 不升级，其他字段不做处理
	public String downloadUrl; // 更新下载的url
	public boolean isForced; // 强制升级
	public String desc; // 描述
	public String force_desc; // 强制升级的描述
}
