/*
 * Persists a small record (id and status) of each active order through SharedPreferencesWrapper,
 * under one key for orders sent and another for orders received. All writes go through a
 * single-thread executor, so appends and removals run off the caller's thread in the order they
 * were submitted.
 */
package com.green.carrycirida.api;

import android.content.Context;
import android.text.TextUtils;

import com.green.data.Order;
import com.green.utils.SharedPreferencesWrapper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCoreLog {

	public ExecutorService mExecutorService = null;
	public static final String sKeyLogSend = "order_log_sender";
	public static final String sKeyLogReceiver = "order_log_receiver";
	
	public OrderCoreLog() {
		mExecutorService = Executors.newSingleThreadExecutor();
	}
	
	public void appendOrder(final Context context ,final boolean isSend,final Order order){
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Pre-created orders and orders without a server id are not persisted, since
				// removal later matches on the id.
				if(order.getStatus() == Order.sStatusPreOrderCreated || TextUtils.isEmpty(order.getCarryOrderId()))
					return;
				JSONObject json = new JSONObject();
				try {
					json.put("carryOrderId", order.getCarryOrderId());
					json.put("status", order.getStatus());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferencesWrapper
						.addStringSet(context, isSend ? sKeyLogSend
								: sKeyLogReceiver, json.toString());
			}
		});
	}
	
	public void removeOrder(final Context context,final boolean isSend,final String orderId){
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				List<String> list = SharedPreferencesWrapper.getStringSet(context,isSend ? sKeyLogSend : sKeyLogReceiver);
				if (list.isEmpty())
					return;
				// Walks backwards so removing an element does not shift the indices still to be
				// visited; every entry whose text contains orderId is dropped.
				for (int i = list.size() - 1; i >= 0; i--) {
					String json = list.get(i);
					if (json.contains(orderId)) {
						list.remove(i);
					}
				}
				// An emptied list clears the key instead of saving an empty set.
				if (list.size() == 0){
					SharedPreferencesWrapper.clear(context,isSend ? sKeyLogSend : sKeyLogReceiver);
				}else {
					SharedPreferencesWrapper.putStringSet(context, isSend ? sKeyLogSend
							: sKeyLogReceiver, list);
				}
			}
		});
	}
}
