/*
 * Hosts a city picker made of two list fragments of one type, one built with the overSea flag true
 * and one with it false, swapped into R.id.sfragment by two tabs. Launch extras decide the
 * starting tab, the starting buy/receive selection and whether those two tabs respond to taps.
 * Text typed in the search box flows to a search task created by the current fragment, and that
 * task refreshes the fragment's list. The fragment later calls back into isBuyAddressType and
 * inSearchMode when it returns a picked city to the caller.
 */
package com.green.carrycirida.city;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.carrycirida.R;

public class CityActivity extends FragmentActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Values for the "req_type" extra; sTabFree is also the default, and only that value makes the
	 * buy and receive tabs respond to taps.
	 */
	public static final int sTabFixed = 1;
	public static final int sTabFree = 2;
	
	private ImageView mBtnBack;
	private EditText searchBox;
	private TextView search_hint;
	private TextView button_cancel;
	private RelativeLayout search_layout, searchBarContainer;
	private LinearLayout search_click_layout;
	private boolean isBuyAddressToInit;
	private boolean showOverSea;
	private int channel;
	private String TAG = CityActivity.class.getSimpleName(), searchString;
	private Context context = this;
	
	private View mTab1,mTab2,mTabBuy,mTabReceive;

	
	/**
	 * 0 means the non-overseas tab is showing and 1 the overseas tab; onClick skips the fragment
	 * swap when the tapped tab already matches.
	 */
	private int mSelectedIndex = 0;
	String cityName, cityCode;

	private Fragment mFragmentInCountry,mFragmentOversea;
	CityListOverSeaFragment mCurFragment;
	/**
	 * Read by the fragment's item click to pick filterList or contactList; set by the search task
	 * when its result is shown, and cleared at once by the cancel button.
	 */
	boolean inSearchMode = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_main);
		// With no extras the picker opens on the overseas tab, on the free channel, with the buy
		// tab selected.
		showOverSea = getIntent().getBooleanExtra("oversea",true);
		channel = getIntent().getIntExtra("req_type",CityActivity.sTabFree);
		isBuyAddressToInit = getIntent().getBooleanExtra("is_buy_addr", true);
		Intent intent = getIntent();
		if(intent.hasExtra("cityName")){
			cityName = intent.getStringExtra("cityName");
			cityCode = intent.getStringExtra("cityCode");
		}
		// initView must run first because it sets mTab1 and mTab2, which are used just below.
		// createFragment must run before the transaction because it builds the fragments that get
		// added. Replace drops a fragment that a recreated activity got back.
		initView();
		createFragment();
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		if(showOverSea){
			mTab2.setSelected(true);
			// Both fragment fields hold CityListOverSeaFragment instances from createFragment, so
			// this cast and the ones in onClick hold.
			mCurFragment = (CityListOverSeaFragment) mFragmentOversea;
			mSelectedIndex = 1;
			t.replace(R.id.sfragment, mFragmentOversea);
		}else{
			mTab1.setSelected(true);
			mCurFragment = (CityListOverSeaFragment) mFragmentInCountry;
			t.replace(R.id.sfragment, mFragmentInCountry);
		
		}
		// commitAllowingStateLoss still commits if the activity state was already saved, at the
		// cost of the change being lost if that state is restored.
		t.commitAllowingStateLoss();
	}
	
	private void initView(){
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		search_click_layout = (LinearLayout) findViewById(R.id.search_click_layout);
		searchBox = (EditText) findViewById(R.id.input_search_query);
		searchBox.addTextChangedListener(this);
		search_hint = (TextView) findViewById(R.id.search_hint);
		button_cancel = (TextView) findViewById(R.id.button_cancel);
		
		search_hint.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		search_click_layout.setOnClickListener(this);
		
		mTab1 = findViewById(R.id.tab1);
		
		mTab2 = findViewById(R.id.tab2);
		mTabBuy = findViewById(R.id.tab_buy);
		mTabReceive = findViewById(R.id.tab_receive);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		// On any other channel the selection set just below from is_buy_addr stays fixed, because
		// the tabs get no listener.
		if (channel == sTabFree) {
			mTabBuy.setOnClickListener(this);
			mTabReceive.setOnClickListener(this);
		}
		
		if (isBuyAddressToInit) {
			mTabBuy.setSelected(true);
		} else {
			mTabReceive.setSelected(true);
		}
	}
	
	private void createFragment(){
		mFragmentInCountry = new CityListOverSeaFragment();
		mFragmentOversea = new CityListOverSeaFragment();
		
		Bundle bundle = new Bundle();
		// The two bundles differ only in overSea; both carry the launch city, which each fragment
		// shows on its location button.
		bundle.putString("cityName", cityName);
		bundle.putString("cityCode", cityCode);
		bundle.putBoolean("overSea", true);
		mFragmentOversea.setArguments(bundle);
		
		Bundle bundle2 = new Bundle();
		bundle2.putString("cityName", cityName);
		bundle2.putString("cityCode", cityCode);
		bundle2.putBoolean("overSea", false);
		mFragmentInCountry.setArguments(bundle2);
		
	}

	/**
	 * Yields null while the current fragment's curSearchTask field is unset; afterTextChanged
	 * checks for that before cancelling.
	 */
	public CityListOverSeaFragment.SearchListTask getSearchListTask() {
		return mCurFragment.curSearchTask;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// The key is trimmed and upper-cased, so " bj " becomes "BJ"; an empty key makes the task
		// leave search mode and restore the full list.
		searchString = searchBox.getText().toString().trim().toUpperCase();
		CityListOverSeaFragment.SearchListTask curSearchTask = getSearchListTask();
		if (curSearchTask != null
				&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				curSearchTask.cancel(true);
			} catch (Exception e) {
				Log.i(TAG, "Fail to cancel running search task");
			}

		}
		// A new task is made on every change because an AsyncTask instance can be executed only
		// once.
		curSearchTask = mCurFragment.newSearchTask();
		curSearchTask.execute(searchString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_click_layout:
		case R.id.search_hint:
			// Opening search removes the list header, so rows in the search results line up with
			// filterList indexes in the fragment's item click.
			search_layout.setVisibility(View.VISIBLE);
			search_click_layout.setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			searchBox.requestFocus();
			mCurFragment.hideHeader();
			break;
		case R.id.button_cancel:
			// Clearing a non-empty box fires afterTextChanged with an empty key, whose task puts
			// the full list back.
			String text = searchBox.getText().toString();
			if(!TextUtils.isEmpty(text))
				searchBox.setText("");
			inSearchMode = false;
			mCurFragment.addHeader();
			search_layout.setVisibility(View.GONE);
			search_click_layout.setVisibility(View.VISIBLE);
			InputMethodManager iManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			iManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			break;
		case R.id.tab1:
			// Replacing the fragment only on an actual change avoids rebuilding the same list when
			// the selected tab is tapped again.
			if (mSelectedIndex != 0) {
				mSelectedIndex = 0;
				mCurFragment = (CityListOverSeaFragment) mFragmentInCountry;
				FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
				t.replace(R.id.sfragment, mFragmentInCountry);
				t.commitAllowingStateLoss();
				mTab1.setSelected(true);
				mTab2.setSelected(false);
			}
			break;
		case R.id.tab2:
			if (mSelectedIndex != 1) {
				mSelectedIndex = 1;
				
				FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
				t.replace(R.id.sfragment, mFragmentOversea);
				mCurFragment = (CityListOverSeaFragment) mFragmentOversea;
				t.commitAllowingStateLoss();
				
				mTab2.setSelected(true);
				mTab1.setSelected(false);
			}
			break;
		case R.id.tab_buy:
			mTabReceive.setSelected(false);
			mTabBuy.setSelected(true);
			break;
		case R.id.tab_receive:
			mTabReceive.setSelected(true);
			mTabBuy.setSelected(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide-out applies to this exit; the back button and a
		// city pick in the fragment both end here.
		overridePendingTransition(R.anim.nothing, R.anim.slide_bottom_out);
	}

	/**
	 * The fragment sends this back to the caller as the "is_buy_addr_type" extra.
	 */
	public boolean isBuyAddressType() {
		if (mTabBuy.isSelected())
			return true;
		else
			return false;
	}
}
