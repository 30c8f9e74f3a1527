/*
 * Requests tags from the user host's findUserTag endpoint, for a given user id when one is passed.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class UserTagRequst extends BaseAccessTokenRequest {
	
	String userId;
	
	public UserTagRequst(String userId, LitchiResponseListener listener) {
		super(listener);
		this.userId = userId ;
	}
	
	@Override
	protected void fillParams() {
		super.fillParams();
		if(!TextUtils.isEmpty(userId)){
			// Removes the first userId pair already present, if any, then appends the new one, so
			// the given id replaces that pair instead of adding a second. A null or empty id keeps
			// whatever the base parameters hold.
			for(int i = 0; i < params.size() ; i++){
				BasicNameValuePair bp = params.get(i);
				if(bp != null && bp.getName().equals("userId")){
					params.remove(bp) ;
					break ;
				}
			}
			params.add(new BasicNameValuePair("userId", userId)) ;
		}
	}
	
	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/findUserTag.htm";
	}
}
