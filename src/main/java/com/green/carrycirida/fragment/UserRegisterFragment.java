/*
 * Runs sign-in in two network steps. A valid phone number sends PhoneRegisterRequest; its answer
 * is parsed into UserInfo and starts a resend countdown that hides the request button. The entered
 * code then goes out in CheckVerifyCodeRequst with the latest coordinates from LocationProxy, and
 * an answer that parses is saved before the welcome screen opens. The location listener and the
 * countdown both stop in onDestroyView.
 */
package com.green.carrycirida.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.WelcomeActivity;
import com.green.data.LitchiLocInfo;
import com.green.holder.LocationProxy;
import com.green.holder.UserInfo;
import com.green.location.LitchiLocationListener;
import com.green.utils.ToastUtil;
import com.green.volley.request.CheckVerifyCodeRequst;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.PhoneRegisterRequest;

/**
 * Sign-in by phone: the phone number asks for an SMS code, and the code signs the user in. The
 * register answer already carries the user's id and token, which the code check needs.
 */
public class UserRegisterFragment extends BaseFragment implements View.OnClickListener, LitchiLocationListener {
	private static final int sResendSeconds = 60;

	private EditText mEditPhone;
	private EditText mEditVerify;
	private View mBtnObtain;
	private TextView mTextTimer;
	/**
	 * Stays empty until a fix arrives; if the code is checked before then, the empty value is
	 * sent.
	 */
	private String mCoord = "";
	/**
	 * Seconds still to show: set by the register answer and counted down by mTick.
	 */
	private int mSecondsLeft;

	@Override
	public void setTitleInfo(View titleRootView) {
		((TextView) titleRootView.findViewById(R.id.label_title)).setText(R.string.register);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_register, null);
		mEditPhone = (EditText) mRootView.findViewById(R.id.edit_phone_num);
		mEditVerify = (EditText) mRootView.findViewById(R.id.edit_verify);
		mBtnObtain = mRootView.findViewById(R.id.btn_obtain_verifycode);
		mTextTimer = (TextView) mRootView.findViewById(R.id.tv_regist_timer);
		mBtnObtain.setOnClickListener(this);
		mRootView.findViewById(R.id.btn_next_step).setOnClickListener(this);
		mRootView.findViewById(R.id.tv_agreement).setOnClickListener(this);
		// The listener is added before the request because, with a cached fix, requestLocation
		// notifies at once, and a listener added later would miss it.
		LocationProxy.getInstance().addLocationListener(this);
		LocationProxy.getInstance().requestLocation(mActivity, false);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocationProxy.getInstance().removeLocationListener(this);
		// Removes a pending tick so it cannot touch the views of a destroyed layout.
		mHandler.removeCallbacks(mTick);
	}

	@Override
	public void onLocation(LitchiLocInfo locInfo) {
		// Latitude 22.5 and longitude 113.9 give "22.5,113.9".
		mCoord = locInfo.latitude + "," + locInfo.lontitude;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_obtain_verifycode:
			String phone = mEditPhone.getText().toString().trim();
			// Only exactly 11 characters, all digits, pass; a shorter number or a leading + is
			// rejected before any request.
			if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
				ToastUtil.showMessage(R.string.label_input_invail_num);
				return;
			}
			showLoading(true);
			new PhoneRegisterRequest(phone, mRegisterListener).sendRequst(true);
			break;
		case R.id.btn_next_step:
			String code = mEditVerify.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showMessage(R.string.label_input_invail_verifycode);
				return;
			}
			showLoading(true);
			new CheckVerifyCodeRequst(code, mCheckListener, mCoord).sendRequst(true);
			break;
		case R.id.tv_agreement:
			CommonFragmentActivity.startPageIntent(mActivity, sPageIdServiceAgreement);
			break;
		default:
			break;
		}
	}

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Each run shows the value and then decrements, one second apart. From 60 the label
			// shows 60 down to 1, and the run 60 seconds later finds 0 and brings the button back.
			if (mSecondsLeft > 0) {
				mTextTimer.setText(getString(R.string.mespin_timer, mSecondsLeft));
				mSecondsLeft--;
				mHandler.postDelayed(this, 1000);
			} else {
				mTextTimer.setVisibility(View.GONE);
				mBtnObtain.setVisibility(View.VISIBLE);
			}
		}
	};

	private LitchiResponseListener mRegisterListener = new LitchiResponseListener() {
		@Override
		public void onResponse(String response) {
			showLoading(false);
			try {
				// the user is active from here on, so the code check can be sent
				UserInfo.getInstance().parse(response);
			} catch (Exception e) {
				// An answer UserInfo cannot parse ends this step: no countdown starts and the
				// button stays visible.
				ToastUtil.showMessage(R.string.error_message);
				return;
			}
			ToastUtil.showMessage(R.string.label_vercode_arrive);
			mBtnObtain.setVisibility(View.GONE);
			mTextTimer.setVisibility(View.VISIBLE);
			mSecondsLeft = sResendSeconds;
			// The first tick runs at once, so the full count shows without waiting a second.
			mTick.run();
		}

		@Override
		public void onLitchiError(int code, Object response) {
			showLoading(false);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			showLoading(false);
			ToastUtil.showMessage(R.string.error_message);
		}
	};

	private LitchiResponseListener mCheckListener = new LitchiResponseListener() {
		@Override
		public void onResponse(String response) {
			showLoading(false);
			try {
				UserInfo.getInstance().parse(response);
			} catch (Exception e) {
				// A parse failure is read as a wrong code: nothing is saved and the screen stays
				// open.
				ToastUtil.showMessage(R.string.label_invaild_checkcode);
				return;
			}
			// Saving comes only after a successful parse, so only an answer that parsed is kept.
			UserInfo.getInstance().saveUserInfo(response);
			startActivity(new Intent(mActivity, WelcomeActivity.class));
			mActivity.finish();
		}

		@Override
		public void onLitchiError(int code, Object response) {
			showLoading(false);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			showLoading(false);
			ToastUtil.showMessage(R.string.error_message);
		}
	};
}
