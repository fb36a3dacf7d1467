/*
 * Records an installed app's name, package name and version name. The no-argument constructor
 * leaves all three null, and toString quotes each one.
 */
package cn.obbetor.android.client.model.beans;

public class ThirdAllInstalled {
	
	public String name;
	public String pacName;
	public String versionName;
	
	@Override
	public String toString()
	{
		return "ThirdAllInstalled{" +
				"name='" + name + '\'' +
				", pacName='" + pacName + '\'' +
				", versionName='" + versionName + '\'' +
				'}';
	}

	public ThirdAllInstalled(String name, String pacName, String versionName) {
		super();
		this.name = name;
		this.pacName = pacName;
		this.versionName = versionName;
	}
	
	public ThirdAllInstalled(){

	}
}
