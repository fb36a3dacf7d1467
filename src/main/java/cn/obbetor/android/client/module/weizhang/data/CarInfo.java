/*
 * Serializable record of one car: brand, model, identifying numbers, plate and its city, and the
 * cities attached to it.
 */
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

	public String chassisNumber;  // 车架号

	public String engineNumber; //发动机号

	public String plateNumber;

	public String plateCity;

	public String cityId;

	public List<CityItem2> cities;

	/**
	 * Starts cities as an empty list so callers can add to it without a null check.
	 */
	public CarInfo(){
		if (cities == null) {
			cities = new ArrayList<>();
		}
	}
	
}
