/*
 * Collects a nickname and password on the create-account screen and, once three checks pass, opens
 * the welcome activity and closes this one. The checks run in order, and the first one that fails
 * shows a toast and stops.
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

import com.green.carrycirida.R;
import com.green.carrycirida.WelcomeActivity;
import com.green.holder.UserInfo;
import com.green.utils.ToastUtil;

public class UserProfileFragment extends BaseFragment {
	private View mBtnRegister;
	private EditText mEditNickName;
	private EditText mEditPsw;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_profile,null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBtnRegister = view.findViewById(R.id.btn_register);
		mEditNickName = (EditText) view.findViewById(R.id.et_nickname);
		mEditPsw = (EditText) view.findViewById(R.id.et_psw);
		// The register button is wired here, after the view exists, on the view passed to this
		// method.
		mBtnRegister.setOnClickListener(mRegisterListener);
	}

	private View.OnClickListener mRegisterListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfo userInfo = UserInfo.getInstance();
			// Without an access token the screen can't continue, so it shows a toast and finishes
			// before the fields are looked at.
			if (TextUtils.isEmpty(userInfo.accessToken)) {
				ToastUtil.showMessage(R.string.label_access_invaild);
				mActivity.finish();
				return;
			}
			// Both fields are read as typed with no trimming, so a value made only of spaces
			// passes the empty checks.
			String nickName = mEditNickName.getText().toString();
			String psw = mEditPsw.getText().toString();
			if (TextUtils.isEmpty(nickName)) {
				ToastUtil.showMessage(R.string.label_nickname_invaild);
				mEditNickName.setText("");
				return;
			}

			if (TextUtils.isEmpty(psw)) {
				ToastUtil.showMessage(R.string.label_psw_invaild);
				mEditPsw.setText("");
				return;
			}

			// Reached only when the token, the nickname and the password are all non-empty.
			Intent intent = new Intent(mActivity, WelcomeActivity.class);
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	};


	@Override
	public void setTitleInfo(View rootView) {
		((TextView) rootView.findViewById(R.id.label_title)).setText(R.string.create_account);
	}

}
