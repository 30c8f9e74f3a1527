/*
 * Keeps one WeChat token in memory. It is loaded from preferences at first use and replaced, in
 * memory and in preferences, when requestToken gets an answer with an access token. isTokenUseful
 * asks WeChat's auth endpoint whether the held token still works, and requestToken exchanges a
 * sign-in code from WXTools for a new one. Both go out as Volley string requests through the
 * shared queue.
 */
package com.green.carrycirida.wxapi;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.utils.SharedDataHelper;
import com.green.utils.ToastUtil;
import com.green.volley.request.RequestQueueInstance;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user's WeChat sign-in token (kept in preferences), checks it and gets a new one for a
 * sign-in code, through WeChat's web API.
 */
public class WxOAuthManager {
	private static final String sKeyToken = "wx_token";
	private static final String sApiHost = "https://api.weixin.qq.com";
	private static WxOAuthManager mWxOAuthManager;
	/**
	 * Never null, because parse always returns an object, with empty fields when nothing valid was
	 * stored.
	 */
	private WeixinTokenInfo mWeixinInfo;

	public static class WeixinTokenInfo {
		public String access_token;
		public String refresh_token;
		public String openid;
		public String unionid;
		public int expires_in;
	}

	public interface WxTokenListener {
		void onTokenChecked(boolean usable);

		void onCheckInterupt();
	}

	private WxOAuthManager() {
		mWeixinInfo = parse(SharedDataHelper.getInstance().getString(sKeyToken, ""));
	}

	public static WxOAuthManager getInstance() {
		synchronized (WxOAuthManager.class) {
			if (mWxOAuthManager == null) {
				mWxOAuthManager = new WxOAuthManager();
			}
		}
		return mWxOAuthManager;
	}

	public WeixinTokenInfo getWeixinInfo() {
		return mWeixinInfo;
	}

	public void isTokenUseful(final WxTokenListener l) {
		// An empty or missing token is answered at once, with no request.
		if (TextUtils.isEmpty(mWeixinInfo.access_token)) {
			l.onTokenChecked(false);
			return;
		}
		String url = Uri.parse(sApiHost + "/sns/auth").buildUpon()
				.appendQueryParameter("access_token", mWeixinInfo.access_token)
				.appendQueryParameter("openid", mWeixinInfo.openid).build().toString();
		send(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Only an errcode of 0 means usable, and a body without errcode counts as -1.
					// So {"errcode":0} gives true, {"errcode":1} gives false, and a body that is
					// not JSON interrupts the check instead.
					l.onTokenChecked(new JSONObject(response).optInt("errcode", -1) == 0);
				} catch (JSONException e) {
					l.onCheckInterupt();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				l.onCheckInterupt();
			}
		});
	}

	/**
	 * Exchanges a sign-in code for a token, keeps it and hands it to the listener.
	 */
	void requestToken(String code, final WXTools.IWXOAuthListener l) {
		String url = Uri.parse(sApiHost + "/sns/oauth2/access_token").buildUpon()
				.appendQueryParameter("appid", WXTools.getAppId())
				.appendQueryParameter("secret", CarryLitchiApplication.getInstance().getString(R.string.wx_sceret))
				.appendQueryParameter("code", code)
				.appendQueryParameter("grant_type", "authorization_code").build().toString();
		send(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				WeixinTokenInfo info = parse(response);
				// An error answer carries no access_token, so the field reads empty and the held
				// token stays as it was.
				if (TextUtils.isEmpty(info.access_token)) {
					ToastUtil.showMessage(R.string.label_wx_oauth_denied);
					return;
				}
				mWeixinInfo = info;
				// The raw body is stored; the constructor parses it again on the next start.
				SharedDataHelper.getInstance().setString(sKeyToken, response);
				if (l != null) {
					l.onWxOAuthResult(info);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed exchange only shows a toast; the listener is not called.
				ToastUtil.showMessage(R.string.label_wx_oauth_denied);
			}
		});
	}

	private void send(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// A StringRequest built from only a url is a GET, and Volley delivers its answer on the
		// main thread.
		RequestQueueInstance.getInstance().getRequestQueue().add(new StringRequest(url, listener, errorListener));
	}

	private static WeixinTokenInfo parse(String json) {
		WeixinTokenInfo info = new WeixinTokenInfo();
		try {
			JSONObject jobj = new JSONObject(json);
			// Missing keys read as empty strings and 0. A body that is not JSON leaves the fields
			// null and 0, which TextUtils.isEmpty also treats as empty.
			info.access_token = jobj.optString("access_token");
			info.refresh_token = jobj.optString("refresh_token");
			info.openid = jobj.optString("openid");
			info.unionid = jobj.optString("unionid");
			info.expires_in = jobj.optInt("expires_in");
		} catch (JSONException e) {
			// nothing saved yet
		}
		return info;
	}
}
