/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * only the members the app calls. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
