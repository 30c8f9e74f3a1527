/*
 * Builds an authenticated request to addComplain.htm on the user host. It sends the order id, tid
 * and an optional message, with the userId parameter set to the given third id.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class AddUserArguRequest extends BaseAccessTokenRequest {
	
	public static final String CUSTOM_ID = "999";

    private String uid;
    
    private String oid;
    
    private String tid;
    
    private String msg;
	
	public AddUserArguRequest(String thirdId, String tid, String orderId, LitchiResponseListener listener) {
		super(listener);
		this.uid = thirdId;
		this.tid = tid;
		this.oid = orderId;
	}
	
	/**
	 * Overwrites any earlier message; it is only sent if set before sendRequst.
	 */
	public void append(String msg) {
		this.msg = msg;
	}
	
	@Override
	protected void fillParams() {
		super.fillParams();
		// Replaces the userId added by the base class with uid; if none was added, the pair is
		// simply appended.
		replaceBasicNamepair("userId", uid);
		params.add(new BasicNameValuePair("orderId", oid));
		params.add(new BasicNameValuePair("tid", tid));
		// A null or empty message is left out.
		if (!TextUtils.isEmpty(msg)) {
			params.add(new BasicNameValuePair("msg", msg));
		}
	}
	
	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/addComplain.htm";
	}

}
