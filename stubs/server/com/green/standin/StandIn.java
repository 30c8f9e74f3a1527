/*
 * Stand-in for the servers the app calls, which can't be had here: the app's own backend (user,
 * order, server, search, static and upload hosts), Baidu's map web API, RongCloud's server API and
 * WeChat's sign-in and pay servers. It is an HTTP proxy: the JVM's http(s).proxyHost/proxyPort
 * settings send every call here, and it routes by the Host header and the path. An https call
 * arrives as CONNECT and is answered with TLS from the key that the build makes (target/standin.jks).
 * Everything is kept in memory. StandIn.start() starts it inside the app's JVM; main() runs it on
 * its own and prints its log (the SMS codes among it).
 */
package com.green.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandIn {
    public static final int DEFAULT_PORT = 18765;
    private static StandIn sInstance;

    public final Backend backend = new Backend();
    public final MapApi map = new MapApi();
    public final ChatServer chat = new ChatServer();
    public final WeChatServer wechat = new WeChatServer(backend);
    private ServerSocket serverSocket;
    private SSLContext sslContext;

    /** Starts the stand-in once per JVM on the port of the standin.port setting. */
    public static synchronized StandIn start() {
        if (sInstance == null) {
            sInstance = new StandIn();
            sInstance.listen(Integer.getInteger("standin.port", DEFAULT_PORT));
        }
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        start();
        log("listening on 127.0.0.1:" + Integer.getInteger("standin.port", DEFAULT_PORT));
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private void listen(int port) {
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("stand-in port " + port, e);
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = Request.read(in);
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request.method)) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Every CONNECT is answered with the certificate from the local keystore, whatever
                // host was asked for, so a client accepts it only if it trusts that key. A real
                // proxy would tunnel the bytes through to the host.
                SSLSocket tls = (SSLSocket) ssl().getSocketFactory().createSocket(s, in, true);
                tls.setUseClientMode(false);
                // Only one request is read inside the tunnel, and then it is closed, where real
                // HTTPS servers can serve several requests on one connection.
                try (SSLSocket t = tls) {
                    Request inner = Request.read(new BufferedInputStream(t.getInputStream()));
                    if (inner != null) {
                        answer(inner, t.getOutputStream());
                    }
                }
            } else {
                answer(request, s.getOutputStream());
            }
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    private void answer(Request request, OutputStream out) throws IOException {
        Response response;
        try {
            response = route(request);
        } catch (RuntimeException e) {
            log("error on " + request.host + request.path + ": " + e);
            response = Response.text(500, "server error");
        }
        log(request.method + " " + request.host + request.path + " -> " + response.status);
        // The reason phrase is "OK" below 400 and "Error" otherwise, not the standard phrase for
        // the status. Every response also closes the connection, so clients get no keep-alive.
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private Response route(Request r) {
        String host = r.host;
        if (host.endsWith(".hosttwo.example") || host.equals("upload.server.example") || host.equals("order.orders-host.example")) {
            return backend.handle(r);
        } else if (host.equals("api.map.baidu.com")) {
            return map.handle(r);
        } else if (host.equals("api.cn.ronghub.com")) {
            return chat.handle(r);
        } else if (host.endsWith("weixin.qq.com")) {
            return wechat.handle(r);
        }
        return Response.text(404, "unknown host " + host);
    }

    private SSLContext ssl() throws Exception {
        if (sslContext == null) {
            KeyStore keys = KeyStore.getInstance("JKS");
            String path = System.getProperty("standin.keystore", "target/standin.jks");
            try (InputStream in = new FileInputStream(path)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            sslContext = context;
        }
        return sslContext;
    }

    /** One HTTP request: its host, path, and the parameters of its query and form or multipart body. */
    static class Request {
        String method;
        String host;
        String path;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Request r = new Request();
            String[] first = line.split(" ");
            r.method = first[0];
            String target = first[1];
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            if ("CONNECT".equals(r.method)) {
                r.host = target.split(":")[0];
                return r;
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            r.host = r.headers.getOrDefault("host", "").split(":")[0];
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                parseForm(target.substring(q + 1), r.params);
            }
            // Only a body sized by Content-Length is read. A chunked body, which HTTP/1.1 servers
            // accept, is left unread here, and its form parameters are lost.
            int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            String type = r.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim(), r);
            }
            return r;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
        }

        private static void parseForm(String form, Map<String, String> into) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private static void parseMultipart(byte[] body, String boundary, Request r) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headStart = start + delimiter.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, delimiter, headStart);
                if (headEnd < 0 || next < 0) {
                    return;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName == null) {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    r.parts.put(name, new Part(fileName, data));
                }
                start = next;
            }
        }

        private static String attribute(String head, String name) {
            int at = head.indexOf(" " + name + "=\"");
            if (at < 0) {
                at = head.indexOf(";" + name + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + name.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** An uploaded file. */
    static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(Object value) {
            return new Response(200, "application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Writes maps, lists, strings, numbers and booleans as JSON. */
    static class Json {
        static Map<String, Object> obj(Object... keysAndValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object item : (Collection<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
