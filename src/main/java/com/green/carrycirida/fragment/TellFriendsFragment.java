/*
 * Shares a link fetched from the server, not tied to any order, to a WeChat friend or to moments.
 * The first tap shows loading and sends ShareCouponRequest with an empty order id. A success
 * response is parsed into a ShareUnit, which is kept for later taps so they share without a new
 * request. mActionCode is set from the tapped view and picks the target and which ShareUnit texts
 * are used.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.wxapi.ShareUtils;
import com.green.carrycirida.wxapi.WXTools;
import com.green.data.HttpJSONErrorCode;
import com.green.utils.LogUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.ShareCouponRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class TellFriendsFragment extends BaseFragment implements View.OnClickListener {


	private ImageView img_weixin;

	private ImageView img_weixincircle;

    private IWXAPI iwxapi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_tell_friend, null);
        iwxapi = WXTools.getInstance().getIWXAPI();
		initView();
		return mRootView;
	}

    @Override
	public void setTitleInfo(View rootView) {
		((TextView) rootView.findViewById(R.id.label_title)).setText(R.string.tell_friend);;
	}

	private void initView() {
		img_weixin = (ImageView)mRootView.findViewById(R.id.img_weixin);
		img_weixincircle = (ImageView)mRootView.findViewById(R.id.img_weixincircle);
		img_weixin.setOnClickListener(this);
		img_weixincircle.setOnClickListener(this);
	}

	/**
	 * 0 for a friend and 1 for moments; passed to ShareUnit to pick texts and to ShareUtils as the
	 * target.
	 */
	private int mActionCode;

	/**
	 * Stays null until the first success response; once set, every tap shares from it.
	 */
	private ShareUnit mShareUnit;

	private void sendShare() {
		LogUtil.d("carry_wx", String.format("Url is %s,title: %s, content: %s, actioncode :%d",
				mShareUnit.getShareUrl(), mShareUnit.getTitle(mActionCode), mShareUnit.getContent(mActionCode), mActionCode));
		ShareUtils.getInstance().weixinShareUrl(mActivity, iwxapi, mShareUnit.getShareUrl(), mShareUnit.getTitle(mActionCode), mShareUnit.getContent(mActionCode), mActionCode);
	}

	@Override
	public void onClick(View v) {
	int id = v.getId();
		if (id == R.id.img_weixin) {
			mActionCode = 0;
		}else if(id == R.id.img_weixincircle){
			mActionCode = 1;
		}

		if (mShareUnit != null) {
			sendShare();
		} else {
			showLoading(true);
			ShareCouponRequest request = new ShareCouponRequest(new LitchiResponseListener() {
				@Override
				public void onResponse(String response) {
					// Loading is turned off on every callback, success or failure, before anything
					// is parsed.
					showLoading(false);
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.optInt("code");
						// A code other than success leaves mShareUnit null, so the next tap sends
						// the request again.
						if (code == HttpJSONErrorCode.sSuccess) {
							mShareUnit = new ShareUnit();
							mShareUnit.parse(jobj);
							sendShare();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLitchiError(int error, Object data) {
					showLoading(false);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					showLoading(false);
				}
			}, "", "2");

			request.sendRequst(true);
		}
	}

	/**
	 * Holds the share fields from one response; keys that are missing read as empty strings
	 * because optString is used.
	 */
	public static class ShareUnit{
		String shareUrl;
		String title;
		String imageUrl;
		String content;
		String shareDescription;
		public void parse(JSONObject dataObj) {
			shareUrl = dataObj.optString("url");
			title = dataObj.optString("title");
			imageUrl = dataObj.optString("image");
			content = dataObj.optString("content");
			shareDescription = dataObj.optString("shareDescription");
		}

		public  String getShareUrl() {
			return shareUrl;
		}

		/**
		 * With actionCode 1 (moments), both the title and the content become shareDescription;
		 * with 0, the title is title here and getContent returns content.
		 */
		public String getTitle(int actionCode) {
			return actionCode == 1 ? shareDescription: title;
		}

		/**
		 * Any actionCode other than 1, not only 0, falls back to content.
		 */
		public  String getContent(int actionCode) {
			return actionCode ==1 ? shareDescription:content;
		}

	}

}
