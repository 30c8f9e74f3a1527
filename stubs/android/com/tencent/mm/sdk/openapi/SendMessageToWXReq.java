/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * only the members the app calls. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

/** Shares a web page to a chat (scene 0) or to the moments (scene 1). */
public class SendMessageToWXReq extends BaseReq {
    public static final int WXSceneSession = 0;
    public static final int WXSceneTimeline = 1;

    public String webpageUrl;
    public String title;
    public String description;
    public byte[] thumbData;
    public int scene;
}
