/*
 * Shows one searchable city list, either overseas or not according to the overSea argument, under
 * a header of quick-pick buttons for the launch city, recently picked cities and fixed cities. The
 * full list is loaded from assets in onCreate, wrapped in an adapter by initView, and swapped for
 * a filtered list by SearchListTask when CityActivity runs a search. Tapping a row or a header
 * button puts the city name, code and CityActivity's buy/receive choice into the result and
 * finishes the activity. Cities picked on the non-overseas list are kept as a JSON array in shared
 * preferences and feed the recent-city buttons.
 */
package com.green.carrycirida.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.green.carrycirida.R;
import com.green.carrycirida.city.widget.ContactItemInterface;
import com.green.carrycirida.city.widget.ContactListViewImpl;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListOverSeaFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "CityListOverSeaFragment";
	private ContactListViewImpl listview;
	private LinearLayout browse_city_text,browse_city_layout;
	private View city_head_view;
	private Button browse_city_text1, browse_city_text2, browse_city_text3;
	private Button hot_city1, hot_city2, hot_city3, hot_city4, hot_city5, hot_city6
	,hot_city7,hot_city8,hot_city9;
	private Button o_city1, o_city2, o_city3, o_city4;
	/**
	 * The three recent-city buttons in display order; initView fills them newest first.
	 */
	private Button[] buttons = new Button[3];
	private RelativeLayout lcation_layout;
	private Button location_city;
	private String cityName, cityCode;
	private CityActivity mCityActivity;
	private boolean misOverSea;
	List<ContactItemInterface> contactList, filterList;
	/**
	 * Held while onPostExecute swaps filterList and sets inSearchMode, so both change together.
	 */
	private Object searchLock = new Object();
	/**
	 * Public so CityActivity can read it through getSearchListTask.
	 */
	public SearchListTask curSearchTask= null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept with the CityActivity type to reach inSearchMode and isBuyAddressType.
		mCityActivity = (CityActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_in_country, null);
		initView();
		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		if(bundle != null){
			cityName = bundle.getString("cityName");
			cityCode = bundle.getString("cityCode");
			misOverSea = bundle.getBoolean("overSea");
		}
		
		filterList = new ArrayList<ContactItemInterface>();
		// Loaded before onCreateView, so initView can build its adapter from it; a fragment that
		// is added again after being replaced runs onCreate again and reloads the file.
		contactList = CityData.getSampleContactList(mActivity, misOverSea);
		
	}

	private void initView() {
		CityAdapter adapter = new CityAdapter(mActivity,R.layout.city_item, contactList);
		listview = (ContactListViewImpl) mRootView.findViewById(R.id.listview);
		city_head_view = mActivity.getLayoutInflater().inflate(R.layout.city_head_view, null);
		
		
		View layoutOversea = city_head_view.findViewById(R.id.city_oversea);

		listview.addHeaderView(city_head_view);

		LogUtil.d(TAG, "is over sea :" + misOverSea);
		// The overseas list keeps only the overseas block of the header and hides the location,
		// recent and hot-city sections.
		if (misOverSea) {
			layoutOversea.setVisibility(View.VISIBLE);
			city_head_view.findViewById(R.id.location_city_text).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.location_city_layout).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.browse_city_text).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.browse_city_layout).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.hot_city_text).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.hot_city_layout1).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.hot_city_layout2).setVisibility(View.GONE);
			city_head_view.findViewById(R.id.hot_city_layout3).setVisibility(View.GONE);
		}

		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		browse_city_text = (LinearLayout) city_head_view.findViewById(R.id.browse_city_text);
		browse_city_layout = (LinearLayout) city_head_view.findViewById(R.id.browse_city_layout);
		browse_city_text1 = (Button) city_head_view.findViewById(R.id.browse_city_text1);
		browse_city_text2 = (Button) city_head_view.findViewById(R.id.browse_city_text2);
		browse_city_text3 = (Button) city_head_view.findViewById(R.id.browse_city_text3);
		location_city = (Button) city_head_view.findViewById(R.id.location_city);
		hot_city1 = (Button) city_head_view.findViewById(R.id.hot_city1);
		hot_city2 = (Button) city_head_view.findViewById(R.id.hot_city2);
		hot_city3 = (Button) city_head_view.findViewById(R.id.hot_city3);
		hot_city4 = (Button) city_head_view.findViewById(R.id.hot_city4);
		hot_city5 = (Button) city_head_view.findViewById(R.id.hot_city5);
		hot_city6 = (Button) city_head_view.findViewById(R.id.hot_city6);
		hot_city7 = (Button) city_head_view.findViewById(R.id.hot_city7);
		hot_city8 = (Button) city_head_view.findViewById(R.id.hot_city8);
		hot_city9 = (Button) city_head_view.findViewById(R.id.hot_city9);

		o_city1 = (Button) city_head_view.findViewById(R.id.o_city1);
		o_city2 = (Button) city_head_view.findViewById(R.id.o_city2);
		o_city3 = (Button) city_head_view.findViewById(R.id.o_city3);
		o_city4 = (Button) city_head_view.findViewById(R.id.o_city4);
		buttons[0] = browse_city_text1;
		buttons[1] = browse_city_text2;
		buttons[2] = browse_city_text3;
		browse_city_text1.setOnClickListener(this);
		browse_city_text2.setOnClickListener(this);
		browse_city_text3.setOnClickListener(this);
		hot_city1.setOnClickListener(this);
		hot_city2.setOnClickListener(this);
		hot_city3.setOnClickListener(this);
		hot_city4.setOnClickListener(this);
		hot_city5.setOnClickListener(this);
		hot_city6.setOnClickListener(this);
		hot_city7.setOnClickListener(this);
		hot_city8.setOnClickListener(this);
		hot_city9.setOnClickListener(this);
		o_city1.setOnClickListener(this);
		o_city2.setOnClickListener(this);
		o_city3.setOnClickListener(this);
		o_city4.setOnClickListener(this);
		location_city.setOnClickListener(this);
		
		
		// Name and code are checked separately; with a name but no code the tag stays null and
		// onClick returns a null code.
		if(!TextUtils.isEmpty(cityName)){
			location_city.setText(cityName);
			
		}
		if(!TextUtils.isEmpty(cityCode)){
			location_city.setTag(cityCode);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				List<ContactItemInterface> cl;
				// In search mode the header was removed when the search bar opened, so position
				// indexes filterList directly.
				if (((CityActivity) mActivity).inSearchMode) {
					cl = filterList;
				} else {
					cl = contactList;
					// skip the header row, which picks no city
					position--;
					if (position < 0)
						return;
				}
				String name = cl.get(position).getDisplayInfo();
				String code = cl.get(position).getCode();
				// Only non-overseas picks go into the recent-city list.
				if(!misOverSea){		
					saveCity(mActivity, cl.get(position).getDisplayInfo(), cl.get(position).getCode());
				}
				Intent data = new Intent();
				data.putExtra("cityName", name);
				data.putExtra("cityCode", code);
				data.putExtra("is_buy_addr_type", mCityActivity.isBuyAddressType());
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}
		});
		
		// With five saved cities, n is 5 and entries 4, 3 and 2 fill buttons 0, 1 and 2; with two
		// saved, only buttons 0 and 1 are filled.
		ArrayList<CityItem> citys = getCityList(mActivity);
		if(citys == null || citys.isEmpty()){
			browse_city_text.setVisibility(View.GONE);
			browse_city_layout.setVisibility(View.GONE);
		}else{
			// show up to three most recent cities, newest first
			int n = citys.size();
			for(int i = n-1,j=0;i>=0 && j<=2;i--,j++){
				Button b = buttons[j];
				b.setVisibility(View.VISIBLE);
				b.setText(citys.get(i).getFullName());
				b.setTag(citys.get(i).getCode());
			}
		}
		
	}

	@Override
	public void setTitleInfo(View titleRootView) {
	}
	
	/**
	 * Rebuilds the stored array from the old one minus any entry for the same name, then appends
	 * the new entry, so the newest pick is always last. For stored [{"A":"1"},{"B":"2"}], picking
	 * A saves [{"B":"2"},{"A":"1"}]. No entry is ever trimmed here; initView simply shows the last
	 * three.
	 */
	private void saveCity(Context mContext,String name,String code){
		if(mContext != null){
			String city = getCityName(mContext);
			try {
				JSONArray citys = new JSONArray();
				JSONObject city_new = new JSONObject();
				city_new.put(name, code);
				if(!TextUtils.isEmpty(city)){
					JSONArray oldCitys = new JSONArray(city);
					for(int i = 0; i<oldCitys.length();i++){
						JSONObject json = oldCitys.optJSONObject(i);
						// Dropping an earlier entry with the same name moves a re-picked city to
						// the end instead of listing it twice.
						if(!json.has(name))
							citys.put(json);
					}
				}
				citys.put(city_new);
				String cityJson = citys.toString();
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserName",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();// 获取编辑器
			    edit.putString("name", cityJson);// 存入key_value
			    edit.commit();// 提交修改

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each stored object holds one key, the city name, mapped to its code; the name fills both
	 * name fields of the CityItem. When nothing is saved the stored value is "", which new
	 * JSONArray rejects with a JSONException, so the caught exception leaves an empty list. A null
	 * is returned only for a null context.
	 */
	private ArrayList<CityItem> getCityList(Context mContext){
		ArrayList<CityItem> citys = null;
		String city = null;
		if(mContext != null ){
			SharedPreferences userNameSP = mContext.getSharedPreferences("UserName", Context.MODE_PRIVATE);
			 city = userNameSP.getString("name", "");
			 citys = new ArrayList<CityItem>();
			try {
				JSONArray names = new JSONArray(city);
				for(int i = 0;i<names.length();i++){
					JSONObject json = names.optJSONObject(i);
					Iterator<?> iterator = json.keys();
					String name = iterator.next().toString();
					String code = json.optString(name);
					CityItem item = new CityItem(name, name, code);
					citys.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return citys;
	}
	
	/**
	 * Returns the raw stored JSON text, "" when nothing is saved yet.
	 */
	private String getCityName(Context mContext){
		if(mContext != null ){
			SharedPreferences userNameSP = mContext.getSharedPreferences("UserName", Context.MODE_PRIVATE);
			return userNameSP.getString("name", "");
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		 int id = v.getId();
		// Every view given this listener in initView is a header Button, so the cast holds; the
		// name comes from its text and the code from the tag set in initView.
		Button b = (Button) mRootView.findViewById(v.getId());
		String name = b.getText().toString();
		String code = (String) b.getTag();
		if(!misOverSea)
			saveCity(mActivity, name, code);
		Intent i = new Intent();
		i.putExtra("cityName", name);
		i.putExtra("cityCode", code);
		i.putExtra("is_buy_addr_type", mCityActivity.isBuyAddressType());
		mActivity.setResult(Activity.RESULT_OK, i);
		mActivity.finish();

	}

	public SearchListTask newSearchTask() {
		return new SearchListTask();
	}

	/**
	 * The null check covers calls made before onCreateView has created the list view.
	 */
	public void hideHeader(){
		if(listview != null)
			listview.removeHeaderView(city_head_view);
	}
	
	public void addHeader(){
		if(listview != null)
			listview.addHeaderView(city_head_view);
	}
	
	public class SearchListTask extends AsyncTask<String, Void, String> {
		/**
		 * Each task gathers into its own list and flag, which reach the fragment only in
		 * onPostExecute.
		 */
		private List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;

		@Override
		protected String doInBackground(String... arg0) {
			// Matches go to this task's own list; filterList and the inSearchMode flag change
			// on the main thread, when the result is shown.
			String key = arg0[0];
			// An empty key skips the scan entirely and leaves searching false, which restores the
			// full list.
			boolean myIsInSearchMode = key.length() > 0;
			searching = myIsInSearchMode;
		
			if (myIsInSearchMode) {
				for(ContactItemInterface contact : contactList){
					boolean filtered = false;
					CityItem c = (CityItem) contact;
					// A city matches when the key occurs anywhere in its upper-cased full name or
					// in its nickname, the PinYin form set in CityData.
					if(c.getFullName().toUpperCase().indexOf(key)> -1){
						filtered = true;
					}
					if(c.getNickName().indexOf(key)>-1){
						filtered = true;
					}

					if (filtered) {
						found.add(contact);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			synchronized (searchLock) {
				// Runs on the main thread, so filterList always matches the adapter the list view
				// is given just below.
				filterList = found;
				mCityActivity.inSearchMode = searching;
				boolean myIsInSearchMode = mCityActivity.inSearchMode;
				if (myIsInSearchMode) {
					// Search mode is set on both the adapter and the list view so they agree on
					// how the filtered rows are drawn.
					CityAdapter adapter = new CityAdapter(mActivity,R.layout.city_item,filterList);
					adapter.setInSearchMode(myIsInSearchMode);
					listview.setInSearchMode(myIsInSearchMode);
					listview.setAdapter(adapter);
				} else {
					// Outside search mode the full contactList goes back into a new adapter.
					CityAdapter adapter = new CityAdapter(mActivity,R.layout.city_item,contactList);
					listview.setAdapter(null);
					adapter.setInSearchMode(myIsInSearchMode);
					listview.setInSearchMode(myIsInSearchMode);
					listview.setAdapter(adapter);
				}
			}
		}

	}

}
