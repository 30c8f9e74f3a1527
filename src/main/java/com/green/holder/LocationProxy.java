/*
 * requestLocation either replays the cached result or takes the last known network or GPS fix,
 * falling back to one network update. onLocationChanged sends the coordinates in a
 * NearbyPlaceRequest and reads the city, district, city code, address and first place name from
 * its answer. Only a fully parsed answer is cached in mLocInfo and passed to the listeners; a
 * failed request or bad answer leaves the cache unchanged and tells no one.
 */
package com.green.holder;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.green.data.LitchiLocInfo;
import com.green.location.LitchiLocationListener;
import com.green.location.NearbyPlaceRequest;
import com.green.utils.DateUtil;
import com.green.utils.LogUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the device's position from Android's location service and the city, its Baidu city code and
 * the nearest place for it from the map web API, then tells every listener on the main thread.
 */
public class LocationProxy implements LocationListener {
	private static LocationProxy mLocationProxy;
	private List<LitchiLocationListener> mListeners = new ArrayList<LitchiLocationListener>();
	private LocationManager mLocationManager;
	/**
	 * Last fully resolved result; null until the first answer parses.
	 */
	private LitchiLocInfo mLocInfo;

	public static LocationProxy getInstance() {
		synchronized (LocationProxy.class) {
			if (mLocationProxy == null) {
				mLocationProxy = new LocationProxy();
			}
		}
		return mLocationProxy;
	}

	public void addLocationListener(LitchiLocationListener l) {
		// A listener is added only once, however often it registers.
		if (!mListeners.contains(l))
			mListeners.add(l);
	}

	public void removeLocationListener(LitchiLocationListener l) {
		mListeners.remove(l);
	}

	/**
	 * Asks for a new fix when refresh is true or none has been made yet; otherwise the last result
	 * is handed out again.
	 */
	public void requestLocation(Context context, boolean refresh) {
		// With a cached result and no refresh, listeners are told before this call returns.
		if (!refresh && mLocInfo != null) {
			notifyListeners(mLocInfo);
			return;
		}
		// Kept in the field so stop can cancel a pending single update.
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			// The network fix is preferred; GPS is read only when the network provider has none.
			Location last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last == null) {
				last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (last != null) {
				// A last known fix is used as it is, however old, and no update is requested.
				onLocationChanged(last);
			} else {
				mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
			}
		} catch (Exception e) {
			// no permission or no provider: no fix
			LogUtil.e(e);
		}
	}

	public void stop() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		final LitchiLocInfo info = new LitchiLocInfo();
		info.latitude = location.getLatitude();
		info.lontitude = location.getLongitude();
		info.time = DateUtil.getNowTimeStr();
		new NearbyPlaceRequest(new LitchiResponseListener() {
			@Override
			public void onResponse(String response) {
				try {
					// Expects result.addressComponent with city and district, plus
					// result.cityCode, result.formatted_address and result.pois[0].name. A missing
					// result or addressComponent throws, so nothing is cached or sent.
					JSONObject result = new JSONObject(response).getJSONObject("result");
					JSONObject address = result.getJSONObject("addressComponent");
					info.cityName = address.optString("city");
					info.district = address.optString("district");
					info.cityCode = result.optString("cityCode");
					info.address = result.optString("formatted_address");
					JSONArray pois = result.optJSONArray("pois");
					// Without places, the building name is left unset.
					if (pois != null && pois.length() > 0) {
						info.buildingName = pois.getJSONObject(0).optString("name");
					}
					mLocInfo = info;
					notifyListeners(info);
				} catch (JSONException e) {
					LogUtil.e(e);
				}
			}

			@Override
			public void onLitchiError(int code, Object response) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, info.latitude, info.lontitude).sendRequst(false);
	}

	private void notifyListeners(LitchiLocInfo info) {
		// Iterating a copy lets a listener add or remove listeners during its callback without
		// breaking the loop.
		for (LitchiLocationListener l : new ArrayList<LitchiLocationListener>(mListeners)) {
			l.onLocation(info);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
