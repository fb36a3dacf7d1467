package cn.obbetor.android.client.module.weizhang.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆信息
 */
public class CarInfo implements Serializable {

	public String carBrand;

	public String carModel;

	public String vin;  // 车架号

	public String engineNo; //发动机号

	public String carNum;

	public String cityId;

	public List<CityItem2> violations;

	public CarInfo(){
		if (violations == null) {
			violations = new ArrayList<>();
		}
	}
	
}
