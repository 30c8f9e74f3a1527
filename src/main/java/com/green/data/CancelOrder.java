package com.green.data;

/**
 * One cancel reason: key and content are sent back as cancelType and cancelReason.
 */
public class CancelOrder {

	/**
	 * Only key and content are sent back; id is set from the reason data.
	 */
	private int id;
	private String content;
	private String key;
	private boolean select;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
