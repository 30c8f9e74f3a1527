/*
 * Holds the in-memory orders of the current process in one shared instance, split into a map of
 * orders the user sent and a map of orders the user receives, each keyed by carryOrderId. Callers
 * pick the map with a boolean, where true means the send side.
 */
package com.green.carrycirida.api;

import com.green.data.Order;

import java.util.HashMap;

public class OrderPool {
	private static OrderPool mOrderPool;
	
	private HashMap<String, Order> hashMapISend,hashMapIReceive;
	
	
	private OrderPool(){
		setHashMapISend(new HashMap<String, Order>());
		setHashMapIReceive(new HashMap<String, Order>());
	}

	public HashMap<String, Order> getHashMapISend() {
		return hashMapISend;
	}

	public void setHashMapISend(HashMap<String, Order> hashMapISend) {
		this.hashMapISend = hashMapISend;
	}

	public HashMap<String, Order> getHashMapIReceive() {
		return hashMapIReceive;
	}

	public void setHashMapIReceive(HashMap<String, Order> hashMapIReceive) {
		this.hashMapIReceive = hashMapIReceive;
	}

	public static OrderPool getInstance(){
		synchronized (OrderPool.class) {
			if(mOrderPool == null){
				mOrderPool = new OrderPool();
			}
		}
		return mOrderPool;
	}
	
	public void updateOrder(final boolean isISend,final String key,final Order nOrder){
		HashMap<String, Order> map;
		if(isISend){
			map = hashMapISend;
		}else {
			map = hashMapIReceive;
		}
		// Replaces any order already stored under the same key, so the latest object for an id
		// wins.
		map.put(key, nOrder);
	}
	
	public void clear(boolean isISend){
		HashMap<String, Order> map;
		if(isISend){
			map = hashMapISend;
		}else {
			map = hashMapIReceive;
		}
		map.clear();
	}
	
	/**
	 * Touches only the send map; a receive-side order with this id stays pooled.
	 */
	public void cancelOrder(String carryOrderId){
		hashMapISend.remove(carryOrderId);
	}
	
	public void removeOrder(boolean isSend,String carryOrderId){
		if(isSend)
			hashMapISend.remove(carryOrderId);
		else
			hashMapIReceive.remove(carryOrderId);
	}
}
