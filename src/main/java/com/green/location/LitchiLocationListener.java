package com.green.location;

import com.green.data.LitchiLocInfo;

/**
 * Callback invoked once per completed location attempt.
 */
public interface LitchiLocationListener {
	/**
	 * call when finish one time of location.
	 * 
	 * @param locInfo
	 */
	public void onLocation(LitchiLocInfo locInfo);
}
