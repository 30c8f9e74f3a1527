/*
 * Lets the user view and pick a common address. The fragment listens for location fixes from the
 * shared LocationProxy, requests one shortly after its view is built, and keeps the latest fix or
 * chosen place in mLocInfo. Tapping the address row opens the location search page seeded with
 * that place. The picked SearchLocationInfo comes back through onActivityResult and updates
 * mLocInfo and the label.
 */
package com.green.carrycirida.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.data.LitchiLocInfo;
import com.green.data.SearchLocationInfo;
import com.green.holder.LocationProxy;
import com.green.location.LitchiLocationListener;
import com.green.utils.SharedDataHelper;

public class AddressEditFragment extends BaseFragment implements LitchiLocationListener,View.OnClickListener{
	TextView tv_common_address;
	LinearLayout ly_common_address;
	/**
	 * Last known place, from either a location fix or a search result; read when opening the
	 * search page, and null until one arrives.
	 */
	LitchiLocInfo mLocInfo;
	LocationProxy mLocationProxy;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles any returned intent that carries extra_new_location, whatever the request and
		// result code; without data the previous place stays.
		if (data != null) {
			SearchLocationInfo info = (SearchLocationInfo) data.getSerializableExtra("extra_new_location");
			if (info !=null) {//save new info
				mLocInfo = info;
				tv_common_address.setText(info.getAddrShortName());
			}
		}
	}
	
	@Override
	public void setTitleInfo(View titleRootView) {
		TextView titleText = (TextView) titleRootView.findViewById(R.id.label_title);
		titleText.setText(R.string.ofen_address);
		
	}
	
	private void findViews(){
		ly_common_address = (LinearLayout)mRootView.findViewById(R.id.ly_common_address);
		tv_common_address = (TextView)mRootView.findViewById(R.id.tv_common_address);
		ly_common_address.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for location updates on create and on each start; removed again in onStop, so
		// updates stop while the fragment is not visible.
		mLocationProxy = LocationProxy.getInstance();
		mLocationProxy.addLocationListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_common_address, null);
		findViews();
		initLocation();
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		mLocationProxy.addLocationListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocationProxy.removeLocationListener(this);
	}
	
	/**
	 * Asks for a fix 500 ms later on the main-thread handler from BaseFragment; skipped when not
	 * attached, since mActivity is only set in onAttach.
	 */
	private void initLocation() {
        if(mActivity != null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	LocationProxy.getInstance().requestLocation(mActivity, false);
                }
            }, 500);
        }

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_common_address:
			 // Stays null when no place is known yet, so the search page then opens without a
			 // starting point.
			 Bundle searchLocBundle = null;
	         if (mLocInfo != null) {
	             searchLocBundle = new Bundle();
		         // Passed as [latitude, longitude]; a receiver must read index 0 as latitude.
		         double[] array = {mLocInfo.latitude, mLocInfo.lontitude};
		         searchLocBundle.putString("city_code", this.mLocInfo.cityCode);
		         searchLocBundle.putString("addr", this.mLocInfo.address);
		         searchLocBundle.putDoubleArray("lat_lng", array);
	         }
	         // Request code 100; the chosen place returns through onActivityResult.
	         CommonFragmentActivity.startPageIntentForResult(this, BaseFragment.sPageIdSearchLoc, searchLocBundle, 100);
		break;
		}
	}

	@Override
	public void onLocation(LitchiLocInfo locInfo) {
		// A null fix is ignored and keeps the previous place.
		if (locInfo != null) {
			String common_address = SharedDataHelper.getInstance().getString("", "");
			if(common_address != null && !common_address.equals("")){
				tv_common_address.setText(common_address);
			}
			this.mLocInfo = locInfo;
		}
	}
}
