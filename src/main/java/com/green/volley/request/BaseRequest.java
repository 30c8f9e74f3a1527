/*
 * Base for every HTTP request. Subclasses add parameters in fillParams and give the URL in
 * getHost. sendRequst adds device parameters first and appends everything as a query string unless
 * isPost is set. It then queues a StringRequest on the shared Volley queue. A response counts as
 * success when code or returnCode equals the success code. Other codes show a toast and report an
 * error action unless the tag is sJumpResponse. Unparseable text is passed to onResponse
 * unchanged.
 */
package com.green.volley.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.data.HttpJSONErrorCode;
import com.green.utils.LogUtil;
import com.green.utils.PhonePropertiesUtils;
import com.green.utils.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.green.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	
    /**
     * A tag with this value sends non-success JSON responses to onResponse instead of the toast
     * and error path.
     */
    public static final String sJumpResponse = "jump_response";
	
	protected static final String CHARSET = "UTF-8";
	
	public Object mTag;
	
	/**
	 * When true the parameters are not appended to the URL.
	 */
	public boolean isPost = false;
	
	/**
	 * Never cleared, so each sendRequst call on the same object appends all parameters again.
	 */
	public List<BasicNameValuePair> params;
	
	public LitchiResponseListener mLitchiResponseListener;
	
	public Context mContext;
	
	protected RequestQueue mRequestQueue;
	
	public BaseRequest(LitchiResponseListener listener) {
		params = new ArrayList<BasicNameValuePair>();
		mLitchiResponseListener = listener;
		mContext = CarryLitchiApplication.getInstance();
		mRequestQueue = RequestQueueInstance.getInstance().getRequestQueue(); 
	}
	
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	/**
	 * Device values are added only when non-empty, while pf and sdClientId are always added. The
	 * device id is sent under both deviceid and imei.
	 */
	private void fillFixedParams() {
		
		Context context = CarryLitchiApplication.getInstance();
		
		if (!TextUtils.isEmpty(PhonePropertiesUtils.getImsi(context))) {
			params.add(new BasicNameValuePair("imsi", PhonePropertiesUtils.getImsi(context)));
		}
		if (!TextUtils.isEmpty(PhonePropertiesUtils.getDeviceId(context))) {
			params.add(new BasicNameValuePair("deviceid", PhonePropertiesUtils.getDeviceId(context)));
		}
		if (!TextUtils.isEmpty(PhonePropertiesUtils.getMacAddress(context))) {
			params.add(new BasicNameValuePair("mac", PhonePropertiesUtils.getMacAddress(context)));
		}
		if (!TextUtils.isEmpty(PhonePropertiesUtils.getDeviceId(context))) {
			params.add(new BasicNameValuePair("imei", PhonePropertiesUtils.getDeviceId(context)));
		}
		if (!TextUtils.isEmpty(PhonePropertiesUtils.getPID(context))) {
			params.add(new BasicNameValuePair("pid", PhonePropertiesUtils.getPID(context)));
		}
		params.add(new BasicNameValuePair("pf", "0"));		
		params.add(new BasicNameValuePair("sdClientId", "bangnidai_android"));
	}
	
	public void sendRequst(final boolean userAction) {

		// Fixed parameters go first so subclass calls to replaceBasicNamepair can find the base
		// entries.
		fillFixedParams();
		fillParams();
		String url = getHost();

		// An empty host shows a toast and sends nothing, with no listener callback.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showMessage(R.string.label_invaild_host);
			return;
		}
		
		final StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(url);
		
		if (!isPost && !params.isEmpty()) {
			// Form-encodes the pairs in UTF-8; e.g. pf=0 and msg "a b" become "pf=0&msg=a+b".
			String paramsAfterString = URLEncodedUtils.format(params, CHARSET);
			sBuilder.append("?");
			sBuilder.append(paramsAfterString);
		}
		
		// query parameters carry the access token, so only the host is logged
		LogUtil.d("carry", "reqeust url is " + url);
		
		StringRequest mStringRequest = new StringRequest(sBuilder.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						LogUtil.d("carry", "response is " + response);
						JSONObject json = new JSONObject(response);
						// Missing or non-numeric keys read as 0, and either field alone can mark
						// success.
						int code = json.optInt("code");
						int returnCode = json.optInt("returnCode");
						if (code == HttpJSONErrorCode.sSuccess || returnCode == HttpJSONErrorCode.sSuccess) {
							if (mLitchiResponseListener != null) {
								mLitchiResponseListener.onResponse(response);
							}
							return;
						}
						
						// With the jump tag, any parsed non-success response goes to onResponse
						// with no toast.
						if (mTag != null && mTag instanceof String && TextUtils.equals((String) mTag, sJumpResponse) && mLitchiResponseListener != null) {
						    mLitchiResponseListener.onResponse(response);
						    return;
						}
						
						try {
							// The toast text comes from msg, then returnMsg, then the string for
							// code.
							if (!TextUtils.isEmpty(json.optString("msg"))) {
								ToastUtil.showMessage(json.optString("msg"));
							} else if (!TextUtils.isEmpty(json.optString("returnMsg"))) {
								ToastUtil.showMessage(json.optString("returnMsg"));
							} else {
								ToastUtil.showMessage(HttpJSONErrorCode.getStringId(json.optInt("code")));
							}
						} catch (Exception e) {
							// a failed toast must not stop error handling
						}
						
						// 101 opens the registration page and reports sActionLoginFail, but only
						// for a user action; otherwise it is silent.
						if (code == HttpJSONErrorCode.sVaildPhoneNum || returnCode == HttpJSONErrorCode.sVaildPhoneNum) {
							if (userAction) {
								Intent intent = CommonFragmentActivity.getPageIntent(mContext, BaseFragment.sPageIdUserRegister, null);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								if (mLitchiResponseListener != null) {
									mLitchiResponseListener.onLitchiError(LitchiResponseListener.sActionLoginFail, null);
								}
							}
						} else {
							if (mLitchiResponseListener != null) {
								// Any other code reports sActionOther with the parsed JSON.
								mLitchiResponseListener.onLitchiError(LitchiResponseListener.sActionOther, json);
							}
						}
						
					} catch (JSONException e) {
						// Non-JSON text reaches onResponse raw, so listeners must handle bodies
						// that are not JSON.
						e.printStackTrace();
						
						if (mLitchiResponseListener != null) {
							mLitchiResponseListener.onResponse(response);
						}
					}
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.d("carry", "VolleyError happen");
					// Network and HTTP failures reach the listener as the VolleyError itself.
					if (mLitchiResponseListener != null) {
						mLitchiResponseListener.onErrorResponse(error);
					}
					
				}
			});
		// The parameters are given to the request as well, whatever isPost says.
		mStringRequest.fillParams(params);
		// Copies the tag onto the queued request so it can be matched by tag in the queue.
		mStringRequest.setTag(mTag);
		mRequestQueue.add(mStringRequest);

	}
	
	/**
	 * Removes only the first pair with the key and appends the new pair at the end; e.g.
	 * [userId=5, token=t] with userId=9 becomes [token=t, userId=9].
	 */
	protected void replaceBasicNamepair(String key, String value) {
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair bp = params.get(i);
			if (bp != null && bp.getName().equals(key)) {
				params.remove(bp);
				break;
			}
		}
		params.add(new BasicNameValuePair(key, value));
	}
	
	/**
	 * Runs after the fixed device parameters are added.
	 */
	protected abstract void fillParams();
	
	/**
	 * Returns the full URL; an empty value cancels the send.
	 */
	protected abstract String getHost();

}
