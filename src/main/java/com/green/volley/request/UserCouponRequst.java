/*
 * Requests the findUserCoupon endpoint on the user host, adding no parameters beyond those the
 * base access-token request fills in.
 */
package com.green.volley.request;

import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

public class UserCouponRequst extends BaseAccessTokenRequest {

	String mVerifyCode ;
	UserInfo mUInfo = UserInfo.getInstance();

	public UserCouponRequst(LitchiResponseListener listener) {
		super(listener);
	}

	@Override
	protected void fillParams() {
		super.fillParams();
	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/findUserCoupon.htm";
	}
}
