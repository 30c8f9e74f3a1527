/*
 * Builds a dialog for a caught order: it reads the Order stored under key_feed_order in the
 * fragment arguments, shows the other user's info through UserUiController with a talk action, and
 * on a button tap finishes the host activity and opens the order detail or pay page with the same
 * arguments.
 */
package com.green.carrycirida.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseDialogFragment;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.data.Order;
import com.green.holder.UserUiController;

public class OrderCatchedFragment extends BaseDialogFragment implements View.OnClickListener {
	
	private UserUiController mUserUiController;
	private View mBtnViewMore;

	@Override
	public View getDialogView() {
		View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_dialog_order_catched, null);
		mBtnViewMore = v.findViewById(R.id.btn_view_detail);
		initView();
		initUserData(v);
		return v;
	}
	
	private void initUserData(View v) {
		// The arguments must hold an Order under this key, or getRuid fails on null.
		Order order = (Order) getArguments().getSerializable("key_feed_order");
		mUserUiController = new UserUiController(v, order.getRuid(), 
				new UserUiController.TalkUnit(mActivity, order.getRuid()));
		mUserUiController.init();
	}

	private void initView() {
		mBtnViewMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (mActivity != null) {
			mActivity.finish();
		}
		// The same bundle, still holding the order, is passed on so the next page receives it.
		Bundle bundle = getArguments();
		switch (id) {
		case R.id.btn_view_detail:
			CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, bundle);
			break;
			
		case R.id.btn_pay:
			this.dismiss();
			CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdPay, bundle);
			break;
			
		default:
			break;
		}
	}
	
}
