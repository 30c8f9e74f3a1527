/*
 * Builds an authenticated request to checkVerCode.htm on the user host. It sends the stored phone
 * number, the verification code and a coord string.
 */
package com.green.volley.request;

import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class CheckVerifyCodeRequst extends BaseAccessTokenRequest {

	String mVerifyCode;
	
	/**
	 * The singleton is taken at construction, but phoneNum is read only when fillParams runs at
	 * send time.
	 */
	UserInfo mUInfo = UserInfo.getInstance();
	
	String coord;
	
	public CheckVerifyCodeRequst(String verifyCode, LitchiResponseListener listener, String coord) {
		super(listener);
		mVerifyCode = verifyCode;
		this.coord = coord;
	}
	
	@Override
	protected void fillParams() {
		super.fillParams();
		params.add(new BasicNameValuePair("phone", mUInfo.phoneNum));
		params.add(new BasicNameValuePair("verCode", mVerifyCode));
		params.add(new BasicNameValuePair("coord", coord));
	}
	
	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/checkVerCode.htm";
	}

}
