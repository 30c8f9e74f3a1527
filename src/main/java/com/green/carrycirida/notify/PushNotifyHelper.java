/*
 * Turns an order status change into a system notification that opens the matching order page.
 * showNotification builds the click Intent, with the order under key_feed_order, pointing to the
 * comment page for completed orders and the detail page otherwise, and hands it to
 * setNotification. That method picks the text by status and posts under the fixed
 * NOTIFY_ID_ORDER_CHANGE id. The helper keeps the application context and gets the
 * NotificationManager on first use; after release, setNotification returns early.
 */
package com.green.carrycirida.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.data.Order;

public class PushNotifyHelper {

	public interface IPictrueLoadListener {
		void onPicLoaded(BitmapDrawable bd, BitmapDrawable vipView);
	}

	/**
	 * A single id for all orders, so each new notification replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFY_ID_ORDER_CHANGE = 10002;
	public Context mContext;
	private NotificationManager notificationManager;

	private NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public void cancelNotification(int id) {
		getNotificationManager().cancel(id);
	}

	public void showNotification(Order order) {
		Intent targetIntent = obtainNotificationClick(order);
		setNotification(order, targetIntent);
	}

	public void release() {
		mContext = null;
		notificationManager = null;
	}

	public Intent obtainNotificationClick(Order order) {
		Bundle args = new Bundle();
		args.putSerializable("key_feed_order", order);
		int pageId = BaseFragment.sPageIdOrderDetail;
		if (order.getStatus() == Order.sStatusCompleted) {
			pageId = BaseFragment.sPageIdOrderComment;
		}
		Intent resultIntent = CommonFragmentActivity.getPageIntent(mContext, pageId, args);
		return resultIntent;
	}

	public PushNotifyHelper(Context c) {
		// Holding the application context keeps the helper from retaining an activity.
		this.mContext = c.getApplicationContext();
	}

	private String getNotifyContentText(Order order) {
		// -1 marks statuses with no message, and such orders produce no notification.
		int strId = -1;
		int strIdCanceled = R.string.label_push_order_canceled;
		int strIdMoneyArrive = R.string.label_push_order_money_arrive;
		int strIdMove = R.string.label_push_order_move;
		int strIdReceived = R.string.label_push_order_received;
		int state = order.getStatus();
		if (state == Order.sStatusCanceled) {
			strId = strIdCanceled;
		}else if(state == Order.sStatusCompleted){
			strId = strIdMoneyArrive;
		}else if(state == Order.sStatusToConfirm){
			strId = strIdMove;
		}else if(state == Order.sStatusPreOrderToPay){
			strId = strIdReceived;
		}
		return strId == -1 ? "" : mContext.getString(strId);
	}

	public void setNotification(Order order, Intent intent) {
		if (mContext == null || order == null) {
			return;
		}

		String title = mContext.getString(R.string.label_push_new_message);
		String content = getNotifyContentText(order);
		// Orders whose status is not one of the four mapped ones stop here without a notification.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_logo_push;
		notification.when = System.currentTimeMillis();
		notification.tickerText = title;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Integer.MAX_VALUE;
			notification.flags |= Notification.FLAG_HIGH_PRIORITY;
		}
		// order.getType() is the request code; with FLAG_UPDATE_CURRENT, orders of the same type
		// share one PendingIntent whose extras are replaced by the newest order.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, order.getType(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, title, content, pendingIntent);
		getNotificationManager().notify(NOTIFY_ID_ORDER_CHANGE, notification);
	}

}
