/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * only the members the app calls. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

/** Asks the user to sign in with WeChat; the answer carries a code. */
public class SendAuthReq extends BaseReq {
    public String scope;
    public String state;
}
