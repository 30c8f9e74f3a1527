/*
 * Lets the sender pay for the order taken from the argument bundle. The screen shows deposit, tip
 * and amount due, lets the user pick a coupon and a payment option, and starts payment through
 * mOrderApi.requestForPay. The outcome comes back through onOrderChange. If the order stays in
 * sStatusPreOrderToPay with a pay order id, a zero amount counts as paid at once; otherwise a
 * pre-order request fetches payment parameters, which are handed to WXTools. A move to
 * sStatusToConfirm ends the flow, and a cancel opens the order detail page. The coupon comes back
 * as an activity result and lowers the amount due.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.api.IOrderListener;
import com.green.carrycirida.api.OrderApi;
import com.green.carrycirida.wxapi.WXTools;
import com.green.data.Order;
import com.green.utils.IntentUtils;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.PreOrderForWxRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BaseOrderFragment implements View.OnClickListener{
	
	private TextView mDeposit;
	private TextView mReward;
	private TextView mCoupon;
	private TextView mNeedPay;
	private LinearLayout mLayouWeixin;
	private RadioButton mRBWeixin;
	private LinearLayout mLayoutZhifubao;
	private RadioButton mRBZhifubao;
	private View mBtnPay;
	private Order mOrder;
	private TextView mTextCancel;
	/**
	 * Set only by onActivityResult. couponId is copied onto the order when payment is confirmed,
	 * and couponMoney feeds setNeedPayMoney.
	 */
	private String couponId,couponMoney;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // requestCode and resultCode are not consulted, so any non-null result is read as a coupon
	    // choice. A missing couponId extra becomes the string "0".
	    if (data != null) {
	        couponId = ""+data.getIntExtra("couponId", 0);
	        couponMoney = data.getStringExtra("reward");
	        mCoupon.setText(couponMoney+"元");
	        setNeedPayMoney();
	    }
	}
	private void setNeedPayMoney() {
	    float fCouponMoney;
	    // The amount due is the order's need-pay money minus the coupon, floored at 0. For
	    // example, need-pay 30 with coupon "10" shows 20.0, and with coupon "50" gives -20, shown
	    // as 0.0. couponMoney must parse as a float, or Float.parseFloat throws.
	    if (TextUtils.isEmpty(couponMoney)) {
	        mNeedPay.setText(""+mOrder.getNeedPayMoney());
	    }else {
	        fCouponMoney = Float.parseFloat(couponMoney);
	        float needFinalMoney = mOrder.getNeedPayMoney() - fCouponMoney;
	        if (needFinalMoney < 0) { needFinalMoney = 0; }
    	    mNeedPay.setText(String.valueOf(needFinalMoney));
	    }
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When no order is passed, debug builds show a toast and stay on this screen, and other
		// builds finish the activity. Later code reads mOrder, some of it with a null check and
		// some without.
		mOrder = getOrderFromArgsBundle();
		if(mOrder == null){
			if(LogUtil.isDebug())
				 ToastUtil.showMessage("没有oder对象");
			else 
				getActivity().finish();
		}
	}
	
	@Override
	public void setTitleInfo(View titleRootView) {
		TextView title = (TextView)titleRootView.findViewById(R.id.label_title);
		title.setText(R.string.pay);
		mTextCancel = (TextView)titleRootView.findViewById(R.id.btn_cancel);
		mTextCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOrderApi.cancelOrder(mOrder);
			}
		});
		// The cancel button gets its listener but is hidden, so cancelOrder cannot be reached from
		// here while it stays GONE.
		mTextCancel.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_pay, null);
		initViews(mRootView);
		initData();
		return mRootView;
	}

	private void initData() {
		if(mOrder != null){
		    mDeposit.setText(mActivity.getString(R.string.money, mOrder.getFrontMoney()));
			mReward.setText(mActivity.getString(R.string.money, mOrder.getTip()));
			mNeedPay.setText(String.valueOf(mOrder.getNeedPayMoney()));
		}
	}

	private void initViews(View parent) {
		mDeposit = (TextView)parent.findViewById(R.id.tv_pay_deposit);
		mReward = (TextView)parent.findViewById(R.id.tv_pay_reward);
		mCoupon = (TextView)parent.findViewById(R.id.tv_pay_coupon);
		mNeedPay = (TextView)parent.findViewById(R.id.tv_pay_needpay);
		mLayouWeixin = (LinearLayout)parent.findViewById(R.id.lay_pay_weixin);
		mRBWeixin = (RadioButton)parent.findViewById(R.id.rb_pay_weixin);
		mLayoutZhifubao = (LinearLayout)parent.findViewById(R.id.lay_pay_zhifubao);
		mRBZhifubao = (RadioButton)parent.findViewById(R.id.rb_pay_zhifubao);
		mBtnPay = parent.findViewById(R.id.btn_pay_confirm);
		mLayouWeixin.setOnClickListener(this);
		mLayoutZhifubao.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
		mCoupon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_pay_coupon:
		    Intent mIntent = new Intent(mActivity, CommonFragmentActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putBoolean("isclick", true);
		    // The coupon list opens with "isclick" set and request code 101. Its result lands in
		    // onActivityResult.
		    CommonFragmentActivity.startPageIntentForResult(PayFragment.this, BaseFragment.sPageIdCouponList, bundle, 101);
		    break;
		case R.id.lay_pay_weixin:
			// Tapping either row checks its own radio button and unchecks the other, so exactly
			// one stays checked after any tap.
			mRBWeixin.setChecked(true);
			mRBZhifubao.setChecked(false);
			break;
		case R.id.lay_pay_zhifubao:
			mRBWeixin.setChecked(false);
			mRBZhifubao.setChecked(true);
			break;
		case R.id.btn_pay_confirm:
			// Payment starts only when WXTools reports its app is installed. Otherwise only a
			// toast is shown and no spinner is started.
			if(WXTools.getInstance().getIWXAPI().isWXAppInstalled()){
				showLoading(true);
				// A coupon id is attached only after one was picked, so the order keeps whatever
				// coupon id it had before.
				if (!TextUtils.isEmpty(couponId)) {
				    mOrder.setCouponId(couponId);
				}
				// No result is read here. Progress arrives later through onOrderChange.
				mOrderApi.requestForPay(true, mOrder);
			}else {
				ToastUtil.showMessage(R.string.label_wx_not_install);
			}
			break;
		}
	}

	@Override
	public void onOrderCreate(Order order) {
		
	}

	@Override
	public void onOrderChange(int lastState, int curState, Order order) {
		// Events for other orders, or with either order null, are ignored. TextUtils.equals counts
		// two null ids as equal.
		if (mOrder == null || order == null) {return;}
        if (!TextUtils.equals(mOrder.getCarryOrderId(), order.getCarryOrderId())) { return; }
		if(order != null && order.isSendBySelf() && lastState == Order.sStatusPreOrderToPay && curState == Order.sStatusPreOrderToPay){
			mOrder = order;
			// Without a pay order id nothing happens and the spinner keeps running. An amount of 0
			// skips the pre-order request and goes straight to onPaySuccess.
			if(!TextUtils.isEmpty(order.getPayOrderId())){
			    if (order.getAmount() == 0) {
			        onPaySuccess(order);
			    } else {
			        requestPreOrderForWx(order);
			    }
			}
		} else if(order != null && order.isSendBySelf() && lastState == Order.sStatusPreOrderToPay && curState == Order.sStatusToConfirm){
			// Reaching sStatusToConfirm from sStatusPreOrderToPay is treated as paid, whichever
			// path got the order there.
			LogUtil.d("carry_wx", "order status changed ,to confirm now");
			onPaySuccess(order);
			showLoading(false);
		} else if(order != null && order.isSendBySelf() && lastState == Order.sStatusPreOrderToPay && order.isCanceled()) {
		    // A cancel while payment is pending opens the order detail page for this order and
		    // then closes the payment screen.
		    Bundle args = new Bundle();
		    args.putSerializable("key_feed_order", order);
	        CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, args);
		    mActivity.finish();
		}
	}
	
	private LitchiResponseListener mResponsePreOrderForWx = new LitchiResponseListener() {
		
		@Override
		public void onResponse(String json) {
			// An empty body or "{}" is reported as an error, and ends the loading spinner.
			if(TextUtils.isEmpty(json) || TextUtils.equals("{}", json)){
				showLoading(false);
				ToastUtil.showMessage(R.string.error_message);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Without "wxpayorder" there is nothing to pay with, as for an empty body.
				JSONObject paramsObject = jsonObject.optJSONObject("wxpayorder");
				if (paramsObject == null) {
					showLoading(false);
					ToastUtil.showMessage(R.string.error_message);
					return;
				}
				String sign = paramsObject.optString("sign");
				String timestamp = paramsObject.optString("timestamp");
				String noncestr = paramsObject.optString("noncestr");
				String partnerid = paramsObject.optString("partnerid");
				String prepayid = paramsObject.optString("prepayid");
				String packageValue = paramsObject.optString("package");
				String appid = paramsObject.optString("appid");
				WXTools tool = WXTools.getInstance();
				WXTools.WxPayInfo payInfo = tool.createWxPayInfo();
				payInfo.sign = sign;
				payInfo.timeStamp = timestamp;
				payInfo.nonceStr = noncestr;
				payInfo.partnerId = partnerid;
				payInfo.prepayId = prepayid;
				payInfo.packageValue = packageValue;
				payInfo.appId = appid;
				LogUtil.d("carry_wx", payInfo.toString());
				// The listener is registered before the request is sent, so the payment result
				// reaches mWxPayListener.
				tool.registerWxPayListener(mWxPayListener);
				tool.sendPayRequest(payInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onLitchiError(int action, Object tag) {
			showLoading(false);
			ToastUtil.showMessage(R.string.error_message);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			showLoading(false);
			ToastUtil.showMessage(R.string.error_message);
		}
	};
	
	/**
	 * 请求预支付订单
	 */
	private void requestPreOrderForWx(Order order){
		// The request carries the pay order id and amount from the order received in
		// onOrderChange, not from the copy shown on screen.
		PreOrderForWxRequest request = new PreOrderForWxRequest(mResponsePreOrderForWx, order.getPayOrderId(), 
				order.getAmount(), true);
		request.sendRequst(true);
	}
	
	/**
	 * 微信支付回调
	 */
	private WXTools.IWXPayListener mWxPayListener = new WXTools.IWXPayListener() {
		
		@Override
		public void onPaySuccess() {
			// Only a toast is shown here. Leaving the screen waits for the status change to
			// sStatusToConfirm in onOrderChange.
			ToastUtil.showMessage(R.string.label_wx_pay_over);
		}
		
		@Override
		public void onPayFail(String reason) {
			showLoading(false);
			ToastUtil.showMessage(reason);
		}
	};
	
	private void onPaySuccess(Order order){
		// The status is set locally so the dialog shows the order as paid. The activity goes back
		// to the welcome screen and finishes, and after that mOrderApi shows the pay-success
		// dialog.
		order.setStatus(Order.sStatusToConfirm);
		IntentUtils.backToWelcome(mActivity, "extra_goto_first_order");
        mActivity.finish();
        mOrderApi.showDialog(OrderApi.sDialogPaySuccess, order);
	}

	@Override
	public void onActionFailed(int action, Order order) {
		// The cancel-failure toast only shows for sActionCancel on this order. The spinner is ended
		// for any failure.
		if(action == IOrderListener.sActionCancel && order != null && TextUtils.equals(order.getCarryOrderId(), mOrder.getCarryOrderId())){
			ToastUtil.showMessage(R.string.label_cancel_action_error);
		}
		showLoading(false);
	}

	@Override
	public void onPushOrderList(int type, Order[] carrys) {
		
	}


}
