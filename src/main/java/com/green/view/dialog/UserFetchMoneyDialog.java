/*
 * Wraps a system-alert LitchiDialog that reuses the fragment_dialog_order_catched layout. The
 * dialog is built on the first show() and reused afterwards. A tap on the detail button only
 * closes it.
 */
package com.green.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.green.carrycirida.R;

public class UserFetchMoneyDialog implements View.OnClickListener {
	private Context mContext;
	
	private LitchiDialog mLitchiDialog;
	
	private LitchiDialog.Builder builder;
	
	public UserFetchMoneyDialog(Context context) {
		mContext = context;
		builder = new LitchiDialog.Builder(context);
	}
	
	public void show() {
		// Built lazily, so later calls show the same dialog and view.
		if (mLitchiDialog == null) {
			builder.setContentView(getDialogView());
			mLitchiDialog = builder.setSystemAlert(true).create();
		}
		
		if (mLitchiDialog != null) {
			mLitchiDialog.show();
		}
	}
	
	public void dismiss() {
		if (mLitchiDialog != null) {
			mLitchiDialog.dismiss();
		}
	}
	
	public View getDialogView() {
		View v = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.fragment_dialog_order_catched, null);
		v.findViewById(R.id.btn_view_detail).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The switch has no cases, so every click just dismisses.
		switch (id) {
			default:
				break;
		}
		
		dismiss();
	}

}
