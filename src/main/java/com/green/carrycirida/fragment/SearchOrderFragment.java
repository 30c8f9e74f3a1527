/*
 * Lists the orders found for one city, which the arguments mark as either a purchase or a delivery
 * location, and lets the user take one on. onCreate reads the arguments and sets the title.
 * onCreateView then wires the list and sends the search, and the response either fills orderList
 * and the adapter or shows an empty view. Tapping a row opens the order detail page. Tapping a
 * row's select button asks the order API to receive that order and remembers its id, and
 * onOrderChange later matches incoming state changes against those ids to end loading, show the
 * success dialog and disable the button.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.adapter.OrdersListAdapter;
import com.green.carrycirida.api.OrderApi;
import com.green.data.Order;
import com.green.data.SearchLocationInfo;
import com.green.holder.UserInfo;
import com.green.utils.IntentUtils;
import com.green.utils.LogUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderSearchList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mOrderApi, mActivity, mRootView and showLoading are inherited, and the order callbacks at the
 * end of the class are overrides of the parent's.
 */
public class SearchOrderFragment extends BaseOrderFragment implements View.OnClickListener {
	TextView mLabelNothing;
	TextView mBtnDoSth;
	private View mLayoutNothing;
	private ListView mListView = null;
	private OrdersListAdapter mAdapter = null;
	/**
	 * Filled from the latest search response; onClick looks orders up here by id.
	 */
	private ArrayList<Order> orderList = new ArrayList<Order>();

	String cityName;
	String cityCode;
	/**
	 * Decides the title prefix and which search argument receives cityCode.
	 */
	boolean isBuy;

	/**
	 * Ids of orders this screen has asked to receive, kept free of duplicates and empty ids;
	 * onOrderChange ignores changes for any order not listed here.
	 */
	private ArrayList<String> receiveOrderList = new ArrayList<String>();

	@Override
	public void onOrderChange(int lastState, int curState, Order order) {
		// An order without an id can't be matched against receiveOrderList, so it is dropped
		// first.
		if (TextUtils.isEmpty(order.getCarryOrderId())) return;
		if (receiveOrderList.contains(order.getCarryOrderId())) {
			// Acts only when the change is for the current user (ruid equals the user id) with a
			// move from sStatusPreOrderToBeReceived to sStatusPreOrderToPay; any other combination
			// leaves the loading state on.
			if (lastState == Order.sStatusPreOrderToBeReceived && curState == Order.sStatusPreOrderToPay && TextUtils.equals(UserInfo.getInstance().getUserId(), order.getRuid())) {
				showLoading(false);
				mOrderApi.showDialog(OrderApi.sDialogReceiveSuccess, order);
				IntentUtils.backToWelcome(mActivity, "extra_goto_first_order");
				// The list's select button is tagged with its order id, so the row's button is found
				// by tag; if the row has scrolled out of view, nothing is updated.
				View view = mListView.findViewWithTag(order.getCarryOrderId());
				if (view != null && view instanceof TextView) {
					view.setEnabled(false);
					((TextView) view).setText(R.string.helped);
				}
			}
		}
	}

