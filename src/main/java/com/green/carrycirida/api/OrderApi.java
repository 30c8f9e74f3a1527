/*
 * Coordinates the client side of carry orders: each public action sends a server request, and its
 * response callback updates the shared Order object, the in-memory OrderPool, the persisted
 * OrderCoreLog and the SceneMonitor. Registered IOrderListener callbacks then hear about the state
 * change or failure, posted to the main looper. A successful create, pay or receive stores the
 * order in the pool and log before (or right after) notifying, and calls mSceneMonitor.start(); a
 * cancel drops it from both. The class also builds the system-alert dialogs and toasts shown for
 * these events, using the application context rather than an activity.
 */
package com.green.carrycirida.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.green.view.dialog.LitchiDialog;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderCancelRequest;
import com.green.volley.request.OrderConfirm;
import com.green.volley.request.OrderInitRequest;
import com.green.volley.request.OrderList;
import com.green.volley.request.OrderPayRequest;
import com.green.volley.request.OrderReceiveRequest;
import com.green.volley.request.UserInfoRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi extends Binder{

	/**
	 * Lazily created by getInstance; the OrderApi.class monitor guards both this field and the
	 * listener list.
	 */
	private static OrderApi mOrderProxy;
	Context mContext = CarryLitchiApplication.getInstance();
	
	/**
	 * Only read and changed while holding the OrderApi.class lock in addListener, removeListener,
	 * notifyUiThread and notifyActionFail; newest listeners sit at the front.
	 */
	public List<IOrderListener> callbacks = new ArrayList<IOrderListener>();
	OrderPool mOrderPool;
	OrderCoreLog mOrderCoreLog;
	private Handler mHandler;
	SceneMonitor mSceneMonitor;
	
	/**
	 * Action codes passed to showDialog and showComplexDialog to pick which dialog to build.
	 */
	public static final int sDialogReceiveSuccess = 1;
	public static final int sDialogMoneyArrived = 2;
	public static final int sDialogOrderCatched = 3;
	public static final int sDialogPaySuccess = 4;
	public static final int sDialogCancelForRec = 5;
	public static final int sDialogCancelForSend = 6;
	public static final int sDialogComplaintsSuccess = 7;

	
	private OrderApi(){
		mOrderPool = OrderPool.getInstance();
		mOrderCoreLog = new OrderCoreLog();
		
		// Bound to the main looper, so every runnable posted through mHandler runs on the UI
		// thread whatever thread the network callback arrived on.
		this.mHandler = new Handler(CarryLitchiApplication.getInstance().getMainLooper());
		// The monitor receives this instance, so it is created only after the pool and log it may
		// rely on.
		this.mSceneMonitor  = new SceneMonitor(this);
	}
	
	public OrderCoreLog getmOrderCoreLog() {
		return mOrderCoreLog;
	}

	/**
	 * Delivers one state change to every listener on the main thread: a lastState equal to
	 * Order.sStatusPreOrderCreated becomes onOrderCreate, anything else onOrderChange with both
	 * states.
	 */
	public void notifyUiThread(final int lastState, final int curState, final Order order){
		if(mHandler == null)
			mHandler = new Handler();
		
			
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Holding the class lock keeps addListener or removeListener from changing the
				// list while it is being iterated.
				synchronized (OrderApi.class) {
					for(IOrderListener l:callbacks){
						if(lastState == Order.sStatusPreOrderCreated)
							l.onOrderCreate(order);
						else
							l.onOrderChange(lastState, curState,order);
					}
					return;
				}
			}
		});
	}
	
	public static OrderApi getInstance() {
		synchronized (OrderApi.class) {
			if (mOrderProxy == null)
				mOrderProxy = new OrderApi();
		}
		return mOrderProxy;
	}

	/**
	 * Removing first means a listener is never registered twice; re-adding an existing one just
	 * moves it to the front, so it is notified first.
	 */
	public void addListener(IOrderListener l) {
		synchronized (OrderApi.class) {
			if(callbacks.contains(l)){
				callbacks.remove(l);
			}
			callbacks.add(0,l);
		}
	}

	public void removeListener(IOrderListener l) {
		synchronized (OrderApi.class) {
			callbacks.remove(l); 
		}
	}
	
	/**
	 * Creates the order on the server; only on a parsed response does it copy the server fields
	 * into the same Order object, store it in the send map under the server id, notify, persist it
	 * and start the monitor.
	 */
	public void sendPreOrder(final Order order){
		new OrderInitRequest(order,new LitchiResponseListener() {
			@Override
			public void onLitchiError(int action, Object tag) {
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyActionFail(IOrderListener.sActionPreOrderSend, order);
			}
			
			@Override
			public void onResponse(String strJson) {
				try {
					LogUtil.d("carry_order", "pre order response is "+strJson);
					JSONObject json = new JSONObject(strJson);
					json = json.optJSONObject("carryOrder");
					// A response without a carryOrder object returns here with no notification, no
					// pool update and no log entry.
					if(json == null) return;
					String carryOrderId = json.optString("carryOrderId");
					json.optString("addr");
					json.optString("type");
					int tip = json.optInt("tip");
					String addrArea = json.optString("addrArea");
					String receiveTime = json.optString("receiveTime");
					String suid = json.optString("suid");
					int frontMoney = json.optInt("frontMoney");
					int status = json.optInt("status");
					String description = json.optString("description");
					order.setCarryOrderId(carryOrderId);
					order.setTip(tip);
					order.setAddrArea(addrArea);
					order.setReceiveTime(receiveTime);
					order.setSuid(suid);
					order.setFrontMoney(frontMoney);
					order.setStatus(status);
					order.setDescription(description);
					// Keyed by the id the server just assigned, so later lookups by carryOrderId
					// find this same Order instance.
					mOrderPool.updateOrder(true,carryOrderId,order);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyActionFail(IOrderListener.sActionPreOrderSend, order);
					return;
				}
				// lastState 0 makes listeners see a creation.
				notifyUiThread(0, 1, order);
				mOrderCoreLog.appendOrder(mContext, true, order);
				mSceneMonitor.start();
			}
		}).sendRequst(true);
	}
	
	/**
	 * Network failure is reported as sActionCancel; other errors are ignored.
	 */
	public void cancelOrder(final Order order){
		new OrderCancelRequest(order, new LitchiResponseListener() {
			@Override
			public void onLitchiError(int action, Object tag) {
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyActionFail(IOrderListener.sActionCancel,order);
			}
			
			@Override
			public void onResponse(String json) {
				int lastState = order.getStatus();
				if(lastState == Order.sStatusToConfirm)
					order.setStatus(Order.sStatusCanceledPayback);
				else
					order.setStatus(Order.sStatusCanceled);
				// Listeners are told before the order leaves the pool, so a listener reading the
				// pool during the callback still finds it.
				notifyUiThread(lastState,order.getStatus(), order);
				
				// Removes the order only from the send map and the send log, whatever side the
				// order belongs to.
				mOrderPool.cancelOrder(order.getCarryOrderId());;
				
				mOrderCoreLog.removeOrder(mContext, true, order.getCarryOrderId());
			}
		}).sendRequst(true);;
	}
	
	/**
	 * 支付定金
	 * @param order
     */
	public void requestForPay(final boolean isSend,final Order order){
		new OrderPayRequest(order, new LitchiResponseListener() {
			
			@Override
			public void onResponse(String json) {
				LogUtil.d("carry_order", "requestForPay response is "+json);
				try {
					int lastState = order.getStatus();
					JSONObject jobj = new JSONObject(json);
					// Read as an int and stored as both amount and needPayMoney; a missing field
					// reads as 0.
					int amount = jobj.optInt("amount");
					String payOrderId = jobj.optString("payOrderId");
					String carryOrderId = jobj.optString("carryOrderId");
					String prepayId = jobj.optString("prePayId");
					order.setCarryOrderId(carryOrderId);
					order.setAmount(amount);
					order.setNeedPayMoney(amount);
					order.setPrepayId(prepayId);
					order.setPayOrderId(payOrderId);
					mOrderPool.updateOrder(isSend, order.getCarryOrderId(), order);
					mOrderCoreLog.appendOrder(mContext, isSend, order);
					mSceneMonitor.start();
					// A malformed response only prints the stack trace; listeners get no callback
					// from this request.
					notifyUiThread(lastState, order.getStatus(), order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both error paths report sActionPay.
				notifyActionFail(IOrderListener.sActionPay, order);
			}

			@Override
			public void onLitchiError(int action, Object tag) {
				notifyActionFail(IOrderListener.sActionPay, order);
			}
			
		}).sendRequst(true);
	}
	
	/**
	 * Sends the confirmation and applies the returned payment data to the pooled copy of the order
	 * when there is one, since the caller's object may differ from the instance other screens
	 * hold.
	 */
	public void requestForConfirm(final Order order){
		new OrderConfirm(order, new LitchiResponseListener() {
			@Override
			public void onResponse(String json) {
				try {
					int lastState = order.getStatus();
					JSONObject jobj = new JSONObject(json);
					float amount = (float) jobj.optDouble("amount");
					String payOrderId = jobj.optString("payOrderId");
					String carryOrderId = jobj.optString("carryOrderId");
					String prepayId = jobj.optString("prepayId");
					int status = jobj.optInt("status");
					// Looks up the send map by the id the server returned; if the server sent no
					// id, optString gives an empty key and the caller's order is used.
					Order orderP = mOrderPool.getHashMapISend().get(carryOrderId);
					if (orderP == null) {
						orderP = order;
					}
					orderP.setAmount(amount);
					// The same amount is written as both amount and appendMoney.
					orderP.setAppendMoney(amount);
					orderP.setPayOrderId(payOrderId);
					orderP.setPrepayId(prepayId);
					// A server status of 0 sets the order to sStatusToConfirm but reports curState
					// as the previous status, so listeners see no change.
					if (status == 0) {
						orderP.setStatus(Order.sStatusToConfirm);
						status = lastState;
					} else {
						orderP.setStatus(status);
					}
					notifyUiThread(lastState, status, orderP);
					mOrderCoreLog.appendOrder(mContext, true, orderP );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLitchiError(int action, Object tag) {
				// Both error paths report sActionConfirm.
				notifyActionFail(IOrderListener.sActionConfirm, order);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyActionFail(IOrderListener.sActionConfirm, order);
			}
		}).sendRequst(true);
	}
	
	/**
	 * remove order from memory and sp
	 * @param isSend:true - from i send;false - from i receive
	 * @param carryOrderId
     */
	public void removeOrderFromMemory(final boolean isSend,final String carryOrderId){
		mOrderPool.removeOrder(isSend, carryOrderId);
		mOrderCoreLog.removeOrder(mContext, isSend, carryOrderId);
	}
	
	public void stopTimer(){
		if(mSceneMonitor!=null){
			mSceneMonitor.release();
		}
	}
	
	public void receiveOrder(final Order order){
		final Context context = CarryLitchiApplication.getInstance();
		new OrderReceiveRequest(order, new LitchiResponseListener() {
			@Override
			public void onResponse(String json) {
				// Starts as the caller's order and is swapped for the pooled receive-side order
				// when the server answers for a different id.
				Order vaildOrder = order;
				int lastState = order.getStatus();
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONObject jsonOrder = jsonObj.optJSONObject("carryOrder");
					// A response without carryOrder counts as failure sActionReceive, the same code
					// as a network error.
					if (jsonOrder == null) {
						notifyActionFail(IOrderListener.sActionReceive, order);
						return;
					}
					String addrArea = jsonOrder.optString("addrArea");
					String ruid = jsonOrder.optString("ruid");
					String receiveTime = jsonOrder.optString("receiveTime");
					int frontMoney = jsonOrder.optInt("frontMoney");
					int status = jsonOrder.optInt("status");
					String description = jsonOrder.optString("description");
					String carryOrderId = jsonOrder.optString("carryOrderId");
					jsonOrder.optInt("type");
					int tip = jsonOrder.optInt("tip");
					// Example: the caller passes order id A but the response carries id B; the
					// receive map entry for B is updated instead, and if B is not pooled the
					// response is dropped with no callback.
					if (!TextUtils.equals(carryOrderId, vaildOrder.getCarryOrderId())) {
						vaildOrder = mOrderPool.getHashMapIReceive().get(carryOrderId);
						if (vaildOrder == null)
							return;
					}
					vaildOrder.setRuid(ruid);
					vaildOrder.setStatus(status);
					vaildOrder.setAddrArea(addrArea);
					vaildOrder.setReceiveTime(receiveTime);
					vaildOrder.setFrontMoney(frontMoney);
					vaildOrder.setDescription(description);
					vaildOrder.setTip(tip);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyActionFail(IOrderListener.sActionReceive, order);
					return;
				}
				// Stored in the receive map and receive log (isSend false), then listeners are
				// notified with the status the server returned.
				mOrderPool.updateOrder(false, vaildOrder.getCarryOrderId(), vaildOrder);
				mOrderCoreLog.appendOrder(context, false, vaildOrder);
				notifyUiThread(lastState,vaildOrder.getStatus(), vaildOrder);
				mSceneMonitor.start();
			}
			
			// Business errors are ignored here; only network errors report sActionReceive.
			@Override
			public void onLitchiError(int action, Object tag) {
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyActionFail(IOrderListener.sActionReceive, order);
			}
		}).sendRequst(false);
	}
	
	/**
	 * Reports a failed action to every listener on the main thread, under the same lock as
	 * notifyUiThread.
	 */
	private void notifyActionFail(final int action,final Order order){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			synchronized (OrderApi.class) {
				for(IOrderListener l:callbacks){
					l.onActionFailed(action, order);
				}
				return;
			}
			}
		});
	}
	
	/**
	 * Fetches one list type and pushes the parsed orders to every listener; a missing or empty
	 * orderList still pushes a zero-length array so listeners can clear their view.
	 */
	public void requestOrders(final int type,boolean needToast){
		new OrderList(OrderList.getTypeKey(type), null, new LitchiResponseListener() {
			
			@Override
			public void onResponse(String strJson) {
				try {
					JSONObject json = new JSONObject(strJson);
					JSONArray array = json.optJSONArray("orderList");

					if (array == null || array.length() == 0) {
						for (IOrderListener callback : callbacks) {
							callback.onPushOrderList(type, new Order[0]);
						}
						return;
					}

					// Sized to the JSON array, so an element that is not an object leaves a null
					// slot at its index rather than shortening the array.
					final Order[] os = new Order[array.length()];
					JSONObject orderJson;
					for (int i = 0; i < array.length(); i++) {
						orderJson = array.optJSONObject(i);
						if (orderJson != null) {
							Order order = new Order();
							// Order.parse may throw ParseException, which, like a JSONException,
							// stops the whole push: no listener receives a partial list.
							order.parse(orderJson.toString());
							os[i] = order;
						}
					}

					for (IOrderListener callback : callbacks) {
						callback.onPushOrderList(type, os);
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onLitchiError(int action, Object tag) {
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}).sendRequst(false);
	}
	
	/**
	 * Only the two cancel codes produce a dialog; every other action code shows nothing.
	 */
	public void showComplexDialog(final int action,final Order order){
		Dialog dialog = null;
		switch (action) {
		case sDialogCancelForSend:
			dialog = getCancelSuccessDialog(mContext, order);
			break;
		case sDialogCancelForRec:
			dialog = getCanceledDialog(mContext, order);
			break;
		default:
			break;
		}
		if(dialog!=null){
			// TYPE_SYSTEM_ALERT lets the dialog appear over whatever is on screen even though it
			// is built from the application context, not an activity.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
		
	}
	
	public Dialog getCancelSuccessDialog(final Context context,final Order order){
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.cancel_order_success_dialog, null);
		final Dialog dialog = new Dialog(context.getApplicationContext(), R.style.CustomDialog);
		
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		TextView textView1 = (TextView)dialog.findViewById(R.id.tv_dialog_title1);
		TextView textView2 = (TextView)dialog.findViewById(R.id.tv_dialog_title2);
		ImageView img_cancel_icn = (ImageView) dialog.findViewById(R.id.img_cancel_icn);
		img_cancel_icn.setBackgroundResource(R.drawable.icon_ok);
		
		textView1.setText(R.string.cancel_order_success);
		textView2.setVisibility(View.GONE);
		// The second line is shown only when the order's current status is sStatusToConfirm; for
		// any other status it stays hidden.
		if(order.getStatus() == Order.sStatusToConfirm){
			textView2.setText(R.string.cancel_order_state_three);
			textView2.setVisibility(View.VISIBLE);
		}
		
		dialog.setCancelable(true);
		
		return dialog;
	}
	
	private Dialog getCanceledDialog(final Context c,final Order order){
		LayoutInflater inflater = LayoutInflater.from(c);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.cancel_order_dialog, null);
		final Dialog dialog = new Dialog(c,R.style.CustomDialog);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		// Back can still dismiss it, but a touch outside cannot, so the user has to pick a button.
		dialog.setCanceledOnTouchOutside(false);
		TextView textView1 = (TextView)dialog.findViewById(R.id.tv_dialog_title1);
		TextView textView2 = (TextView)dialog.findViewById(R.id.tv_dialog_title2);
		ImageView img_icon = (ImageView)dialog.findViewById(R.id.img_cancel_icn);
		Button btn_top = (Button)dialog.findViewById(R.id.btn_dialog_top);
		Button btn_down = (Button)dialog.findViewById(R.id.btn_dialog_down);
		btn_top.setText(R.string.view_detail);
		btn_down.setText(R.string.direct_cancellation);
		
		textView1.setText(R.string.order_cancel_by_them);
		textView1.setGravity(Gravity.CENTER_HORIZONTAL);
		textView2.setVisibility(View.GONE);
		img_icon.setBackgroundResource(R.drawable.icon_tishi);
		
		btn_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_feed_order", order);
				Intent intent = CommonFragmentActivity.getPageIntent(mContext, BaseFragment.sPageIdOrderDetail, bundle);
				// NEW_TASK is required because mContext is the application context, which has no
				// activity task to start into.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		});
		
		btn_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		
		return dialog;
	}
	
	/**
	 * Every path calls the listener once: with the parsed UserInfo on success, or with null on a
	 * parse exception, a business error or a network error.
	 */
	public void getUserPhone(String uid,final UserInfoListener l){
		new UserInfoRequest(uid, new LitchiResponseListener() {
			
			@Override
			public void onResponse(String json) {
				UserInfo uInfo;
				try {
					uInfo = new UserInfo(true);
					uInfo.parse(json);
					l.onUserInfoObtained(uInfo);
				} catch (Exception e) {
					l.onUserInfoObtained(null);
				}
			}
			
			@Override
			public void onLitchiError(int action, Object tag) {
				l.onUserInfoObtained(null);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				l.onUserInfoObtained(null);
			}
		}).sendRequst(false);
	}
	
	public interface UserInfoListener{
		public void onUserInfoObtained(UserInfo uInfo);
	}
	
	/**
	 * Most cases only configure the builder and let the shared block at the end show it;
	 * sDialogMoneyArrived instead builds and shows its own dialog once the sender's phone lookup
	 * returns, leaving builder null; sDialogCancelForRec and unknown codes show nothing.
	 */
	public void showDialog(final int action,final Order order){
		LitchiDialog.Builder builder = null;
		switch (action) {
		case sDialogCancelForRec:
			break;
		case sDialogCancelForSend:
			builder = new LitchiDialog.Builder(mContext);
			builder.setCancelable(true).setSystemAlert(true).setTitle(mContext.getString(R.string.cancel_order_success)).setIcon(R.drawable.icon_ok);
			break;
		case sDialogComplaintsSuccess:
			builder = new LitchiDialog.Builder(mContext);
			builder.setCancelable(true).setSystemAlert(true).setTitle(mContext.getString(R.string.complaints_success)).setIcon(R.drawable.icon_ok);
			break;
		case sDialogPaySuccess:
			builder = new LitchiDialog.Builder(mContext);
			builder.setCancelable(true).setSystemAlert(true).setTitle(R.string.label_pay_success).setIcon(R.drawable.icon_ok);
			break;
		case sDialogReceiveSuccess:
			builder = new LitchiDialog.Builder(mContext);
			builder.setCancelable(true).setSystemAlert(true).setTitle(R.string.label_help_success).setIcon(R.drawable.icon_ok).setButton(R.string.view_detail, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_feed_order", order);
					Intent intent = CommonFragmentActivity.getPageIntent(mContext, BaseFragment.sPageIdOrderDetail, bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
			break;
		case sDialogMoneyArrived:
			getUserPhone(order.getSuid(),new UserInfoListener() {
				
				@Override
				public void onUserInfoObtained(UserInfo uInfo) {
					String s;
					// When the lookup fails, a fixed fallback text takes the place of the phone
					// number in the message.
					if(uInfo == null){
						s = "手机";
					}else{
						s = uInfo.getPhoneNum(true);
					}
					LitchiDialog.Builder builder = new LitchiDialog.Builder(mContext);
					builder.setCancelable(true).setSystemAlert(true).setTitle(mContext.getString(R.string.pay_complete_dialog_message,s,order.getReceiveMoney())).setIcon(R.drawable.icon_ok).setButton(R.string.view_detail, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("key_feed_order", order);
							Intent intent = CommonFragmentActivity.getPageIntent(mContext, BaseFragment.sPageIdOrderComment, bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
					builder.create().show();
				}
			});
			break;
		default:
			break;
		}
		
		if(builder != null){
			final LitchiDialog litchiDialog = builder.create();
			litchiDialog.show();
			
			// Only the pay-success dialog closes itself: 3000 ms after showing, it is dismissed if
			// it is still on screen.
			if(action == sDialogPaySuccess){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					if (litchiDialog != null && litchiDialog.isShowing()) {
						litchiDialog.dismiss();
					}
					}
				}, 3000);
			}
		}
	}
	
	/**
	 * Posts to the main looper so the toast can be requested from any thread.
	 */
	public void showToast(final int id){
		try {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.showMessage(id);
			}
		});
		}catch (Exception  e1) {
		}
	}
	
	/**
	 * Puts running orders into the pool and starts the monitor; the cap is by list index, not by
	 * count of running orders.
	 */
	public void sync(final List<Order> orders){
		if(orders == null || orders.isEmpty() || mOrderPool==null || mSceneMonitor == null) return;
		int max = 10;
		for (int i = 0; i < orders.size(); i++) {
			Order o = orders.get(i);
			if(o !=null && o.isOrderRunning()){
				// Example: with 12 orders where only indices 3 and 11 are running, index 3 is
				// pooled and the loop stops on reaching index 11.
				if(i >= max) break;
				LogUtil.d("carry_order","sync id is "+o.getCarryOrderId());
				// The order's own isSendBySelf flag picks the send or receive map; nothing is
				// written to the log here.
				mOrderPool.updateOrder(o.isSendBySelf(), o.getCarryOrderId(), o);
			}
		}
		mSceneMonitor.start();
	}
}
