/*
 * Gets, caches and uses the token the RongIM client needs to connect. initToken() reuses a token
 * saved in the ChatContext preferences; if none is saved, it posts a signed request with the user
 * id. tokenListener stores the returned token in memory and in preferences, then calls the
 * registered RcTokenListener. startTalkTo() fetches a token first when none is held, then
 * connect() opens the IM connection in the main process and runs the talk action on the main
 * thread. The connected flag, set on success, makes later calls skip straight to that action.
 */
package com.green.carrycirida.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.holder.UserInfo;
import com.green.holder.UserMessagesDataHelper;
import com.green.holder.UserUiController;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.green.volley.request.RequestQueueInstance;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RcToken {
    private static RcToken mRcToken;
    /**
     * The key goes out as the App-Key header; the secret is only hashed into the signature and is
     * not sent itself.
     */
    private final String rcAppKey = "YOUR_RC_APP_KEY";/*app_key*/
    private final String rcAppSecret = "YOUR_RC_APP_SECRET";/*app_secret*/

    /**
     * Empty until a token is fetched or loaded from preferences; getToken() fills it lazily.
     */
    private String token = "";
    /**
     * Created lazily by getMainHandler().
     */
    private Handler mMainHandler = null;

    /**
     * Handles the token reply. optString yields an empty string when "token" is missing, and that
     * value still overwrites the field and is saved. The listener is called before the preference
     * write, and connect() reads the in-memory field.
     */
    Response.Listener tokenListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                final int code = json.optInt("code");
                final String userId = json.optString("userId");
                final String token = json.optString("token");
                RcToken.this.token = token;
                if (mRcTokenListener != null) {
                    mRcTokenListener.onGetToken();
                }
                // Same key that getPToken() reads; commit() writes synchronously.
                ChatContext.getInstance().getSharedPreferences().edit().putString("DEMO_TOKEN", token).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("chatdemo", "response is " + response);
        }
    };
    /**
     * 得到融云的token的返回错误的监听
     */
    Response.ErrorListener tokenErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("chatdemo", "error,code is :" + (error.networkResponse != null ? error.networkResponse.statusCode : -1));
        }
    };
    private Context mContext;
    /**
     * Replaced on every initToken() call; ChatContext.init passes null.
     */
    RcTokenListener mRcTokenListener = null;

    public interface RcTokenListener {
        void onGetToken();
    }

    /**
     * Creation is locked on the class so concurrent callers share one instance.
     */
    public static RcToken getInstance() {
        synchronized (RcToken.class) {
            if (mRcToken == null) {
                mRcToken = new RcToken();
            }
        }
        return mRcToken;
    }

    /**
     * Set to true in doRight and in onSuccess; nothing in this class sets it back to false.
     */
    private boolean connected = false;

    private RcToken() {
        mContext = CarryLitchiApplication.getInstance();
    }

    /**
     * Bound to the main looper, so doRight and doError posted from the connect callbacks run on
     * the main thread.
     */
    private Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(CarryLitchiApplication.getInstance().getMainLooper());
        }
        return mMainHandler;
    }

    /*通过用户的id去请求token*/
    public void initToken(final String userId, RcTokenListener l) {
        // When a saved token exists, the listener is stored but not called, and no request is
        // made.
        mRcTokenListener = l;
        String pToken = getPToken();
        if (!TextUtils.isEmpty(pToken)) {
            token = pToken;
        } else {
            String hostUrl = "https://api.cn.ronghub.com/user/getToken.json";
            // POSTs the user id as a form parameter; the reply goes to tokenListener and failures
            // go to tokenErrorListener.
            StringRequest request = new StringRequest(Request.Method.POST,
                    hostUrl, tokenListener, tokenErrorListener) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", userId);
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("App-Key", rcAppKey);
                    // Headers are rebuilt on each getHeaders() call. Nonce is 0 to 99999 and
                    // Timestamp is in seconds. Signature is the SHA-1 of secret + nonce +
                    // timestamp, e.g. nonce "42" and time "100" hash the secret followed by
                    // "42100".
                    String Nonce = String.valueOf(new Random().nextInt(100000));/**< 随机数，取值0-99999*/
                    headers.put("Nonce", Nonce);
                    String time = String.valueOf(System.currentTimeMillis() / 1000);/**< 时间戳*/
                    headers.put("Timestamp", time);
                    String sigatrueKey = rcAppSecret.concat(Nonce).concat(time);/**< 签名原文：app_secret + Nonce + Timestamp*/
                    String Signature = Sha1Util.getSha1String(sigatrueKey);
                    headers.put("Signature", Signature);
                    return headers;
                }
            };

            RequestQueueInstance.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Memory first, then preferences, which also fills the field; returns "" when neither has a
     * token.
     */
    public String getToken() {
        String token = "";
        if (!TextUtils.isEmpty(this.token)) {
            token = this.token;
        } else {
            String pToken = getPToken();
            if (!TextUtils.isEmpty(pToken)) {
                this.token = pToken;
                token = this.token;
            }
        }
        return token;
    }

    private String getPToken() {
        String pToken = ChatContext.getInstance().getSharedPreferences().getString("DEMO_TOKEN", "");
        return pToken;
    }

    public void startTalkTo(final UserUiController.TalkUnit t) {
        // A token held here lets startTalkTo() connect at once; an empty one triggers a fetch
        // first.
        String token = getToken();
        final Runnable doRight = new Runnable() {/*连接成功后开始会话*/
            @Override
            public void run() {
                // A null unit does nothing and leaves connected unchanged.
                if (t != null) {
                    connected = true;
                    t.startTalk();
                }
            }
        };

        final Runnable doError = new Runnable() {/*连接失败时执行*/
            @Override
            public void run() {/*弹出Toast显示错误信息*/
                ToastUtil.showMessage(R.string.connect_fail);
            }
        };
        // Connects only after the fetched token arrives in tokenListener.
        if (TextUtils.isEmpty(token)) {
            initToken(UserInfo.getInstance().userId, new RcTokenListener() {
                @Override
                public void onGetToken() {
                    connect(doRight, doError);
                }
            });
        } else {
            connect(doRight, doError);
        }
    }

    /**
     * When already connected, doRight runs at once on the caller's thread. Otherwise the receive
     * listener is set and the IM connection is opened with the token field.
     */
    public void connect(Runnable doRight, final Runnable doError) {
        if(connected) {
            if (doRight != null) {
                doRight.run();
            }
        }else {
            // Registered again on every call made while not connected.
            RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());/*消息接收*/
            // Connects only in the process whose name equals the package name. In any other
            // process, or when the name lookup gives null, neither runnable runs.
            if(mContext.getApplicationInfo().packageName.equals(RcToken.getCurProcessName(mContext.getApplicationContext()))) {
                if (doRight != null) {
                    // The connecting toast appears only when there is an action to run after
                    // success.
                    ToastUtil.showMessage(R.string.connecting);
                }
                RongIM.connect(token,/*连接成功，执行runable线程：即doRight*/
                        /*连接失败，执行runnable中run函数：即doErroe*/
                        new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {/*无效token*/
                        if (doError != null) {
                            getMainHandler().post(doError);
                        }
                        Log.d("chatdemo", "--onTokenIncorrect");
                    }

                    /**
                     * 连接融云成功
                     * @param userid 当前用户 id
                     */
                    @Override
                    public void onSuccess(String userid) {
                        // Set before doRight is posted, so a call made before the post runs goes
                        // straight to the connected branch.
                        connected = true;
                        if (doRight != null) {
                            getMainHandler().post(doRight);
                        }
                        Log.d("chatdemo", "--onSuccess" + userid);
                    }

                    /**
                     * 连接融云失败
                     * @param errorCode 错误码，可到官网 查看错误码对应的注释
                     *
                     */
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (doError != null) {
                            getMainHandler().post(doError);
                        }
                        Log.d("chatdemo", "--onError" + errorCode);
                    }
                });
            }
        }
    }

    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {

        // Matched against each running process to find this process's name.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Returns null when no running process has this pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Handles IM messages in this app; it is registered in connect().
     */
    private class MyReceiveMessageListener implements
            RongIMClient.OnReceiveMessageListener,
            RongIMClient.OnReceivePushMessageListener {/*接收消息和推送消息*/
        @Override
        public boolean onReceived(Message message, int left) {
            LogUtil.d("carry_message", "message is " + message.getTargetId() + ",left is "+left);
            // Records the message target id with the message data helper; returning true marks the
            // message as handled.
            UserMessagesDataHelper.getInstance().addUserId(mContext,message.getTargetId());
            return true;
        }

        @Override
        public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
            // Returning false leaves push messages to the SDK's default handling.
            return false;
        }
    }
}
