/*
 * Lets the user enter the real price of an order, compares it with the deposit, and drives
 * confirmation, payment and cancellation. onAttach loads mOrder from the arguments, onCreateView
 * binds the views and a price watcher, and the watcher keeps appendShowMoney as price minus
 * deposit. The pay button switches to a confirm panel, the confirm button sends the price through
 * mOrderApi, and onOrderChange then either completes the order or requests a WX pre-order whose
 * response starts the WX pay request. Completion opens the comment page and finishes the activity,
 * while cancellation goes through CancelLeader and onActivityResult.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.wxapi.WXTools;
import com.green.data.Order;
import com.green.holder.CancelLeader;
import com.green.holder.UserUiController;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.PreOrderForWxRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PayNightFragment extends BaseOrderFragment implements View.OnClickListener {
	/**
	 * Read from the fragment arguments in onAttach, which runs before onCreateView; initData
	 * closes the activity when it is null.
	 */
	private Order mOrder = null;

	private EditText mEtRealPrice;
	private TextView mLabelDeposit;
	private TextView mTextExtraMoney;
	private TextView mLabelExtraMoney;
	private TextView mTextShowMoney;
	private TextView mTextBackTip;
	private View mLayoutAmountExtra;
	private View mBtnConfirmOrder;

	private TextView mTextCancel;

	private ViewGroup mLayoutInput;
	private ViewGroup mLayoutShow;

	private UserUiController mUserUiController;
	private CancelLeader mCancelLeader;
	
	/**
	 * Real price minus deposit, set by the price watcher and read by onClick and onOrderChange:
	 * positive means more is owed, negative means a refund. It keeps its last value when the field
	 * is emptied or holds text that does not parse.
	 */
	private float appendShowMoney;

	public PayNightFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_pay_night, null);
		findViews();

		initListener();
		initData();
		return mRootView;
	}

	private void initData() {
		if (mOrder == null) {
			mActivity.finish();
			return;
		}
		mLabelDeposit.setText(String.valueOf(mOrder.getFrontMoney()));
		// Hidden until the watcher sees a price different from the deposit; onOrderChange reads
		// this visibility to decide whether a payment is needed.
		mLayoutAmountExtra.setVisibility(View.INVISIBLE);

		mUserUiController = new UserUiController(mRootView, mOrder.getRuid(),
				null);
		mUserUiController.init();

		// Both callbacks act on mOrder: cancelOrder shows the loading view, which onActionFailed
		// hides again on failure, and giveTalk opens the cancel page for a result that
		// onActivityResult handles.
		mCancelLeader = new CancelLeader(mActivity, mUserUiController, mOrder,
				new CancelLeader.IActionListener() {

					@Override
					public void cancelOrder() {
						showLoading(true);
						mOrderApi.cancelOrder(mOrder);
					}

					@Override
					public void giveTalk() {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_feed_order", mOrder);
                        // 点评和评分
                        CommonFragmentActivity.startPageIntentForResult(
                        		PayNightFragment.this, BaseFragment.sPageIdCancelOrder,
                        		bundle, OrderDetailFragment.REQ_CANCEL);

					}
				});
	}

	private void initListener() {
		mEtRealPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = mEtRealPrice.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					// Text that is not a number yet, such as a lone ".", is treated as empty.
					final float realPrice;
					try {
						realPrice = Float.parseFloat(text);
					} catch (NumberFormatException e) {
						return;
					}
					// Example: deposit 50 and price 80 give appendShowMoney 30 and an orange
					// not-enough row showing 30; price 30 gives -20, a green over row showing 20
					// and later a refund tip.
					final float frontMoney = mOrder.getFrontMoney();
					// Reset first so that a price equal to the deposit leaves 0 rather than the
					// previous difference.
					appendShowMoney = 0;
					if (realPrice == frontMoney) {
						mLayoutAmountExtra.setVisibility(View.INVISIBLE);
					} else {
						mLayoutAmountExtra.setVisibility(View.VISIBLE);
						appendShowMoney = realPrice - frontMoney;
						float remainPrice = Math.abs(realPrice - frontMoney);
						mTextExtraMoney.setText(String.valueOf(remainPrice));
						if (realPrice > frontMoney) {
							mLabelExtraMoney
									.setText(mActivity.getString(
											R.string.label_deposit_not_enough,
											remainPrice));
							mLabelExtraMoney
									.setTextColor(mActivity
											.getResources()
											.getColor(
													R.color.orange_litchi));
							mTextExtraMoney
									.setTextColor(mActivity
											.getResources()
											.getColor(
													R.color.orange_litchi));
						} else {
							mLabelExtraMoney.setText(mActivity.getString(
									R.string.label_deposit_over, remainPrice));
							mLabelExtraMoney.setTextColor(Color.argb(0xff,
									50, 158, 28));
							mTextExtraMoney.setTextColor(Color.argb(0xff, 50,
									158, 28));
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void findViews() {
		mEtRealPrice = (EditText) mRootView.findViewById(R.id.text_realprice);
		mLabelDeposit = (TextView) mRootView.findViewById(R.id.text_deposit);
		mTextExtraMoney = (TextView) mRootView
				.findViewById(R.id.amount_extra);
		mLabelExtraMoney = (TextView) mRootView
				.findViewById(R.id.label_deposit_not_enough);
		mLayoutAmountExtra = mRootView
				.findViewById(R.id.layout_amount_extra);

		mBtnConfirmOrder = mRootView.findViewById(R.id.btn_pay);
		// One click handler serves the pay, confirm, edit and title-bar cancel buttons, told apart
		// by view id.
		mBtnConfirmOrder.setOnClickListener(this);
		
		mLayoutInput = (ViewGroup) mRootView.findViewById(R.id.layout_scroll);
		mLayoutShow = (ViewGroup) mRootView
				.findViewById(R.id.layout_confirm_show);
		mRootView.findViewById(R.id.btn_pay_confirm).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_edit_append).setOnClickListener(this);
		
		mTextShowMoney = (TextView) mRootView.findViewById(R.id.tv_pay_needpay);
		mTextBackTip = (TextView) mRootView.findViewById(R.id.label_back_money_tip);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mOrder = getOrderFromArgsBundle();
	}

	private final int EXTRA_COMMENT = 1;
	/**
	 * Guards startCommentFragment so the comment page opens once, even if both completion paths in
	 * onOrderChange fire.
	 */
	private int sPageType = 0;

	@Override
	public void onOrderCreate(Order newOrder) {
		
	}

	/**
	 * 打开点评页面并关闭当前页面
	 */
	private void startCommentFragment() {
		// Hides the loading shown by the confirm or pay steps; textTitle must already have been
		// set by setTitleInfo.
		showLoading(false);
		if (sPageType != EXTRA_COMMENT) {
			sPageType = EXTRA_COMMENT;
			textTitle.setText(R.string.comment);

			Bundle bundle = new Bundle();
			bundle.putSerializable("key_feed_order", mOrder);

			// The order goes in the bundle under the same key giveTalk uses, and the activity is
			// finished so the flow does not come back here.
			CommonFragmentActivity.startPageIntent(mActivity,
					BaseFragment.sPageIdOrderComment, bundle);
			mActivity.finish();
		}
	}

	@Override
	public void onOrderChange(int lastState, int curState, Order order) {
		LogUtil.d("carry_order",
				String.format("last state is %d curstate is %d", lastState,
						curState));
		// Only events for an order sent by this user whose carry order id matches mOrder are
		// handled; all others are ignored.
		if (order != null && order.isSendBySelf()) {
			if (TextUtils.equals(mOrder.getCarryOrderId(),
					order.getCarryOrderId())) {
				//对方接单后
				if (!TextUtils.isEmpty(order.getPayOrderId())
						&& (curState == Order.sStatusToConfirm || curState == Order.sStatusToConfirmPay)) {
					// A hidden difference row means price equals deposit, and a price below the
					// deposit is refunded; nothing more is owed either way, so the order goes
					// straight to state 7 and the comment page.
					if (mLayoutAmountExtra.getVisibility() != View.VISIBLE || appendShowMoney < 0) {
						order.setStatus(Order.sStatusCompleted);
						startCommentFragment();
					} else {
						// More is owed, so a WX pre-order is requested for the pay order id and
						// order.getAmount(), and mResponsePreOrderForWx continues the payment; the
						// loading shown on confirm stays on meanwhile.
						PreOrderForWxRequest request = new PreOrderForWxRequest(
								mResponsePreOrderForWx,
								order.getPayOrderId(),
								 order.getAmount(), true);
						request.sendRequst(true);
					}

				} else if (curState == Order.sStatusCompleted) {
					// 支付完成后转至点评界面
					mOrder.setStatus(Order.sStatusCompleted);
					startCommentFragment();
				}
			}
		}
	}

	@Override
	public void onActionFailed(int action, Order order) {
		// A failed order action only hides the loading; the panels and the entered price stay as
		// they were.
		showLoading(false);
	}

	TextView textTitle;

	@Override
	public void setTitleInfo(View barRoot) {
		textTitle = (TextView) barRoot.findViewById(R.id.label_title);
		textTitle.setText(R.string.app_name);

		mTextCancel = (TextView) barRoot.findViewById(R.id.btn_cancel);
		mTextCancel.setOnClickListener(this);
		// The cancel button is shown here and routed to onClick, which picks the dialog from the
		// order status.
		mTextCancel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_pay) {
			String etText = mEtRealPrice.getText().toString();
			if (TextUtils.isEmpty(etText)) {
				ToastUtil.showMessage(R.string.label_please_realprice);
			} else if(!WXTools.getInstance().getIWXAPI().isWXAppInstalled()){
					ToastUtil.showMessage(R.string.label_wx_not_install);
			}else {
				// Passing both checks swaps to the confirm panel, which shows appendShowMoney as
				// it is, e.g. -20 for a refund of 20, with the refund tip visible.
				mLayoutInput.setVisibility(View.GONE);
				mLayoutShow.setVisibility(View.VISIBLE);
				mTextShowMoney.setText(String.valueOf(appendShowMoney));
				if(appendShowMoney<0){
					mTextBackTip.setVisibility(View.VISIBLE);	
					}else{
					mTextBackTip.setVisibility(View.GONE);
				}
			}
		}else if(id==R.id.btn_edit_append){
			// Returns to the input panel; the entered price and appendShowMoney are kept.
			mLayoutInput.setVisibility(View.VISIBLE);
			mLayoutShow.setVisibility(View.GONE);
			mTextShowMoney.setText("");
			
		} else if (R.id.btn_pay_confirm==id) {
			// Same checks as the pay button; only here is the price stored on the order and sent
			// for confirmation, after which onOrderChange takes over.
			String etText = mEtRealPrice.getText().toString();
			if (TextUtils.isEmpty(etText)) {
				ToastUtil.showMessage(R.string.label_please_realprice);
			}else if(!WXTools.getInstance().getIWXAPI().isWXAppInstalled()){
				ToastUtil.showMessage(R.string.label_wx_not_install);
			}else {
				// Parsed as a float, as in the watcher, so a price may have decimals.
				float realPrice;
				try {
					realPrice = Float.parseFloat(etText);
				} catch (NumberFormatException e) {
					ToastUtil.showMessage(R.string.label_please_realprice);
					return;
				}
				mOrder.setRealPrice(realPrice);
				// Loading stays visible until onOrderChange completes the order, a payment step
				// fails, or onActionFailed hides it.
				mOrderApi.requestForConfirm(mOrder);
				showLoading(true);
			}
		} else if (id == R.id.btn_cancel) {
			// Before the order is received the missed dialog is shown; in any other status the
			// talk-cancel dialog is shown.
			int status = mOrder.getStatus();
			if (status == Order.sStatusPreOrderToBeReceived) {
				mCancelLeader.showDialog(CancelLeader.sDialogMissed);
			} else {
				mCancelLeader.showDialog(CancelLeader.sDialogTalkCancel);
			}
		}
	}

	private LitchiResponseListener mResponsePreOrderForWx = new LitchiResponseListener() {
		
		@Override
		public void onResponse(String response) {
			// Both an empty body and "{}" are treated as errors and hide the loading.
			if(TextUtils.isEmpty(response)||TextUtils.equals("{}", response)){
				showLoading(false);
				ToastUtil.showMessage(R.string.error_message);
			}else{
				try {
					JSONObject paramsObject=new JSONObject(response);
					// Without "wxpayorder" there is nothing to pay with, as for an empty body.
					JSONObject wxpayorderObject = paramsObject.optJSONObject("wxpayorder");
					if (wxpayorderObject == null) {
						showLoading(false);
						ToastUtil.showMessage(R.string.error_message);
						return;
					}
					// optString yields an empty string for absent keys, so a missing field reaches
					// the pay request as empty text rather than failing here.
					String sign =wxpayorderObject.optString("sign");
					String timestamp=wxpayorderObject.optString("timestamp");
					String noncestr=wxpayorderObject.optString("noncestr");
					String partnerid=wxpayorderObject.optString("partnerid");
					String prepayid=wxpayorderObject.optString("prepayid");
					String packageValue =wxpayorderObject.optString("package");
					String appid=wxpayorderObject.optString("appid");
					
					WXTools mWXtools=WXTools.getInstance();
					WXTools.WxPayInfo wxPayInfo=mWXtools.createWxPayInfo();
					wxPayInfo.sign=sign;
					wxPayInfo.timeStamp=timestamp;
					wxPayInfo.nonceStr=noncestr;
					wxPayInfo.partnerId=partnerid;
					wxPayInfo.prepayId=prepayid;
					wxPayInfo.packageValue=packageValue;
					wxPayInfo.appId=appid;
					
					
					LogUtil.d("carry_wx",wxPayInfo.toString());
					// The pay listener is registered before sending, so the result of this request
					// reaches mWxPayListener.
					mWXtools.registerWxPayListener(mWxPayListener);
					mWXtools.sendPayRequest(wxPayInfo);
				} catch (JSONException e) {
					// A body that is not JSON ends like the other error paths, with the loading
					// hidden and a generic error toast.
					e.printStackTrace();
					showLoading(false);
					ToastUtil.showMessage(R.string.error_message);
				}

			}
		}

		@Override
		public void onLitchiError(int errorCode, Object tag) {
			showLoading(false);
			ToastUtil.showMessage(R.string.error_message);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			showLoading(false);
			ToastUtil.showMessage(R.string.error_message);
		}
	};

	
	//wx Pay
	private WXTools.IWXPayListener mWxPayListener= new WXTools.IWXPayListener() {
		
		@Override
		public void onPaySuccess() {
			// Success only shows a message; the loading stays until onOrderChange reports the
			// completed state and startCommentFragment hides it.
			ToastUtil.showMessage(R.string.label_wx_pay_over);
		}
		
		@Override
		public void onPayFail(String errCode) {
			showLoading(false);
			// The error code string itself is shown as the message.
			ToastUtil.showMessage(errCode);
		}
	};
	
	@Override
	public void onPushOrderList(int type, Order[] orders) {
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OrderDetailFragment.REQ_CANCEL
				&& resultCode == Activity.RESULT_OK) {
			// The status before the change is passed on so listeners see the move to
			// canceled-payback, and then the activity closes.
			final int statusBefore = mOrder.getStatus();
			mOrder.setStatus(Order.sStatusCanceledPayback);
			if (requestCode == OrderDetailFragment.REQ_CANCEL) {
				mOrderApi.notifyUiThread(statusBefore, mOrder.getStatus(),
						mOrder);
			}
            mActivity.finish();
		}
	}
}
