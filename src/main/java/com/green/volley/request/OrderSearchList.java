/*
 * Searches orders through the search host's order endpoint, 30 rows a page. Callers set the
 * addresses and the page start with initParam. fillParams then builds a q filter from whichever
 * addresses are non-empty.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class OrderSearchList extends BaseAccessTokenRequest {


	public static final int pageNum = 30;
	public String mAddrBuy;
	public String mAddrReceive;
	private int rows;
	private int start ;
	private float radius;

	public OrderSearchList(LitchiResponseListener listener) {
		super(listener);
	}

	public void initParam(String addrBuy, String addrReceive, int start) {
		this.start = start ;
		mAddrBuy = addrBuy;
		mAddrReceive = addrReceive;
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// With both addresses null or empty, no q is sent at all.
		if (!TextUtils.isEmpty(mAddrBuy) || !TextUtils.isEmpty(mAddrReceive)) {
			String q;
			// With one address, it gets its own prefix: the buy address gets tc and the receive
			// address gets fc. With both, e.g. buy A and receive B, q is "fc:B,tc:A".
			if (TextUtils.isEmpty(mAddrReceive)
					|| TextUtils.isEmpty(mAddrBuy)) {
				if (!TextUtils.isEmpty(mAddrBuy)) {
					q = "tc:" + mAddrBuy;
				} else {
					q = "fc:" + mAddrReceive;
				}
			} else {
				q = "fc:" + mAddrReceive + "," + "tc:" + mAddrBuy;
			}
			params.add(new BasicNameValuePair("q", q));
		}
		// start is sent as cp unchanged; it stays 0 if initParam was never called.
		params.add(new BasicNameValuePair("cp", String.valueOf(start)));
		params.add(new BasicNameValuePair("ps", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("sort", "createTime desc"));
	}

	@Override
	protected String getHost() {
		return HostUtil.getSearchHost() + "/order.htm";
	}
}
