/*
 * Builds the geocoder query for one latitude/longitude pair, fixed at construction.
 * BaiduLbsAPI.sendRequst then turns that query into a GET URL and sends it.
 */
package com.green.location;

import android.content.Context;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.volley.request.LitchiResponseListener;

import org.apache.http.message.BasicNameValuePair;

public class NearbyPlaceRequest extends BaiduLbsAPI {

	private double lat;
	private double lng;
	public NearbyPlaceRequest(LitchiResponseListener l, double lat, double lng) {
		super(l);
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	protected void fillParams() {
		Context context = CarryLitchiApplication.getInstance();
		params.add(new BasicNameValuePair("output", "json"));
		// Latitude comes first, joined by a comma, so lat 30.5 and lng 114.3 give "30.5,114.3";
		// the comma is percent-encoded later.
		params.add(new BasicNameValuePair("location", lat + "," + lng));
		params.add(new BasicNameValuePair("pois", "1"));
		params.add(new BasicNameValuePair("ak", context
				.getString(R.string.ak_bd_location_online)));
	}

	@Override
	protected String getHost() {
		return "http://api.map.baidu.com/geocoder/v2/";
	}

}
