/*
 * Holds the application Context and default SharedPreferences for the chat code as a singleton.
 * init() must run first, because getInstance() alone builds an instance with no context and null
 * preferences. init() also starts a token request through RcToken once a user id is known.
 */
package com.green.carrycirida.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.green.holder.UserInfo;

public class ChatContext {
    private static ChatContext mDemoContext;
    public Context mContext;
    private SharedPreferences mPreferences;

    public static ChatContext getInstance() {
        if (mDemoContext == null) {
            mDemoContext = new ChatContext();
        }
        return mDemoContext;
    }

    private ChatContext() {
    }

    private ChatContext(Context context) {
        mContext = context;
        mDemoContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // Replaces any instance built earlier, including one made by getInstance().
        mDemoContext = new ChatContext(context);
        if (!TextUtils.isEmpty(UserInfo.getInstance().userId)) {
            RcToken.getInstance().initToken(UserInfo.getInstance().userId, null);
        }
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

}
