/*
 * Hands the launching intent to the shared WeChat api with this activity as handler and finishes
 * at once. Every answer goes to WXTools, which turns it into a pay result.
 */
package com.green.carrycirida.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this screen with the answer to a pay request.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXTools.getInstance().getIWXAPI().handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WXTools.getInstance().onPayResp(resp);
	}
}
