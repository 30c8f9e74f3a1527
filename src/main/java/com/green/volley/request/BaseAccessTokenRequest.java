/*
 * Adds the logged-in user's id and token to the base parameters. It reports a login failure
 * instead of sending when UserInfo shows no active user.
 */
package com.green.volley.request;

import com.green.holder.UserInfo;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseAccessTokenRequest extends BaseRequest {
	/**
	 * Set to true once the id and token are added, and never reset to false.
	 */
	boolean isUserInfoOk;
	
	public BaseAccessTokenRequest(LitchiResponseListener listener) {
		super(listener);
	}

	@Override
	protected void fillParams() {
		UserInfo info = UserInfo.getInstance();
		// The active check in sendRequst runs before the base class calls this, so this only sees
		// an inactive user if the state changes in between.
		if (info.isUserActive()) {
			params.add(new BasicNameValuePair("userId", info.userId));
			params.add(new BasicNameValuePair("token", info.accessToken));
			isUserInfoOk = true;
		}
	}
	
	@Override
	public void sendRequst(boolean userAction) {
		UserInfo userInfo = UserInfo.getInstance();
		if (!userInfo.isUserActive()) {
			// sActionLoginFail is reported at once for an inactive user and nothing is sent.
			mLitchiResponseListener.onLitchiError(LitchiResponseListener.sActionLoginFail, null);
			return;
		}
		super.sendRequst(userAction);
	}

}
