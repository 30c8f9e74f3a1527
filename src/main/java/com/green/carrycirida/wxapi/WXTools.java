/*
 * Lazily creates one WeChat api, registered under the app id with the application context, and
 * keeps one pay listener and one sign-in listener. Requests leave through sendPayRequest and
 * requestLoginCode. Answers come back through the entry activities into onPayResp and onAuthResp,
 * which turn them into listener calls; a sign-in code is first exchanged by WxOAuthManager.
 */
package com.green.carrycirida.wxapi;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.SendAuthReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's WeChat entry: the registered api, pay and sign-in requests, and the listeners that the
 * WeChat callback activities answer.
 */
public class WXTools {
	private static final String sAppId = "YOUR_WX_APP_ID";/*app_id*/
	private static WXTools mWXTools;
	private IWXAPI mIWXAPI;
	/**
	 * Registering replaces the previous listener, so only the latest one hears the next answer.
	 */
	private IWXPayListener mPayListener;
	private IWXOAuthListener mOAuthListener;

	public interface IWXPayListener {
		void onPaySuccess();

		void onPayFail(String reason);
	}

	public interface IWXOAuthListener {
		void onWxOAuthResult(WxOAuthManager.WeixinTokenInfo weixinToken);
	}

	/**
	 * Non-static inner class, so instances come from createWxPayInfo on the singleton. Its fields
	 * are copied one for one into the PayReq.
	 */
	public class WxPayInfo {
		public String appId;
		public String partnerId;
		public String prepayId;
		public String packageValue;
		public String nonceStr;
		public String timeStamp;
		public String sign;

		@Override
		public String toString() {
			return "appId=" + appId + ",partnerId=" + partnerId + ",prepayId=" + prepayId + ",package=" + packageValue
					+ ",nonceStr=" + nonceStr + ",timeStamp=" + timeStamp + ",sign=" + sign;
		}
	}

	private WXTools() {
		// Needs the application instance, so getInstance must not run before the application has
		// attached its base context.
		mIWXAPI = WXAPIFactory.createWXAPI(CarryLitchiApplication.getInstance(), sAppId);
		mIWXAPI.registerApp(sAppId);
	}

	public static WXTools getInstance() {
		synchronized (WXTools.class) {
			if (mWXTools == null) {
				mWXTools = new WXTools();
			}
		}
		return mWXTools;
	}

	public static String getAppId() {
		return sAppId;
	}

	public IWXAPI getIWXAPI() {
		return mIWXAPI;
	}

	public WxPayInfo createWxPayInfo() {
		return new WxPayInfo();
	}

	public void registerWxPayListener(IWXPayListener l) {
		mPayListener = l;
	}

	public void registerWxOAuthListener(IWXOAuthListener l) {
		mOAuthListener = l;
	}

	public void sendPayRequest(WxPayInfo info) {
		PayReq req = new PayReq();
		req.appId = info.appId;
		req.partnerId = info.partnerId;
		req.prepayId = info.prepayId;
		req.packageValue = info.packageValue;
		req.nonceStr = info.nonceStr;
		req.timeStamp = info.timeStamp;
		req.sign = info.sign;
		mIWXAPI.sendReq(req);
	}

	public void requestLoginCode() {
		SendAuthReq req = new SendAuthReq();
		req.scope = "snsapi_userinfo";
		req.state = "carrylitchi";
		mIWXAPI.sendReq(req);
	}

	/**
	 * Called by WXPayEntryActivity with WeChat's answer to a pay request.
	 */
	void onPayResp(BaseResp resp) {
		if (mPayListener == null) {
			return;
		}
		// A user cancel and every other error code both end in onPayFail, told apart only by the
		// message text.
		if (resp.errCode == BaseResp.ERR_OK) {
			mPayListener.onPaySuccess();
		} else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
			mPayListener.onPayFail(CarryLitchiApplication.getInstance().getString(R.string.wx_pay_cancel));
		} else {
			mPayListener.onPayFail(CarryLitchiApplication.getInstance().getString(R.string.wx_pay_fail));
		}
	}

	/**
	 * Called by WXEntryActivity with WeChat's answer to a sign-in: the code is exchanged for a token
	 * before the listener hears of it.
	 */
	void onAuthResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
			ToastUtil.showMessage(R.string.label_wx_oauth_cancel);
		} else if (resp.errCode != BaseResp.ERR_OK) {
			ToastUtil.showMessage(R.string.label_wx_oauth_denied);
		} else {
			// The listener is read when the answer arrives, so the one registered last before
			// WeChat answers gets the token.
			WxOAuthManager.getInstance().requestToken(resp.code, mOAuthListener);
		}
	}
}
