/*
 * Holder filled through setters. Of its fields, only id, name and the selection flag can be read
 * back; enabled and times have setters only.
 */
package com.green.data;

/**
 * One complaint reason, shaped like UserTag, with the user's selection.
 */
public class Complaint {

	private int enabled;
	private int id;
	private String name;
	private int times;
	private boolean select;

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
