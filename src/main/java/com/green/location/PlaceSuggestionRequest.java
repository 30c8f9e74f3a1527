/*
 * Builds a place-suggestion query from a keyword and a region. BaiduLbsAPI.sendRequst calls
 * fillParams and getHost on it to form and send the GET URL.
 */
package com.green.location;

import android.text.TextUtils;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.volley.request.LitchiResponseListener;

import org.apache.http.message.BasicNameValuePair;

public class PlaceSuggestionRequest extends BaiduLbsAPI {

	String mkeyWord;
	String mregion;
	public PlaceSuggestionRequest(LitchiResponseListener l, String keyword, String region) {
		super(l);
		this.mkeyWord = keyword;
		this.mregion = region;
		// A null or empty region is replaced by a fixed default, so the region pair always carries
		// a non-empty value; a null keyword is passed on unchanged.
		if (TextUtils.isEmpty(mregion)) {
			mregion = "?";
		}
	}

	@Override
	protected void fillParams() {
		params.add(new BasicNameValuePair("output", "json"));
		params.add(new BasicNameValuePair("ak", CarryLitchiApplication
				.getInstance().getString(R.string.ak_bd_location_online)));
		params.add(new BasicNameValuePair("query", mkeyWord));
		params.add(new BasicNameValuePair("region", mregion));
	}

	@Override
	protected String getHost() {
		return "http://api.map.baidu.com/place/v2/suggestion";
	}
}
