/*
 * Lets the user pick a place: on creation it reads a city code and coordinates from the arguments
 * and asks for nearby places, then each typed keyword asks for place suggestions in that city.
 * Both responses fill mArrayList, which the adapter shows; nearby results are appended while
 * suggestions replace the list. Tapping an entry returns it to the caller as a result extra and
 * finishes the activity. setTitleInfo must run before onCreateView, because the search field it
 * binds is used by findViews and onPause.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.data.SearchLocationInfo;
import com.green.location.NearbyPlaceRequest;
import com.green.location.PlaceSuggestionRequest;
import com.green.location.SearchLocAdapter;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Result extra key under which onItemClick returns the chosen SearchLocationInfo.
	 */
	public static final String sExtraNewLocation="extra_new_location";

	private static final String TAG = SearchLocFragment.class.getSimpleName();

	private EditText mSearchLocEt;
	private ListView listview;
	private SearchLocAdapter adapter;
	/**
	 * Handed to the adapter in setListView; each response handler rewrites it and then calls
	 * setListView to refresh the list.
	 */
	private ArrayList<SearchLocationInfo> mArrayList=new ArrayList<SearchLocationInfo>();
	private String mkeyWord;
	private String	mCityCode;
	/**
	 * Current position from the arguments, latitude at index 0 and longitude at index 1, as the
	 * suggestion handler reads them.
	 */
	private double[] location;
	private String mAddress;
		
	public SearchLocFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs before inflation; when it finishes the activity, the view is still created and
		// returned.
		initLocation();
		View v = inflater.inflate(R.layout.fragment_search_loc, null);
		mRootView = v;
		findViews();
		setListView();
		return v;
	}
	
	private void findViews() {
		listview = (ListView) mRootView.findViewById(R.id.listview);

		// mSearchLocEt comes from setTitleInfo; it is null here unless the title bar was set up
		// first.
		mSearchLocEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String searchNewKeyWord = mSearchLocEt.getText().toString().trim();
				mkeyWord=searchNewKeyWord;
				// An empty or all-space keyword clears every entry, nearby places included,
				// without a request; any other edit sends one suggestion request, and the list
				// shows whichever response is handled last.
				if(TextUtils.isEmpty(mkeyWord)){
					mArrayList.clear();
					adapter.notifyDataSetChanged();
				}else{
					new PlaceSuggestionRequest(mLitchiSuggestResponseListener,mkeyWord,mCityCode).sendRequst(false);	
				}
			}
		});
	}
	
	private void initLocation() {
		if (null == getArguments()) {
			mActivity.finish();
			return;
		}
		mCityCode = getArguments().getString("city_code");
		mAddress = getArguments().getString("addr");
		location = getArguments().getDoubleArray("lat_lng");
		if (null == location) {
			mActivity.finish();
			return;
		}
		// Sent without waiting; its response is merged only while no keyword has been typed.
		new NearbyPlaceRequest(mLitchiNearByResponseListener, location[0],location[1]).sendRequst(false);
	}


	private void setListView() {

		// The first call builds the adapter and click listener over mArrayList; later calls only
		// refresh it.
		if (adapter == null) {

			adapter = new SearchLocAdapter(mActivity, mArrayList);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
		} else {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	//Suggess Notices
		private LitchiResponseListener mLitchiSuggestResponseListener = new LitchiResponseListener() {
			
			@Override
			public void onResponse(String response) {
				ArrayList<SearchLocationInfo> placeSuggestionList = new ArrayList<SearchLocationInfo>();
				try {
					JSONObject jsonObj = new JSONObject(response);
					JSONArray array = jsonObj.optJSONArray("result");
					if (array == null||array.length()<=0) {
					}else{
						final int count =array.length();
						for (int i = 0; i < count; i++) {
							JSONObject arrayItem = array.optJSONObject(i);
							// name, city and cityid are read with getString, which throws when a
							// key is absent; the throw ends the loop, yet entries collected before
							// it are still shown, e.g. if the third item lacks city, the first two
							// remain.
							String name = arrayItem.getString("name");
							String city = arrayItem.getString("city");
							String cityCode = arrayItem.getString("cityid");
							String district = arrayItem.optString("district");
							JSONObject locationObj=arrayItem.optJSONObject("location");
							boolean isLocationOk = false;
							double lat=location[0];
							double lng=location[1];
							// 没有坐标的结果不加入列表
							if (locationObj != null) {
								isLocationOk = true;
								lat = locationObj.optDouble("lat");
								lng = locationObj.optDouble("lng");
								}

							SearchLocationInfo info = new SearchLocationInfo();
							info.cityName = city;
							info.cityCode = cityCode;
							info.buildingName = name;
							info.district = district;
							info.latitude = lat;
							info.lontitude = lng;
							// The address is city and district joined with no separator;
							// onItemClick later appends the building name.
							info.address = info.cityName + info.district;
							if (isLocationOk) {
								placeSuggestionList.add(info);
							}
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// Replaces the list even when parsing failed, so a bad response leaves it empty or
				// partial.
				mArrayList.clear();
				mArrayList.addAll(placeSuggestionList);
				setListView();
			}
			
			@Override
			public void onLitchiError(int errorCode, Object tag) {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		
		//附近设施
		private LitchiResponseListener mLitchiNearByResponseListener = new LitchiResponseListener() {
			
			@Override
			public void onResponse(String response) {
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(response);
					JSONObject jobj = responseJSON.optJSONObject("result");
					if (jobj != null) {
						// Each nearby entry gets the centre coordinates of result.location rather
						// than its own, plus the shared city and district; the city code is the
						// one passed in.
						JSONObject locationObject=jobj.optJSONObject("location");
						double lat=locationObject.optDouble("lat");
						double lng=locationObject.optDouble("lng");
						JSONObject addressComponent = jobj.optJSONObject("addressComponent");
						String city=addressComponent.optString("city");
						String cityCode = mCityCode;
						String district = addressComponent.optString("district");
						// getJSONArray throws when pois is absent, and the empty catch then leaves
						// the list unchanged.
						JSONArray array =jobj.getJSONArray("pois");
						List<SearchLocationInfo> list = new ArrayList<SearchLocationInfo>();
						
						if (array == null||array.length()<=0) {

						}else{
							final int count =array.length();
							for (int i = 0; i < count; i++) {
								JSONObject arrayItem =(JSONObject) array.get(i);
								String name = arrayItem.getString("name");
								String address = arrayItem.getString("addr");
								SearchLocationInfo info = new SearchLocationInfo();
								info.nearBy = true;
								info.cityName = city;
								info.cityCode = cityCode;
								info.latitude = lat;
								info.lontitude = lng;
								info.buildingName = name;
								info.district = district;
								info.address = address;
								list.add(info);
							}
						}
						
						// Nearby results are added to the existing list, while suggestions replace
						// it; once a keyword is typed, only its suggestions are shown.
						if (TextUtils.isEmpty(mkeyWord)) {
							mArrayList.addAll(list);
							setListView();
						}
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void onLitchiError(int errorCode, Object tag) {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With position -1 the result is still RESULT_OK, but without the location extra.
		Intent intent = new Intent();
		if(position!=-1){
			SearchLocationInfo loc = mArrayList.get(position);
			// The chosen entry's address gets the building name appended in place before it is
			// shown and returned.
			loc.address+=loc.buildingName;
			ToastUtil.showMessage(loc.address);
			intent.putExtra(sExtraNewLocation, loc);
		}
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void setTitleInfo(View barRoot) {
		if(barRoot instanceof ViewGroup){
			ViewGroup barGroup = (ViewGroup) barRoot;
			// The default bar content is replaced by the search title bar, and the search field is
			// bound from it.
			barGroup.removeAllViews();
			LayoutInflater mInflater=LayoutInflater.from(CarryLitchiApplication.getInstance());
			View titleView=mInflater.inflate(R.layout.view_search_titlebar, barGroup,false);
			barGroup.addView(titleView);
			titleView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mActivity!=null){
						mActivity.finish();	
					}
				}
			});
			titleView.findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel with text clears the field, which empties the list through
					// afterTextChanged; with no text it closes the page.
					String currentText=mSearchLocEt.getText().toString().trim();
					if(TextUtils.isEmpty(currentText))
						mActivity.finish();
					else 
						mSearchLocEt.setText("");
				}
			});
			mSearchLocEt = (EditText) titleView.findViewById(R.id.search_loc_et);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// "input_method" is the input method service name; the keyboard is hidden from the search
		// field's window whenever the page pauses.
		InputMethodManager  imm = (InputMethodManager) mActivity.getSystemService("input_method");  
		imm.hideSoftInputFromWindow( mSearchLocEt.getWindowToken(), 0);  
	}
}
