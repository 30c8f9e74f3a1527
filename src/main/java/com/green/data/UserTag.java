/*
 * A tag with an id, name, enabled flag and count, filled from JSON where missing keys become 0 or
 * empty text.
 */
package com.green.data;

import org.json.JSONObject;

public class UserTag {

	public int enabled;
	
	public int id;
	
	public String name;
	
	public int times;
	
	public void parse(JSONObject jsonObj){
		enabled = jsonObj.optInt("enabled");
		id = jsonObj.optInt("id");
		name = jsonObj.optString("name");
		times = jsonObj.optInt("times");
	}
}
