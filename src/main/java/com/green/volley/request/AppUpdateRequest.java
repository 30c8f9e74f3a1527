/*
 * Builds an update check against the server host with the app name, the installed version code and
 * a signature string from ApkUtils. It extends BaseRequest directly, so no user id or token is
 * sent.
 */
package com.green.volley.request;

import com.green.utils.ApkUtils;
import com.green.utils.HostUtil;
import com.green.utils.ManifestUtil;

import org.apache.http.message.BasicNameValuePair;

public class AppUpdateRequest extends BaseRequest {

	public AppUpdateRequest(LitchiResponseListener listener) {
		super(listener);
	}
	
	@Override
	protected void fillParams() {
		params.add(new BasicNameValuePair("appName", "bangnidai"));
		// Concatenating with "" turns the int version code into a string.
		params.add(new BasicNameValuePair("versionCode", ManifestUtil.getVersionCode(mContext) + ""));
		params.add(new BasicNameValuePair("cert", ApkUtils.getSignMd5Str(mContext, ManifestUtil.getPackageName(mContext))));
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/client/requestForUpdate.htm";
	}

}
