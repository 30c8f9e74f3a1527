/*
 * Requests the playPic list from the server host; fillParams adds no parameters.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

public class PlayPicRequest extends BaseRequest {

	public PlayPicRequest(LitchiResponseListener listener) {
		super(listener);
	}

	@Override
	protected void fillParams() {
		
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost()+"/playPic/list.htm";
	}
}
