package com.green.carrycirida.city;

import android.text.TextUtils;

import com.green.carrycirida.city.widget.ContactItemInterface;

/**
 * One city of the picker: its name, its upper-case pinyin and its city code.
 */
public class CityItem implements ContactItemInterface {
	private String fullName;
	private String nickName;
	private String code;

	public CityItem(String fullName, String nickName, String code) {
		this.fullName = fullName;
		this.nickName = nickName;
		this.code = code;
	}

	public String getFullName() {
		return fullName;
	}

	public String getNickName() {
		return nickName;
	}

	@Override
	public String getDisplayInfo() {
		return fullName;
	}

	/**
	 * The index letter is the first letter of the pinyin.
	 */
	@Override
	public String getItemForIndex() {
		// Null when there is no pinyin, so the city gets no section. "BEIJING" gives "B".
		return TextUtils.isEmpty(nickName) ? null : nickName.substring(0, 1).toUpperCase();
	}

	@Override
	public String getCode() {
		return code;
	}
}
