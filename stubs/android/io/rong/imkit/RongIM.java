/*
 * Stand-in for RongCloud's IM kit, which no registry serves: it connects with a token that the chat
 * server stand-in issued, sends private text messages through that server, fetches the messages sent
 * to this user every two seconds and opens a plain conversation screen. Not the library's code.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class RongIM {
    private static final String SERVER = "https://api.cn.ronghub.com";
    private static final long POLL_PERIOD = 2000;

    private static RongIM sInstance;
    private static RongIMClient.OnReceiveMessageListener sReceiveListener;
    private static Runnable sConversationChanged;
    private static String sToken;
    private static Timer sPollTimer;
    private static final List<Message> sMessages = new ArrayList<Message>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private RongIM() {
    }

    public static void init(Context context) {
        // The context is ignored and nothing is set up; the IM kit's init reads the app key from
        // the manifest and starts the library's services.
        sInstance = new RongIM();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    /** Checks the token with the chat server; on success the messages for this user are fetched. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject answer = call("/connect.json", "token=" + URLEncoder.encode(token, "UTF-8"));
                    if (answer.optInt("code") != 200) {
                        callback.onTokenIncorrect();
                        return;
                    }
                    sToken = token;
                    startPolling();
                    callback.onSuccess(answer.getString("userId"));
                } catch (Exception e) {
                    callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        }.start();
    }

    public void startConversationList(Context context) {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetUserId);
        intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    static List<Message> getMessages() {
        synchronized (sMessages) {
            return new ArrayList<Message>(sMessages);
        }
    }

    static void setOnConversationChanged(Runnable r) {
        sConversationChanged = r;
    }

    static void send(final String targetId, final String content) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject answer = call("/message/private/publish.json", "token=" + URLEncoder.encode(sToken, "UTF-8")
                            + "&toUserId=" + URLEncoder.encode(targetId, "UTF-8")
                            + "&content=" + URLEncoder.encode(content, "UTF-8"));
                    if (answer.optInt("code") == 200) {
                        addMessage(new Message(targetId, content, true));
                    }
                } catch (Exception e) {
                    // not sent: the message does not show
                }
            }
        }.start();
    }

    /** A new connection fetches with a timer of its own. */
    private static synchronized void startPolling() {
        if (sPollTimer != null) {
            sPollTimer.cancel();
        }
        // Messages arrive by polling every two seconds on a daemon timer, unlike the IM library,
        // which receives them over its own long-lived connection.
        sPollTimer = new Timer(true);
        sPollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    JSONArray received = call("/message/receive.json", "token=" + URLEncoder.encode(sToken, "UTF-8"))
                            .optJSONArray("messages");
                    for (int i = 0; received != null && i < received.length(); i++) {
                        JSONObject m = received.getJSONObject(i);
                        final Message message = new Message(m.getString("fromUserId"), m.getString("content"), false);
                        final int left = received.length() - i - 1;
                        addMessage(message);
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sReceiveListener != null) {
                                    sReceiveListener.onReceived(message, left);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // tried again on the next round
                }
            }
        }, 0, POLL_PERIOD);
    }

    private static void addMessage(Message message) {
        synchronized (sMessages) {
            sMessages.add(message);
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sConversationChanged != null) {
                    sConversationChanged.run();
                }
            }
        });
    }

    private static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(body.toString("UTF-8"));
    }
}
