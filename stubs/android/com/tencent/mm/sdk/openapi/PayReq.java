/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * only the members the app calls. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
