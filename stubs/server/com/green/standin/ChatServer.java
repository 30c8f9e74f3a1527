/*
 * Stand-in for RongCloud's servers (see StandIn): the server API's user/getToken.json, signed with
 * the app's key and secret, and the connection the IM stand-in (stubs/android/io/rong) makes with
 * the token it got: connect, send a private text message, fetch the messages sent to this user.
 */
package com.green.standin;

import com.green.standin.StandIn.Json;
import com.green.standin.StandIn.Request;
import com.green.standin.StandIn.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    /** The apps registered with the chat service: app key and its secret. */
    static final Map<String, String> APPS = Map.of("YOUR_RC_APP_KEY", "YOUR_RC_APP_SECRET");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> inboxes = new HashMap<>();

    synchronized Response handle(Request r) {
        switch (r.path) {
            case "/user/getToken.json":
                return getToken(r);
            case "/connect.json": {
                String userId = tokens.get(r.param("token"));
                return Response.json(userId == null ? Json.obj("code", 31004) : Json.obj("code", 200, "userId", userId));
            }
            case "/message/private/publish.json": {
                String from = tokens.get(r.param("token"));
                if (from == null || r.param("toUserId").isEmpty() || r.param("content").isEmpty()) {
                    return Response.json(Json.obj("code", 1002));
                }
                send(from, r.param("toUserId"), r.param("content"));
                return Response.json(Json.obj("code", 200));
            }
            case "/message/receive.json": {
                String userId = tokens.get(r.param("token"));
                if (userId == null) {
                    return Response.json(Json.obj("code", 31004));
                }
                // Reading empties the inbox, so each message is returned once, to a client that
                // polls for it. RongCloud instead pushes messages over the SDK's own persistent
                // connection.
                List<Map<String, Object>> inbox = inboxes.remove(userId);
                return Response.json(Json.obj("code", 200, "messages", inbox == null ? new ArrayList<>() : inbox));
            }
            default:
                return Response.text(404, "no such api");
        }
    }

    /** A private text message from one user to another, as a client sends it. */
    public synchronized void send(String fromUserId, String toUserId, String content) {
        inboxes.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(Json.obj("fromUserId", fromUserId, "content", content));
    }

    private Response getToken(Request r) {
        String secret = APPS.get(r.headers.getOrDefault("app-key", ""));
        String nonce = r.headers.getOrDefault("nonce", "");
        String timestamp = r.headers.getOrDefault("timestamp", "");
        if (secret == null || !sha1(secret + nonce + timestamp).equals(r.headers.getOrDefault("signature", ""))) {
            return new Response(401, "application/json", "{\"code\":1004,\"errorMessage\":\"signature error\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Only userId is read. The real getToken also takes name and portraitUri, which this stub
        // ignores.
        String userId = r.param("userId");
        if (userId.isEmpty()) {
            return Response.json(Json.obj("code", 1002, "errorMessage", "userId is required"));
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = java.util.Base64.getEncoder().encodeToString(bytes);
        tokens.put(token, userId);
        return Response.json(Json.obj("code", 200, "userId", userId, "token", token));
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
