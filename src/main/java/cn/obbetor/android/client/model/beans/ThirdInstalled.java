/*
 * Holds a code and detail pair set only by the constructor; with no getters, toString is the only
 * way to read them.
 */
package cn.obbetor.android.client.model.beans;

public class ThirdInstalled {
	
	private String code;
	private String detail;
	
	public ThirdInstalled(String code, String detail) {
		super();
		this.code = code;
		this.detail = detail;
	}
	
	@Override
	public String toString() {
		return "ThirdInstalled{" +
				"code='" + code + '\'' +
				", detail='" + detail + '\'' +
				'}';
	}
}
