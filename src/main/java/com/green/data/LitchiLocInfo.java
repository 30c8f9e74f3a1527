/*
 * Serializable location record holding coordinates, city and district data, a building name and a
 * street address.
 */
package com.green.data;

import android.text.TextUtils;

import java.io.Serializable;

public class LitchiLocInfo implements Serializable{
	
	private static final long serialVersionUID = 451678800930997079L;
	public double lontitude; 
	public double latitude;
	public String district;  
	public String cityName;  
	public String cityCode;
	public String buildingName; 
	// street name and street number
	public String address;  
	public String time;
	
	/**
	 * Prefers the building name and falls back to the street address when it is null or empty.
	 */
	public String getAddrShortName(){
		return TextUtils.isEmpty(buildingName) ? address : buildingName;
	}
	
}