	@Override
	public void setTitleInfo(View rootView) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read without a null check, so this fragment must be started with a
		// bundle; a missing is_buy_addr_type reads as false.
		Bundle bundle = getArguments();
		cityName = bundle.getString("cityName");
		cityCode = bundle.getString("cityCode");
		isBuy = bundle.getBoolean("is_buy_addr_type");
		// The title view is looked up in the host activity, not in this fragment's layout, so it
		// must already exist there when onCreate runs.
		TextView titleLabel = ((TextView) mActivity.findViewById(R.id.label_title));
		String label = isBuy ?("购买地-" + cityName):"收货地-" + cityName;
		titleLabel.setText(label);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_search_order, null);
		mLayoutNothing = mRootView.findViewById(R.id.layout_empty);
		mLabelNothing = (TextView) mLayoutNothing.findViewById(R.id.tv_list_nothing_desc);
		mBtnDoSth = (TextView) mLayoutNothing.findViewById(R.id.btn_to_view);
		mListView = (ListView)mRootView.findViewById(R.id.lv_listview);
		// This fragment is handed to the adapter as a click listener, and onClick handles
		// R.id.select_btn from the rows.
		mAdapter = new OrdersListAdapter(orderList, getActivity().getApplicationContext(),this);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
		// The search starts as soon as the view is built, so each recreation of the view sends a
		// new request.
		sendSearchRequest();
		return mRootView;
	}

	/**
	 * Replaces orderList with the entries of the response's data array. A missing data array
	 * throws JSONException to the caller, and an entry whose Order.parse throws ParseException is
	 * skipped without stopping the loop.
	 */
	private void parseOrderList(String response) throws JSONException {
		JSONObject jobj = new JSONObject(response);
		JSONArray orderListJson = jobj.getJSONArray("data");
		int size = orderListJson.length();
		orderList.clear();
		for (int i  = 0; i  < size; i++) {
			JSONObject obj = orderListJson.getJSONObject(i);
			try {
				Order o = new Order();
				o.parse(obj.toString());
				orderList.add(o);
				// The adapter's data is refilled from orderList after each order is added, so when
				// at least one order parses it ends up equal to orderList.
				mAdapter.getData().clear();
				mAdapter.getData().addAll(orderList);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Covers both an empty data array and a response where every entry failed to parse; the
		// close button finishes the whole activity.
		if (orderList.isEmpty()) {
			mLayoutNothing.setVisibility(View.VISIBLE);
			mLabelNothing.setText(R.string.desc_nothing_search);
			mBtnDoSth.setText(R.string.close);
			mBtnDoSth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
	}

	private LitchiResponseListener mLitchiSuggestResponseListener = new LitchiResponseListener() {

		@Override
		public void onResponse(String response) {
			ArrayList<SearchLocationInfo> list = new ArrayList<SearchLocationInfo>();
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(response);
				JSONArray resultArray = jobj.optJSONArray("result");
				if (resultArray != null && resultArray.length() > 0) {
					int length = resultArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject itemData = resultArray.optJSONObject(i);
						String name = itemData.getString("name");
						String city = itemData.getString("city");
						String id = itemData.getString("cityid");
						String district = itemData.getString("district");
						JSONObject locationObj = itemData.optJSONObject("location");
						boolean isLocationOk = false;
						double lat = 0;
						double lng =0;
						if (locationObj != null) {
							isLocationOk = true;
							lat = locationObj.optDouble("lat");
							lng = locationObj.optDouble("lng");
						}

						SearchLocationInfo info = new SearchLocationInfo();
						info.cityName = city;
						info.cityCode = id;
						info.buildingName = name;
						info.district = district;
						info.latitude = lat;
						info.lontitude = lng;
						info.address = info.cityName + info.district;
						if (isLocationOk) {
							list.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showSearch(list);
		}

		@Override
		public void onLitchiError(int error, Object data) {

		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	private void showSearch(List<SearchLocationInfo> list) {

	}

	/**
	 * Loading is shown until a callback fires. When isBuy is true, cityCode goes in the first
	 * argument and an empty string in the second; otherwise the two are swapped. The third
	 * argument is 1 in both cases.
	 */
	private void sendSearchRequest() {
		showLoading(true);
		OrderSearchList feedOrderList = new OrderSearchList(new LitchiResponseListener() {
			@Override
			public void onResponse(String response) {
				showLoading(false);
				try {
					// A malformed response is only printed, and the adapter is still notified
					// below.
					parseOrderList(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the list redraws from whatever the adapter
				// holds.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLitchiError(int error, Object data) {
				showLoading(false);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d("carry_location", "error message is " + error.getMessage());
				showLoading(false);
			}
		});
		if (isBuy) {
			feedOrderList.initParam(cityCode, "", 1);
		} else {
			feedOrderList.initParam("", cityCode, 1);
		}
		feedOrderList.sendRequst(true);
	}

  	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.select_btn:
				// The button carries the order id as its tag, as in the home list.
				Order order = null;
				// The loop does not stop at a match, so with repeated ids the last match wins; no
				// match leaves order null and the click does nothing.
				for (Order o : orderList) {
					if (TextUtils.equals((String) v.getTag(), o.getCarryOrderId())) {
						order = o;
					}
				}
				if (order != null) {
					mOrderApi.receiveOrder(order);
					// Recording the id lets onOrderChange recognise the state change for this
					// order when it arrives.
					if (!TextUtils.isEmpty(order.getCarryOrderId()) && !receiveOrderList.contains(order.getCarryOrderId())) {
						receiveOrderList.add(order.getCarryOrderId());
					}
					// Loading stays on until onOrderChange sees the expected transition for this
					// order.
					showLoading(true);
				}
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The whole clicked order is passed to the detail page as a Serializable under
			// key_feed_order.
			Order order = mAdapter.getItem(position);
			Bundle param = new Bundle();
			param.putSerializable("key_feed_order", order);
			CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, param);
		}
	};

	@Override
	public void onOrderCreate(Order order) {

	}

	@Override
	public void onActionFailed(int action, Order order) {

	}

	@Override
	public void onPushOrderList(int type, Order[] orders) {

	}
}
