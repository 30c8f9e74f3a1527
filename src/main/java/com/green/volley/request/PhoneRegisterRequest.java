/*
 * Registers a phone number at the user host's register endpoint, sending only the phone parameter.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class PhoneRegisterRequest extends BaseRequest {

	String mPhoneNum;
	public PhoneRegisterRequest(String phoneNum, LitchiResponseListener listener) {
		super(listener);
		mPhoneNum = phoneNum;
	}
	
	@Override
	protected void fillParams() {
		// Built on BaseRequest rather than the access-token variant, and super.fillParams() is not
		// called.
		params.add(new BasicNameValuePair("phone", mPhoneNum));
	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost()+"/register.htm";
	}
}
