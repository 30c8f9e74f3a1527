/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * only the members the app calls. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public static final int TYPE_AUTH = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_PAY = 5;

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_AUTH_DENIED = -4;

    public int type;
    public int errCode;
    /** The sign-in code of a TYPE_AUTH answer. */
    public String code;

    public int getType() {
        return type;
    }
}
