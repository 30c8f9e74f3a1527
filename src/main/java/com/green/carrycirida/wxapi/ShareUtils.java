/*
 * Builds one WeChat web-page share request per call from the given url, title and description,
 * with the app logo as thumbnail, and sends it through the caller's api. The lazy singleton itself
 * holds no state.
 */
package com.green.carrycirida.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.green.carrycirida.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWXReq;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page through WeChat: scene 0 to a chat, 1 to the moments.
 */
public class ShareUtils {
	private static ShareUtils mShareUtils;

	public static ShareUtils getInstance() {
		if (mShareUtils == null) {
			mShareUtils = new ShareUtils();
		}
		return mShareUtils;
	}

	public void weixinShareUrl(Activity ctx, IWXAPI api, String url, String title, String description, int scene) {
		SendMessageToWXReq req = new SendMessageToWXReq();
		// The time in milliseconds makes each transaction tag differ between shares.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.webpageUrl = url;
		req.title = title;
		req.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.weixin_logo_64);
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			req.thumbData = out.toByteArray();
		}
		// Any scene other than 1, 0 included, goes to a chat.
		req.scene = scene == 1 ? SendMessageToWXReq.WXSceneTimeline : SendMessageToWXReq.WXSceneSession;
		api.sendReq(req);
	}
}
