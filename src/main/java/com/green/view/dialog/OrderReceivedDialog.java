/*
 * Shows a system-alert dialog for a received order, using fragment_dialog_order_catched with the
 * order's user details filled in by UserUiController. init() must run before show(); until then
 * show and dismiss do nothing because the dialog is null. Tapping the detail button opens the
 * order detail page with the order in a bundle, and then the dialog is dismissed.
 */
package com.green.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.data.Order;
import com.green.holder.UserUiController;

public class OrderReceivedDialog implements View.OnClickListener {
	private Context mContext;
	
	private LitchiDialog mLitchiDialog;
	
	private View mBtnViewMore;
	
	private UserUiController mUserUiController;
	
	private Order mOrder;
	
	private LitchiDialog.Builder builder;
	
	public OrderReceivedDialog(Context context, Order o) {
		mContext = context;
		mOrder = o;
		builder = new LitchiDialog.Builder(context);
	}
	
	/**
	 * Each call inflates a new view and replaces the dialog.
	 */
	public void init() {
		builder.setContentView(getDialogView());
		mLitchiDialog = builder.setSystemAlert(true).create();
	}
	

	public void show() {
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
				
		mBtnViewMore = v.findViewById(R.id.btn_view_detail);
		// initView needs mBtnViewMore, so the button must be looked up first.
		initView();
		initUserData(v);
		return v;
	}
	
	private void initUserData(View v) {
		mUserUiController = new UserUiController(v, mOrder.getRuid(), null);
		mUserUiController.init();
	}
	
	private void initView() {
		mBtnViewMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Bundle bundle = new Bundle();
		// putSerializable requires Order to be Serializable; the detail page reads it under
		// "key_feed_order".
		bundle.putSerializable("key_feed_order", mOrder);
		switch (id) {
			case R.id.btn_view_detail:
				Intent intent = CommonFragmentActivity.getPageIntent(mContext, BaseFragment.sPageIdOrderDetail, bundle);
				// NEW_TASK is needed because mContext may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			default:
				break;
		}
		
		// Dismisses after any click, including ids that match no case.
		dismiss();
	}

}
