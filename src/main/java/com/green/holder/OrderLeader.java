/*
 * Opens the page that fits an order for the current user. Receivers always get the order detail
 * page, while the sender is routed by the order's status. The order travels to the page in a
 * Bundle under "key_feed_order".
 */
package com.green.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.data.Order;

public class OrderLeader {
	

	private Order mOrder;
	
	public OrderLeader(Order o){
		this.mOrder = o;
	}
	
	public void sendOrder(Activity mActivity){
		// The current user is the sender when their id equals the order's suid; receivers always
		// get the order detail page.
		boolean isSend = TextUtils.equals(UserInfo.getInstance().getUserId(), mOrder.getSuid());
		int status = mOrder.getStatus();
		
		Bundle bundle = new Bundle();
		// The same bundle goes to every target page, so each one must read the order from this
		// key.
		bundle.putSerializable("key_feed_order", mOrder);
		if(!isSend) {
			CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, bundle);
		} else {
			/* 页面流程处理 */
			switch (status) {
			case Order.sStatusPreOrderToBeReceived:
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, bundle);
				break;
			case Order.sStatusPreOrderToPay:
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdPay, bundle);
				// Finishes the calling activity after starting the pay page, so pressing back from
				// that page does not return to it; the sStatusToConfirm case does the same.
				mActivity.finish();
				break;
			case Order.sStatusToConfirm:
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdPayNight, bundle);
				mActivity.finish();
				break;
			case Order.sStatusCanceled:
			case Order.sStatusCanceledPayback:
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, bundle);
				break;
			case Order.sStatusCompleted:
				CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderComplete, bundle);
				break;
			// For the sender, any other status opens no page at all.
			default:
				break;
			}
		}
	}
	
	
}
