/*
 * Drives a menu screen that shows the signed-in user's profile and balance, sends taps on its rows
 * to other pages, and opens the RongIM conversation list with a new-message flag. onCreate
 * registers the fragment as a listener on the shared UserMessagesDataHelper, which onDestroy
 * removes, and starts a chat connection with no follow-up action. onCreateView inflates and wires
 * the rows, and onResume re-reads the user and requests the balance again on every resume. The
 * flag view is kept in step by initView and by the onNewsArrived and onNewsRemoved callbacks, and
 * the last fetched balance goes into the static sLitchiBalance.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.chat.RcToken;
import com.green.holder.UserInfo;
import com.green.holder.UserMessagesDataHelper;
import com.green.holder.UserUiController;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.BalanceRequest;
import com.green.volley.request.LitchiResponseListener;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeMenuFragment extends BaseFragment implements UserMessagesDataHelper.NewListener {
	
	UserMessagesDataHelper mUserMessagesDataHelper;
	UserUiController mUserUiController;
	private View mRootView;
	private TextView mTextBalance;
	private ImageView mViewNewsFlag;
	private UserInfo mUser;
	/**
	 * Stays -1 until a balance response is parsed, then holds the amount from the latest
	 * successful response; being static, it is shared by all instances.
	 */
	public static int sLitchiBalance = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserMessagesDataHelper = UserMessagesDataHelper.getInstance();
		mUserMessagesDataHelper.addListener(this);
		// Passing null means connect with no follow-up, and connect then also skips the failure
		// toast, so this background connect never shows one.
		initRcToken(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_welcome_menu, null);
		initView();
		// swallow clicks on the menu background
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return mRootView;
	}
	
	private void initData() {
		mUser = UserInfo.getInstance();
		// Inactive users get neither profile views nor a balance request.
		if (mUser.isUserActive()) {
			// The controller is built and refreshed once per fragment instance; later resumes only
			// fetch the balance again.
			if (mUserUiController == null) {
				mUserUiController = new UserUiController(mRootView, mUser.getUserId(), null);
			    mUserUiController.init();
			    mUserUiController.refreshSelf();
			}
			initBalance();
			if (!balanceRequested) {
				balanceRequested = true;
			}
		}
	}
	boolean balanceRequested;
	private void initBalance() {
		BalanceRequest brq = new BalanceRequest(new LitchiResponseListener() {
			@Override
			public void onResponse(String jsonStr) {
				try {
					// Expects a body like {"userAccount":{"amount":120}}, which shows 120; a
					// missing amount gives 0 through optInt, while a missing userAccount object
					// throws and leaves the text unchanged.
					JSONObject js = new JSONObject(jsonStr);
					js = js.getJSONObject("userAccount");
					sLitchiBalance = js.optInt("amount");
                    // mTextBalance is assigned in initView, which onCreateView runs before any
                    // onResume can start this request.
                    mTextBalance.setText(mActivity.getString(R.string.money, sLitchiBalance));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {				
			}
			@Override
			public void onLitchiError(int code, Object response) {				
			}
		});
		brq.sendRequst(false);
	}

	@Override
    public void onResume() {
    	super.onResume();
    	initData();
    }

	/**
	 * Needs mRootView already inflated and mUserMessagesDataHelper already set in onCreate, since
	 * the initial flag state is read from it.
	 */
	private void initView() {
		View settView =  mRootView.findViewById(R.id.layout_setting);
		mTextBalance = (TextView) mRootView.findViewById(R.id.tv_balance);
		settView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdSetting);			
			}
		});
		View orderHistoryView = mRootView.findViewById(R.id.layout_order_history);
		orderHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderHistory);
			}
		});
		View couponView = mRootView.findViewById(R.id.layout_coupon);
		couponView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdCouponList);
			}
		});
		
		View balanceView = mRootView.findViewById(R.id.layout_balance);
		balanceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdBalance);
			}
		});
		
		View myMessageView = mRootView.findViewById(R.id.layout_chat);
		myMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The conversation list opens only once the chat connection succeeds; on failure
				// the user sees a toast because this Runnable is non-null.
				Runnable gotoPage = new Runnable() {
					@Override
					public void run() {
						RongIM.getInstance().startConversationList(mActivity);
						mUserMessagesDataHelper.setNoNewsFlag();
						mViewNewsFlag.setVisibility(View.GONE);
					}
				};
				initRcToken(gotoPage);
			}
		});
		mViewNewsFlag = (ImageView) mRootView.findViewById(R.id.iv_flag_news);
		if (mUserMessagesDataHelper.isNew()) {
			mViewNewsFlag.setVisibility(View.VISIBLE);
		} else {
			mViewNewsFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches a token only when none is cached, then connects in both cases; while
	 * RongIM.getInstance() returns null nothing happens and gotoPage never runs.
	 */
	private void initRcToken(final Runnable gotoPage) {
		if (RongIM.getInstance() != null) {
			final String userId = UserInfo.getInstance().userId;
			final RcToken rcToken = RcToken.getInstance();

			// 如果本地没有缓存
			if (TextUtils.isEmpty(rcToken.getToken())) {
				rcToken.initToken(userId, new RcToken.RcTokenListener() {
					@Override
					public void onGetToken() {
						connect(rcToken, gotoPage);
					}
				});
			} else {
				connect(rcToken, gotoPage);
			}
		}
	}
	
	/**
	 * The first Runnable is the success action handed straight to RcToken; the second is the
	 * failure action, which toasts only when a success action was given, that is, for connects the
	 * user started.
	 */
	private void connect(RcToken rcToken, final Runnable doWhenConnectedSuccessed) {
		rcToken.connect(doWhenConnectedSuccessed, new Runnable() {
			@Override
			public void run() {
				if (doWhenConnectedSuccessed != null) {
					ToastUtil.showMessage(R.string.connect_fail);
				}
			}
		});
	}

	@Override
	public void setTitleInfo(View titleRootView) {
	}

	@Override
	public void onNewsArrived(String uid) {
		// Before onCreateView there is no flag yet; initView sets it from isNew().
		if (mViewNewsFlag == null) return;
		mViewNewsFlag.setVisibility(View.VISIBLE);
		mViewNewsFlag.invalidate();
	}

	@Override
	public void onNewsRemoved(String uid) {
		// Hides the flag only when no new messages remain, so removing one of several keeps it
		// visible.
		if (!mUserMessagesDataHelper.isNew() && mViewNewsFlag != null) {
			mViewNewsFlag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in onCreate so the shared helper stops calling back into this
		// destroyed fragment.
		mUserMessagesDataHelper.removeListener(this);
	}
	
}
