/*
 * Shows the coupon passed in the arguments, or a coupon-obtained view when none is given, and
 * shares a link for the order to a WeChat friend or to moments. The first tap fetches the link,
 * title and texts through ShareCouponRequest and caches them in fields; later taps share straight
 * from that cache. actionType is set from the tapped view and picks both the share target and
 * which text goes out as the description.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.wxapi.ShareUtils;
import com.green.carrycirida.wxapi.WXTools;
import com.green.data.Coupon;
import com.green.data.HttpJSONErrorCode;
import com.green.data.Order;
import com.green.utils.DateUtil;
import com.green.utils.LogUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.ShareCouponRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment implements View.OnClickListener {

	private Order mOrder;
	private LinearLayout mLayCoupon;
	private Coupon mCoupon;
	private TextView mTextAccount;
	private TextView mTextExpired;
	private TextView mTextLabel;
	private View mViewShareWxFriend;
	private View mViewShareWxZone;
	/**
	 * Read by sendUrlToWeixin, including when that runs later from the request callback.
	 */
	private int actionType = 0; //0: friend, 1: moments

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The coupon is optional; without the litchi_coupon key, mCoupon stays null and initCoupon
		// hides the coupon layout.
		if (getArguments() != null && getArguments().containsKey("litchi_coupon")) {
			mCoupon = (Coupon) getArguments().getSerializable("litchi_coupon");
		}
	}

	private String shareUrl;
	String title;

	String content;
	String shareDescription;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_share, null);
		Bundle args = getArguments();
		if (args != null) {
			mOrder = (Order) args.get("key_feed_order");
			// orderId stays null when there are no arguments or no order, and onClick then ignores
			// every tap.
			if (mOrder != null) orderId = mOrder.getCarryOrderId();
		}
		iwxapi = WXTools.getInstance().getIWXAPI();
		mLayCoupon = (LinearLayout) mRootView.findViewById(R.id.lay_share_coupon);
		mTextAccount = (TextView) mRootView.findViewById(R.id.label_account);
		mTextExpired = (TextView) mRootView.findViewById(R.id.label_invaild_date);
		mTextLabel = (TextView) mRootView.findViewById(R.id.tv_share_label);
		// initCoupon needs the text views found just above, so it must run after those lookups.
		initCoupon();
		initShareView();
		return mRootView;
	}

	private void initShareView() {
		mViewShareWxFriend = mRootView.findViewById(R.id.img_weixin);
		mViewShareWxZone = mRootView.findViewById(R.id.img_weixincircle);
		mViewShareWxFriend.setOnClickListener(this);
		mViewShareWxZone.setOnClickListener(this);
	}

	private void initCoupon() {
		if (mCoupon == null) {
			mLayCoupon.setVisibility(View.GONE);
			mRootView.findViewById(R.id.layout_coupon_obtained).setVisibility(View.VISIBLE);
		} else {
			mLayCoupon.setVisibility(View.VISIBLE);
			// The reward fills the amount label and is also formatted into the share label; the
			// valid date is formatted through DateUtil before going into its string.
			mTextAccount.setText(String.valueOf(mCoupon.getReward()));
			String vaildDateAt = mActivity.getString(R.string.label_coupon_invaild_at_s
					,DateUtil.getDataFromTimeStr(mCoupon.getValidDate()));
			mTextExpired.setText(vaildDateAt);
			mTextLabel.setText(getString(R.string.label_comment_getcoupon, mCoupon.getReward()));
		}

	}

	private IWXAPI iwxapi;
	@Override
	public void setTitleInfo(View rootView) {
		((TextView) rootView.findViewById(R.id.label_title)).setText(R.string.share);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With no order there is nothing to share, so the tap is dropped before actionType
		// changes.
		if (TextUtils.isEmpty(orderId)) return;
		if (id == R.id.img_weixin) {
			actionType = 0;
		} else if (id == R.id.img_weixincircle) {
			actionType = 1;
		}
		// An empty shareUrl means the link has not been fetched yet, so the request below is sent;
		// once it is set, taps share straight away.
		if (!TextUtils.isEmpty(shareUrl)) {
			sendUrlToWeixin();
		} else {
			ShareCouponRequest request = new ShareCouponRequest(new LitchiResponseListener() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.optInt("code");
						// Only a success code fills the cache and shares; any other code leaves
						// shareUrl empty, so the next tap asks again.
						if (code == HttpJSONErrorCode.sSuccess) {
							shareUrl = jobj.optString("url");
							title = jobj.optString("title");
							content = jobj.optString("content");
							shareDescription = jobj.optString("shareDescription");
							LogUtil.d("carry_order", String.format("shareurl is %s", shareUrl));
							sendUrlToWeixin();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLitchiError(int error, Object data) {

				}

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			},orderId, "1");
			request.sendRequst(true);
		}
	}

	private String orderId;

	private void sendUrlToWeixin() {
		// For example, actionType 1 (moments) sends shareDescription as the description and
		// actionType 0 (friend) sends title; content is sent the same way in both cases.
		String des = actionType == 1 ? shareDescription : title;
		String content = this.content;
		ShareUtils.getInstance().weixinShareUrl(mActivity, iwxapi, shareUrl, des, content, actionType);
	}
}
