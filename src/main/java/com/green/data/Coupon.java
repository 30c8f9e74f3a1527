package com.green.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's coupon. status: 0 not valid yet, 1 usable, 2 used, 3 expired, 4 locked, 5 locked for
 * use. validDate reads "yyyy-MM-dd HH:mm:ss".
 */
public class Coupon implements Serializable {

	/**
	 * Fixed, so adding fields does not change the serialized class id.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int reward;
	private int status;
	private String validDate;

	/**
	 * Missing keys give 0 and an empty validDate, so an absent status reads as not valid yet.
	 */
	public void parse(JSONObject jsonObj) {
		id = jsonObj.optInt("id");
		reward = jsonObj.optInt("reward");
		status = jsonObj.optInt("status");
		validDate = jsonObj.optString("validDate");
	}

	public int getId() {
		return id;
	}

	public int getReward() {
		return reward;
	}

	public int getStatus() {
		return status;
	}

	public String getValidDate() {
		return validDate;
	}
}
