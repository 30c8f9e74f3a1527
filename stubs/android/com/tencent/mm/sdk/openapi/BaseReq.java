/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * only the members the app calls. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
