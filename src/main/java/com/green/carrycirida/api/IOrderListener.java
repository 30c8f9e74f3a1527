/*
 * Callback contract for order events: creation, a state move from lastState to curState, pushed
 * order lists by type, and failed actions reported with one of the action codes above.
 */
package com.green.carrycirida.api;

import com.green.data.Order;

public interface IOrderListener {
	public static final int sActionCancel = 10001;
	public static final int sActionPreOrderSend = 10002;
	public static final int sActionPay = 10003;
	public static final int sActionConfirm = 10004;
	public static final int sActionReceive = 20001;
	
	public void onOrderCreate(Order order);
	public void onOrderChange(int lastState,int curState, Order order);
	public void onPushOrderList(int type, Order[] orders);
	public void onActionFailed(int action, Order order);
}
