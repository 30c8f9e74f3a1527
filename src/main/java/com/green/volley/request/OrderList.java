/*
 * Fetches a list of orders from the server host's getUserOrders endpoint. The type string names a
 * listing mode, and getTypeKey maps the int codes 0, 1 and 2 to the keys releated, all and batch.
 * When a list of order ids is given, they are joined with commas and sent with a createTime desc
 * sort.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderList extends BaseAccessTokenRequest {
	
	public static final String sAll = "all";
	public static final String sBatch = "batch";
	public static final String sRelated = "releated";
	
	public static final int sIntRelated = 0;
	public static final int sIntAll = 1;
	public static final int sIntBatch = 2;
	
	public static String getTypeKey(int i){
		if(i == sIntRelated){
			return sRelated;
		}else if(i == sIntAll){
			return sAll;
		}else if(i == sIntBatch){
			return sBatch;
		}
		// Any other code falls back to the related key, e.g. getTypeKey(5) returns "releated".
		return sRelated;
	}

	
	String type ;
	List<String> list;

	public OrderList(String type, List<String> list, LitchiResponseListener listener) {
		super(listener);
		this.list = list;
		this.type = type;
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		params.add(new BasicNameValuePair("type", type));
		// A null list leaves out both orderIds and sort; an empty list still sends them, with
		// orderIds empty.
		if(list != null){			
			params.add(new BasicNameValuePair("orderIds", getStringArray()));
			params.add(new BasicNameValuePair("sort", "createTime desc"));
		}
	}
	
	/**
	 * Joins ids with commas and no trailing separator, e.g. [a, b, c] gives "a,b,c" and an empty
	 * list gives "". It reads list directly, so callers must not pass a null list.
	 */
	public String getStringArray() {
		StringBuilder sbuilder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sbuilder.append(list.get(i));
			if (i != list.size() - 1)
				sbuilder.append(",");
		}
		return sbuilder.toString();
	}
	
	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/getUserOrders.htm";
	}
}
