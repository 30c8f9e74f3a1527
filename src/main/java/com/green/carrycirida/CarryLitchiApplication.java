package com.green.carrycirida;

import android.app.Application;
import android.content.Context;

import com.green.carrycirida.chat.ChatContext;
import com.green.carrycirida.chat.RcToken;
import com.green.holder.UserInfo;

import io.rong.imkit.RongIM;

/**
 * Application singleton. The instance is set in attachBaseContext, before any provider, activity,
 * service or field initialiser can ask for it.
 */
public class CarryLitchiApplication extends Application {
    private static CarryLitchiApplication mInstance;

    public static CarryLitchiApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate, because content providers are created between
        // attachBaseContext and onCreate.
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // restores the saved login; nothing else reads it back
        UserInfo.getInstance().init();
        // the chat screens live in the main process only
        if (getApplicationInfo().packageName.equals(RcToken.getCurProcessName(this))) {
            RongIM.init(this);
        }
        // Runs in every process, unlike RongIM.init above.
        ChatContext.init(this);
    }
}
