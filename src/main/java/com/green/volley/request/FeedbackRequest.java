/*
 * Sends feedback text to the user host's feedback endpoint, adding the text as a msg parameter
 * after the base class's own parameters.
 */
package com.green.volley.request;

import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackRequest extends BaseAccessTokenRequest {

	String evaluationContent;
	UserInfo mUInfo = UserInfo.getInstance();

	public FeedbackRequest(String content, LitchiResponseListener listener) {
		super(listener);
		evaluationContent = content;
	}

	@Override
	protected void fillParams() {
		super.fillParams();

		// The text is sent as given; the constructor does no null or empty check on it.
		params.add(new BasicNameValuePair("msg", evaluationContent));
	}


	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/feedback.htm";
	}
}
