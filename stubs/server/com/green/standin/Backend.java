/*
 * Stand-in for the app's own backend (see StandIn): users signed in by SMS code, orders and their
 * statuses, pay orders, coupons, balances, tags and ratings, complaints, cancel reasons, presets,
 * banners, share content, feedback, uploaded photos, the order search and the app update check. All
 * in memory; every answer is computed from what the app sent and from this state.
 */
package com.green.standin;

import com.green.standin.StandIn.Json;
import com.green.standin.StandIn.Part;
import com.green.standin.StandIn.Request;
import com.green.standin.StandIn.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers every request the app makes from an in-memory model of users, carry orders, pay orders,
 * coupons and uploaded pictures. The test accessors, handle and wxNotify are synchronized on the
 * one instance. handle routes by host first (static pages, picture upload and fetch, the pay
 * notification), then by path: register, the update check and banners need no token, and every
 * other path needs the caller's confirmed token. Orders change status only through setStatus: 1
 * when created, 2 when another user takes them, 3 once the stage-1 pay order is paid, 7 when
 * complete credits the courier, and 4 or 5 on cancellation before or after payment. doPay creates
 * the stage-1 pay order for deposit plus tip less any coupon, and confirmPrice creates the stage-2
 * pay order for the difference; paid, reached from wxNotify or from a zero amount, then moves the
 * order on.
 */
public class Backend {
    static final String APP_NAME = "bangnidai";
    static final int LATEST_VERSION_CODE = 1;
    static final String STATIC_HOST = "http://hw.static.hosttwo.example";
    static final String UPLOAD_HOST = "http://upload.server.example";
    /**
     * The L makes the products long; newCoupon's 30 * DAY is 2,592,000,000 ms, which is past the
     * int range.
     */
    static final long DAY = 24L * 3600 * 1000;

    /**
     * Index i is reported as tag id i + 1. tagTimes and each User.tags are parallel arrays over
     * these indexes.
     */
    static final String[] TAGS = {"准时", "热情", "靠谱", "沟通顺畅", "物品完好", "价格实在"};
    static final String[] COMPLAINTS = {"对方无故取消", "联系不上对方", "对方态度恶劣", "对方未按约定付款"};
    static final String[] CANCEL_REASONS = {"不想要了", "联系不上对方", "价格谈不拢", "对方要求取消"};
    /**
     * Row type - 1 serves order types 1 to 4. Column 0 holds the deposit choices and column 1 the
     * tip choices, sent as the comma-separated strings they are.
     */
    static final String[][] PRESETS = {
            {"10,20,30,50,100", "1,2,3,5,8"}, {"10,20,30,50,100", "1,2,3,5,8"},
            {"50,100,200,500,1000", "5,10,20,30,50"}, {"10,20,30,50,100", "1,2,3,5,8"}};

    private final SecureRandom random = new SecureRandom();
    /**
     * Set from outside; preOrder calls it for a prepay id, so it must be assigned before any pay
     * order is prepared.
     */
    WeChatServer wechat;

    /**
     * Keyed by userId in insertion order; caller, register and smsCode scan the values linearly by
     * token or phone.
     */
    final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Insertion order lets getUserOrders and search walk from the end and so list the newest
     * orders first.
     */
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, PayOrder> payOrders = new HashMap<>();
    /**
     * Keyed by the "/pic/<id>.png" path that uploadPic returns; handle serves these bytes back on
     * the upload host.
     */
    final Map<String, byte[]> pictures = new HashMap<>();
    /**
     * Counts uses of each tag across all users, reported by findCommonTag; each User.tags counts
     * only ratings received by that user.
     */
    final int[] tagTimes = new int[TAGS.length];
    /**
     * requestForUpdate fails with 432 unless the cert it is sent is in this set; nothing in this
     * class adds to it.
     */
    final Set<String> knownCerts = new HashSet<>();
    final List<String> feedbacks = new ArrayList<>();
    final List<String> complaints = new ArrayList<>();
    final List<String> transfers = new ArrayList<>();
    /**
     * A single counter feeds user ids, coupon ids, order ids ("CO"), pay order ids ("PO") and
     * picture names, so no two of them share a number.
     */
    private int nextId = 10001;
    /**
     * Counts every upload request, including ones that are rejected.
     */
    int uploadAttempts;

    static class User {
        String userId;
        int id;
        String token;
        /**
         * register always replaces this, and checkVerCode promotes it to token. Until then caller
         * accepts it, but only for the code check.
         */
        String pendingToken;
        String phone;
        /**
         * Cleared after a successful check, so each code works once.
         */
        String verCode;
        String nickName = "";
        /**
         * Incremented by complete for both sender and courier.
         */
        int deal;
        double balance;
        final int[] tags = new int[TAGS.length];
        final List<Coupon> coupons = new ArrayList<>();
    }

    static class Coupon {
        int id;
        int reward;
        /**
         * 1 usable, 2 used, 3 expired (set lazily by couponJson), 5 tied to an unpaid stage-1 pay
         * order.
         */
        int status;
        long validUntil;
    }

    static class Order {
        String carryOrderId;
        int status;
        int type;
        String suid;
        String ruid = "";
        String description;
        String addrArea, addrAreaCode, buyAddr, buyAddrCode, receiveTime;
        long createTime, updateTime;
        /**
         * needPayMoney is deposit plus tip at creation and real price plus tip after confirmPrice;
         * receiveMoney is set only by complete.
         */
        double frontMoney, tip, realPrice, needPayMoney, appendMoney, receiveMoney;
        int evaluatePrice;
        String payOrderId = "";
        String cancelReason = "";
        /**
         * Each becomes 1 once that side has rated the other; addUserTag refuses a second rating.
         */
        int isSuComment, isRuComment;
        /**
         * Hold full picture URLs: uploads with type "2" go to rpics and all others to spics.
         */
        final List<String> spics = new ArrayList<>();
        final List<String> rpics = new ArrayList<>();
    }

    static class PayOrder {
        String payOrderId;
        String carryOrderId;
        double amount;
        int stage; // 1 deposit and tip, 2 the difference
        /**
         * Marked used (2) by paid, whatever the order's status then is.
         */
        Coupon coupon;
        boolean paid;
    }

    // ---------------------------------------------------------------- for tests and the log

    /** The last SMS code sent to a phone, as the SMS gateway's log shows it. */
    public synchronized String smsCode(String phone) {
        // register creates at most one user per phone, so the first match is the only one. The
        // code is null once it has been checked.
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u.verCode;
            }
        }
        return null;
    }

    /** An order's status as the server has it, or -1. */
    public synchronized int orderStatus(String carryOrderId) {
        Order o = orders.get(carryOrderId);
        return o == null ? -1 : o.status;
    }

    public synchronized int pictureCount(String carryOrderId, int type) {
        Order o = orders.get(carryOrderId);
        // Type 1 counts the sender's pictures and any other type counts the courier's.
        return o == null ? 0 : (type == 1 ? o.spics : o.rpics).size();
    }

    /** A user's balance. */
    public synchronized double balance(String userId) {
        // An unknown userId throws a NullPointerException here, as in expireCoupons and
        // removeCoupons.
        return users.get(userId).balance;
    }

    /** Lets a user's coupons run past their validity, as time would. */
    public synchronized void expireCoupons(String userId) {
        for (Coupon c : users.get(userId).coupons) {
            // Status changes to 3 only when couponJson next reads the coupon, as findUserCoupon or
            // doPay do.
            c.validUntil = System.currentTimeMillis() - DAY;
        }
    }

    /** Takes a user's coupons away, as a server that lists only live ones does once they are gone. */
    public synchronized void removeCoupons(String userId) {
        users.get(userId).coupons.clear();
    }

    public synchronized int uploadAttempts() {
        return uploadAttempts;
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---------------------------------------------------------------- routing

    synchronized Response handle(Request r) {
        String host = r.host;
        String path = r.path;
        // Any host with this prefix gets staticPage, whatever the path.
        if (host.startsWith("hw.static.")) {
            return staticPage(path);
        }
        if (host.equals("upload.server.example")) {
            if (path.equals("/carryOrder/uploadPic.htm")) {
                uploadAttempts++;
                Map<String, Object> answer = uploadPic(r);
                Response json = Response.json(answer);
                // A rejected upload is sent with HTTP 400 and the same JSON body, so the client
                // sees the failure at the HTTP level as well.
                return answer.get("code").equals(100) ? json : new Response(400, json.contentType, json.body);
            }
            // Every other path on the upload host is a picture lookup in pictures.
            byte[] picture = pictures.get(path);
            return picture == null ? Response.text(404, "no picture") : new Response(200, "image/png", picture);
        }
        if (host.equals("order.orders-host.example") && path.equals("/payOrder/wxnotify.htm")) {
            // The pay notification carries no app token; it is matched only on this host and path.
            return Response.json(wxNotify(r.param("out_trade_no"), r.param("transaction_id")));
        }
        // calls without a token
        switch (path) {
            case "/register.htm":
                return Response.json(register(r));
            case "/client/requestForUpdate.htm":
                return Response.json(requestForUpdate(r));
            case "/playPic/list.htm":
                return Response.json(playPics());
            default:
                break;
        }
        // From here on a token is required. caller matches it against confirmed and pending tokens
        // alike.
        User caller = caller(r);
        if (caller == null) {
            return Response.json(fail(101, "登录已失效，请重新登录"));
        }
        // A caller found only through a pending token, or whose token is not yet confirmed, may
        // reach the code check and nothing else.
        if (caller.token == null || !caller.token.equals(r.param("token"))) {
            // only the code check may use the token that registration gave
            return Response.json(path.equals("/checkVerCode.htm") ? checkVerCode(caller, r) : fail(101, "请先验证手机号"));
        }
        switch (path) {
            // With a confirmed token the check still runs, and it promotes any pending token that
            // a later register issued.
            case "/checkVerCode.htm":
                return Response.json(checkVerCode(caller, r));
            case "/getUserInfo.htm":
                return Response.json(userInfo(caller, r));
            case "/findUserTag.htm":
                return Response.json(findUserTag(r));
            case "/findCommonTag.htm":
                return Response.json(ok("data", tagList(tagTimes)));
            case "/addUserTag.htm":
                return Response.json(addUserTag(caller, r));
            case "/findUserCoupon.htm":
                return Response.json(findUserCoupon(caller));
            case "/feedback.htm":
                return Response.json(feedback(caller, r));
            case "/findCommonComplain.htm":
                return Response.json(ok("data", reasonList(COMPLAINTS)));
            case "/addComplain.htm":
                return Response.json(addComplain(caller, r));
            case "/shareCoupon.htm":
                return Response.json(shareCoupon(caller, r));
            case "/payOrder/userAccount.htm":
                return Response.json(ok("userAccount", Json.obj("amount", caller.balance)));
            case "/payOrder/fetchMoney.htm":
                return Response.json(fetchMoney(caller, r));
            case "/payOrder/preOrder.htm":
                return Response.json(preOrder(caller, r));
            case "/configData/list.htm":
                return Response.json(configData(r));
            case "/configData/configAmount.htm":
                return Response.json(configAmount(r));
            case "/carryOrder/initOrder.htm":
                return Response.json(initOrder(caller, r));
            case "/carryOrder/cancelOrder.htm":
                return Response.json(cancelOrder(caller, r));
            case "/carryOrder/confirmPrice.htm":
                return Response.json(confirmPrice(caller, r));
            case "/carryOrder/doPay.htm":
                return Response.json(doPay(caller, r));
            case "/carryOrder/getUserOrder.htm":
                return Response.json(getUserOrder(r));
            case "/carryOrder/getUserOrders.htm":
                return Response.json(getUserOrders(caller, r));
            case "/carryOrder/receiveOrder.htm":
                return Response.json(receiveOrder(caller, r));
            case "/search/order.htm":
                return Response.json(search(r));
            default:
                return Response.text(404, "no such page");
        }
    }

    private User caller(Request r) {
        String token = r.param("token");
        // An empty token matches no user, so the request gets 101.
        if (token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token) || token.equals(u.pendingToken)) {
                return u;
            }
        }
        return null;
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        // The extra pairs are added over the two codes, so a pair named code would replace them.
        Map<String, Object> m = Json.obj("code", 100, "returnCode", 100);
        m.putAll(Json.obj(keysAndValues));
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        return Json.obj("code", code, "returnCode", code, "msg", msg);
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> register(Request r) {
        String phone = r.param("phone");
        // Only 11 digits beginning with 1 pass; anything with a prefix or separators fails with
        // 201.
        if (!phone.matches("1\\d{10}")) {
            return fail(201, "手机号码不正确");
        }
        User user = null;
        // A phone already known reuses its user. A new user gets a 5-reward coupon valid for 30
        // days.
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.userId = "U" + user.id;
            user.phone = phone;
            user.coupons.add(newCoupon(5, 30));
            users.put(user.userId, user);
        }
        // Every call issues a fresh pending token and code, replacing earlier ones. Only the
        // latest pair works, while a confirmed token keeps working. %06d pads the code, so 4271
        // becomes "004271".
        user.pendingToken = token();
        user.verCode = String.format("%06d", random.nextInt(1000000));
        // The code appears only in the log and through smsCode.
        StandIn.log("SMS to " + phone + ": 验证码 " + user.verCode);
        return ok("data", Json.obj("userId", user.userId, "token", user.pendingToken, "phone", phone));
    }

    private Map<String, Object> checkVerCode(User user, Request r) {
        // Both the code and the phone must match. After success verCode is null, so a repeated
        // check fails with 301.
        if (user.verCode == null || !user.verCode.equals(r.param("verCode")) || !user.phone.equals(r.param("phone"))) {
            return fail(301, "验证码错误");
        }
        user.verCode = null;
        // Only a pending token is promoted; when there is none the confirmed token stays as it is.
        if (user.pendingToken != null) {
            user.token = user.pendingToken;
            user.pendingToken = null;
        }
        return ok("data", userJson(user, true));
    }

    private Map<String, Object> userInfo(User caller, Request r) {
        // With t=1 the userId parameter picks another user; otherwise the caller is the target.
        // token and wallet are shown only when the target is the caller.
        User target = "1".equals(r.param("t")) ? users.get(r.param("userId")) : caller;
        if (target == null) {
            return fail(201, "用户不存在");
        }
        return ok("data", userJson(target, target == caller));
    }

    private Map<String, Object> userJson(User u, boolean self) {
        Map<String, Object> m = Json.obj("id", u.id, "userId", u.userId, "phone", u.phone, "nickName", u.nickName,
                "sexy", 0, "status", 1, "avater", "", "deal", u.deal);
        if (self) {
            m.put("token", u.token);
            m.put("wallet", u.balance);
        }
        return m;
    }

    /**
     * 16 random bytes written as 32 lowercase hex characters.
     */
    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- tags, ratings, complaints

    private List<Object> tagList(int[] times) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < TAGS.length; i++) {
            // Ids are 1-based; times come from whichever counts array is passed in.
            list.add(Json.obj("id", i + 1, "name", TAGS[i], "enabled", 1, "times", times[i]));
        }
        return list;
    }

    private List<Object> reasonList(String[] reasons) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < reasons.length; i++) {
            list.add(Json.obj("id", i + 1, "name", reasons[i], "enabled", 1, "times", 0));
        }
        return list;
    }

    private Map<String, Object> findUserTag(Request r) {
        User target = users.get(r.param("userId"));
        if (target == null) {
            return fail(201, "用户不存在");
        }
        List<Object> used = new ArrayList<>();
        for (Object tag : tagList(target.tags)) {
            // Only tags this user has received at least once are kept.
            if ((Integer) ((Map<?, ?>) tag).get("times") > 0) {
                used.add(tag);
            }
        }
        return ok("data", used);
    }

    private Map<String, Object> addUserTag(User caller, Request r) {
        Order o = orders.get(r.param("orderId"));
        boolean bySender = "1".equals(r.param("t"));
        // With t=1 the caller must be the order's sender; otherwise the caller must be its
        // courier. Either way the order must be complete (status 7).
        if (o == null || o.status != 7 || !caller.userId.equals(bySender ? o.suid : o.ruid)) {
            return fail(301, "订单不能评价");
        }
        if ((bySender ? o.isSuComment : o.isRuComment) == 1) {
            return fail(301, "已经评价过了");
        }
        List<Integer> ids = new ArrayList<>();
        // Every id must be 1 to 6 before any count changes, so "2,9" changes nothing. An empty tid
        // splits to one empty string and fails with 201. "2,5" adds to indexes 1 and 4, and a
        // repeated id counts twice.
        for (String id : r.param("tid").split(",")) {
            if (!id.matches("\\d+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > TAGS.length) {
                return fail(201, "标签不存在");
            }
            ids.add(Integer.parseInt(id) - 1);
        }
        // The user rated is the other party to the order.
        User rated = users.get(bySender ? o.ruid : o.suid);
        for (int id : ids) {
            rated.tags[id]++;
            tagTimes[id]++;
        }
        if (bySender) {
            o.isSuComment = 1;
        } else {
            o.isRuComment = 1;
        }
        // Each rating earns the rater a 3-reward coupon for 30 days, which is returned.
        Coupon coupon = newCoupon(3, 30);
        caller.coupons.add(coupon);
        return ok("data", couponJson(coupon));
    }

    private Map<String, Object> addComplain(User caller, Request r) {
        Order o = orders.get(r.param("orderId"));
        // Only the courier may complain, and only about an order cancelled before payment (4) or
        // after it (5).
        if (o == null || (o.status != 4 && o.status != 5) || !caller.userId.equals(o.ruid)) {
            return fail(301, "订单不能投诉");
        }
        String tid = r.param("tid");
        // Reason id 999 needs a message of its own.
        if (tid.isEmpty() || ("999".equals(tid) && r.param("msg").isEmpty())) {
            return fail(201, "请选择投诉原因");
        }
        complaints.add(o.carryOrderId + " " + tid + " " + r.param("msg"));
        return ok();
    }

    // ---------------------------------------------------------------- coupons, money

    private Coupon newCoupon(int reward, int days) {
        Coupon c = new Coupon();
        c.id = nextId++;
        c.reward = reward;
        c.status = 1;
        c.validUntil = System.currentTimeMillis() + days * DAY;
        return c;
    }

    private Map<String, Object> couponJson(Coupon c) {
        // Reading a usable coupon past its date stores status 3, so later checks in doPay see it
        // as expired. Other statuses never change here.
        if (c.status == 1 && c.validUntil < System.currentTimeMillis()) {
            c.status = 3;
        }
        return Json.obj("id", c.id, "reward", c.reward, "status", c.status, "validDate", date(c.validUntil));
    }

    private Map<String, Object> findUserCoupon(User caller) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : caller.coupons) {
            list.add(couponJson(c));
        }
        return ok("data", list);
    }

    private Map<String, Object> fetchMoney(User caller, Request r) {
        double amount;
        try {
            // A non-numeric amount fails here with 201, before the openid and sign checks.
            amount = Double.parseDouble(r.param("amount"));
        } catch (NumberFormatException e) {
            return fail(201, "金额不正确");
        }
        if (r.param("openid").isEmpty() || amount <= 0) {
            return fail(201, "参数错误");
        }
        // The tolerance absorbs double rounding: a balance of 0.7 - 0.4 is 0.29999999999999993,
        // and a withdrawal of 0.3 still passes.
        if (amount > caller.balance + 1e-6) {
            return fail(301, "余额不足");
        }
        caller.balance -= amount;
        transfers.add(r.param("openid") + " " + amount);
        StandIn.log("transfer " + amount + " to WeChat user " + r.param("openid"));
        return ok();
    }

    private Map<String, Object> preOrder(User caller, Request r) {
        PayOrder pay = payOrders.get(r.param("payOrderId"));
        // The pay order must exist, be unpaid and belong to an order the caller sent.
        if (pay == null || pay.paid || !caller.userId.equals(orders.get(pay.carryOrderId).suid)) {
            return fail(301, "支付订单不存在");
        }
        String prepayId = wechat.unifiedOrder(pay.payOrderId, pay.amount);
        String nonce = token();
        // The timestamp is in seconds, and the nonce reuses the token generator.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String appId = r.param("appId");
        String partnerId = WeChatServer.MERCHANT_ID;
        // The fields are joined in key order (appid, noncestr, package, partnerid, prepayid,
        // timestamp), the merchant key is appended, and the uppercase MD5 hex of that string is
        // the sign.
        String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + WeChatServer.MERCHANT_KEY).toUpperCase();
        return ok("wxpayorder", Json.obj("appid", appId, "partnerid", partnerId, "prepayid", prepayId,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp, "sign", sign));
    }

    /** WeChat's pay server tells the app's backend that a pay order is paid. */
    synchronized Map<String, Object> wxNotify(String payOrderId, String transactionId) {
        PayOrder pay = payOrders.get(payOrderId);
        if (pay == null) {
            return fail(201, "支付订单不存在");
        }
        // A repeated notification for the same pay order still answers ok, but its effects happen
        // only once.
        if (!pay.paid) {
            StandIn.log("pay order " + payOrderId + " paid, transaction " + transactionId);
            paid(pay);
        }
        return ok();
    }

    private void paid(PayOrder pay) {
        pay.paid = true;
        Order o = orders.get(pay.carryOrderId);
        if (pay.coupon != null) {
            pay.coupon.status = 2;
        }
        // Stage 1 moves the order from 2 to 3, and stage 2 completes it from 3. An order whose
        // status has since changed is left as it is.
        if (pay.stage == 1 && o.status == 2) {
            setStatus(o, 3);
        } else if (pay.stage == 2 && o.status == 3) {
            complete(o);
        }
    }

    private void complete(Order o) {
        // The courier gets the real price plus the tip: with a deposit of 50, a tip of 5 and a
        // price of 80, that is 85.
        o.receiveMoney = o.realPrice + o.tip;
        User courier = users.get(o.ruid);
        courier.balance += o.receiveMoney;
        courier.deal++;
        users.get(o.suid).deal++;
        setStatus(o, 7);
    }

    private void setStatus(Order o, int status) {
        o.status = status;
        // Every status change stamps updateTime, which orderJson also sends as _version_.
        o.updateTime = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> initOrder(User caller, Request r) {
        // The suid sent must be the caller's own id, and the description must not be blank.
        if (!caller.userId.equals(r.param("suid")) || r.param("description").trim().isEmpty()) {
            return fail(201, "订单信息不完整");
        }
        Order o = new Order();
        try {
            o.type = Integer.parseInt(r.param("type"));
            o.frontMoney = Double.parseDouble(r.param("frontMoney"));
            o.tip = Double.parseDouble(r.param("tip"));
            // An empty evaluatePrice counts as 0; any other non-number fails with 201.
            o.evaluatePrice = r.param("evaluatePrice").isEmpty() ? 0 : Integer.parseInt(r.param("evaluatePrice"));
        } catch (NumberFormatException e) {
            return fail(201, "金额不正确");
        }
        if (o.frontMoney < 0 || o.tip < 0) {
            return fail(201, "金额不正确");
        }
        o.carryOrderId = "CO" + nextId++;
        o.suid = caller.userId;
        o.description = r.param("description");
        o.receiveTime = r.param("receiveTime");
        o.addrArea = r.param("addrArea");
        o.addrAreaCode = r.param("addrAreaCode");
        o.buyAddr = r.param("buyAddr");
        o.buyAddrCode = r.param("buyAddrCode");
        // Until the price is confirmed, the sender owes the deposit plus the tip.
        o.needPayMoney = o.frontMoney + o.tip;
        o.createTime = System.currentTimeMillis();
        setStatus(o, 1);
        orders.put(o.carryOrderId, o);
        return ok("carryOrder", orderJson(o));
    }

    private Map<String, Object> receiveOrder(User caller, Request r) {
        Order o = orders.get(r.param("carryOrderId"));
        // The ruid sent must be the caller's own id.
        if (o == null || !caller.userId.equals(r.param("ruid"))) {
            return fail(201, "订单不存在");
        }
        if (o.suid.equals(caller.userId)) {
            return fail(301, "不能接自己发布的订单");
        }
        // Only an open order (status 1) can be taken, so a second taker gets 301.
        if (o.status != 1) {
            return fail(301, "订单已被别人接走了");
        }
        o.ruid = caller.userId;
        setStatus(o, 2);
        return ok("carryOrder", orderJson(o));
    }

    private Map<String, Object> doPay(User caller, Request r) {
        Order o = orders.get(r.param("carryOrderId"));
        if (o == null || !o.suid.equals(caller.userId) || o.status != 2) {
            return fail(301, "订单当前不能支付");
        }
        Coupon coupon = null;
        String couponId = r.param("couponId");
        // An empty couponId or "0" means no coupon. Otherwise the id must name one of the caller's
        // coupons.
        if (!couponId.isEmpty() && !"0".equals(couponId)) {
            for (Coupon c : caller.coupons) {
                if (String.valueOf(c.id).equals(couponId)) {
                    coupon = c;
                }
            }
            // couponJson runs first so that an expired coupon is caught; a coupon tied to another
            // unpaid pay order (5) is refused as well.
            if (coupon == null || (Integer) couponJson(coupon).get("status") != 1) {
                return fail(301, "优惠券不可用");
            }
        }
        // With a deposit of 10, a tip of 2 and a reward of 5 the amount is 7; with 2 + 1 - 5 it is
        // 0. Each call creates a new stage-1 pay order.
        PayOrder pay = newPayOrder(o, Math.max(0, o.frontMoney + o.tip - (coupon == null ? 0 : coupon.reward)), 1);
        pay.coupon = coupon;
        // A zero amount is marked paid at once and moves the order to 3 without WeChat Pay.
        // Otherwise the coupon is tied up (5) until the notification marks it used.
        if (pay.amount == 0) {
            paid(pay);
        } else if (coupon != null) {
            coupon.status = 5;
        }
        return ok("amount", pay.amount, "payOrderId", pay.payOrderId, "carryOrderId", o.carryOrderId, "prePayId", "");
    }

    private PayOrder newPayOrder(Order o, double amount, int stage) {
        PayOrder pay = new PayOrder();
        pay.payOrderId = "PO" + nextId++;
        pay.carryOrderId = o.carryOrderId;
        pay.amount = amount;
        pay.stage = stage;
        payOrders.put(pay.payOrderId, pay);
        // The order always points at its latest pay order.
        o.payOrderId = pay.payOrderId;
        return pay;
    }

    private Map<String, Object> confirmPrice(User caller, Request r) {
        Order o = orders.get(r.param("carryOrderId"));
        // Only the sender can confirm a price, and only once the deposit is paid (status 3).
        if (o == null || !o.suid.equals(caller.userId) || o.status != 3) {
            return fail(301, "订单当前不能确认价格");
        }
        double realPrice;
        try {
            realPrice = Double.parseDouble(r.param("realPrice"));
        } catch (NumberFormatException e) {
            return fail(201, "价格不正确");
        }
        if (realPrice < 0) {
            return fail(201, "价格不正确");
        }
        // With a deposit of 50, a price of 80 leaves a difference of 30 for a stage-2 pay order. A
        // price of 40 gives -10, which subtracting adds to the sender's balance, and the order
        // completes at once.
        double difference = realPrice - o.frontMoney;
        o.realPrice = realPrice;
        o.appendMoney = difference;
        o.needPayMoney = realPrice + o.tip;
        if (difference <= 0) {
            // the deposit covers the price: what is over goes back to the sender
            users.get(o.suid).balance -= difference;
            complete(o);
            return ok("amount", difference, "payOrderId", "", "carryOrderId", o.carryOrderId, "prepayId", "", "status", 7);
        }
        PayOrder pay = newPayOrder(o, difference, 2);
        return ok("amount", difference, "payOrderId", pay.payOrderId, "carryOrderId", o.carryOrderId, "prepayId", "",
                "status", o.status);
    }

    private Map<String, Object> cancelOrder(User caller, Request r) {
        Order o = orders.get(r.param("carryOrderId"));
        // Only the sender can cancel, and only while the status is 1, 2 or 3.
        if (o == null || !o.suid.equals(caller.userId) || o.status < 1 || o.status > 3) {
            return fail(301, "订单当前不能取消");
        }
        // A blank cancelReason falls back to the message parameter.
        o.cancelReason = r.param("cancelReason").trim().isEmpty() ? r.param("message") : r.param("cancelReason");
        if (o.status == 3) {
            // deposit and tip were paid: they go back to the sender
            users.get(o.suid).balance += o.frontMoney + o.tip;
            setStatus(o, 5);
        } else {
            // Nothing has been paid by status 1 or 2, so nothing is refunded.
            setStatus(o, 4);
        }
        return ok("carryOrder", orderJson(o));
    }

    private Map<String, Object> getUserOrder(Request r) {
        Order o = orders.get(r.param("orderId"));
        return o == null ? fail(201, "订单不存在") : ok("carryOrder", orderJson(o));
    }

    private Map<String, Object> getUserOrders(User caller, Request r) {
        String type = r.param("type");
        List<String> ids = Arrays.asList(r.param("orderIds").split(","));
        List<Object> list = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        // Walks from the newest order. "all" lists every order the caller is party to, "releated"
        // leaves out statuses 4, 5 and 7, and "batch" keeps only the ids given. Any other type
        // gives an empty list.
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            boolean mine = o.suid.equals(caller.userId) || o.ruid.equals(caller.userId);
            boolean running = o.status != 4 && o.status != 5 && o.status != 7;
            if (mine && ("all".equals(type) || ("releated".equals(type) && running)
                    || ("batch".equals(type) && ids.contains(o.carryOrderId)))) {
                list.add(orderJson(o));
            }
        }
        return ok("orderList", list);
    }

    private Map<String, Object> search(Request r) {
        String from = "*", to = "*";
        // "fc:" matches addrAreaCode and "tc:" matches buyAddrCode; "*" matches anything, and a
        // later term of the same kind replaces an earlier one.
        for (String term : r.param("q").split(",")) {
            if (term.startsWith("fc:")) {
                from = term.substring(3);
            } else if (term.startsWith("tc:")) {
                to = term.substring(3);
            }
        }
        // A missing or non-numeric cp or ps gives 1 or 30, and values below 1 are raised to 1.
        int page = Math.max(1, parseInt(r.param("cp"), 1));
        int size = Math.max(1, parseInt(r.param("ps"), 30));
        List<Order> found = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            // Only open orders (status 1) are found, newest first.
            if (o.status == 1 && ("*".equals(from) || from.equals(o.addrAreaCode)) && ("*".equals(to) || to.equals(o.buyAddrCode))) {
                found.add(o);
            }
        }
        List<Object> data = new ArrayList<>();
        // Page 2 with size 30 takes indexes 30 to 59, clipped to what was found; total is always
        // the full count.
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            data.add(orderJson(found.get(i)));
        }
        return ok("data", data, "total", found.size());
    }

    private Map<String, Object> uploadPic(Request r) {
        Order o = orders.get(r.param("carryOrderId"));
        Part picture = r.parts.get("pictureFile");
        if (o == null || picture == null || picture.data.length == 0) {
            return fail(201, "图片或订单不存在");
        }
        // The path takes a fresh number and is stored without the host; the returned URL adds the
        // upload host, which handle serves from pictures.
        String path = "/pic/" + (nextId++) + ".png";
        pictures.put(path, picture.data);
        ("2".equals(r.param("type")) ? o.rpics : o.spics).add(UPLOAD_HOST + path);
        return ok("picPath", UPLOAD_HOST + path);
    }

    private Map<String, Object> orderJson(Order o) {
        List<Object> spics = new ArrayList<>();
        for (String p : o.spics) {
            spics.add(Json.obj("picPath", p));
        }
        List<Object> rpics = new ArrayList<>();
        for (String p : o.rpics) {
            rpics.add(Json.obj("picPath", p));
        }
        // reward is always 0, isappended is 1 only when the confirmed price exceeded the deposit,
        // and ispayedToRecv is 1 only at status 7.
        return Json.obj("carryOrderId", o.carryOrderId, "status", o.status, "type", o.type, "suid", o.suid,
                "ruid", o.ruid, "description", o.description, "addrArea", o.addrArea, "addrAreaCode", o.addrAreaCode,
                "buyAddr", o.buyAddr, "buyAddrCode", o.buyAddrCode, "receiveTime", o.receiveTime,
                "createTime", date(o.createTime), "updateTime", date(o.updateTime), "frontMoney", o.frontMoney,
                "tip", o.tip, "reward", 0, "realPrice", o.realPrice, "needPayMoney", o.needPayMoney,
                "appendMoney", o.appendMoney, "receiveMoney", o.receiveMoney, "evaluatePrice", o.evaluatePrice,
                "payOrderId", o.payOrderId, "cancelReason", o.cancelReason, "isSuComment", o.isSuComment,
                "isRuComment", o.isRuComment, "isappended", o.appendMoney > 0 ? 1 : 0,
                "ispayedToRecv", o.status == 7 ? 1 : 0, "_version_", String.valueOf(o.updateTime),
                "spicList", spics, "rpicList", rpics);
    }

    // ---------------------------------------------------------------- configuration

    private Map<String, Object> configData(Request r) {
        List<Object> list = new ArrayList<>();
        // Only typeKey "comment" lists the cancel reasons, with 1-based ids; any other key gives
        // an empty list.
        if ("comment".equals(r.param("typeKey"))) {
            for (int i = 0; i < CANCEL_REASONS.length; i++) {
                list.add(Json.obj("id", i + 1, "key", String.valueOf(i + 1), "value", CANCEL_REASONS[i]));
            }
        }
        return ok("configDatas", list);
    }

    private Map<String, Object> configAmount(Request r) {
        // A non-numeric type becomes 0 and, like anything outside 1 to 4, fails with 201.
        int type = parseInt(r.param("type"), 0);
        if (type < 1 || type > PRESETS.length) {
            return fail(201, "类型不存在");
        }
        return ok("frontMoney", PRESETS[type - 1][0], "tip", PRESETS[type - 1][1]);
    }

    private Map<String, Object> playPics() {
        List<Object> list = new ArrayList<>();
        String[][] banners = {{"新用户送优惠券", "/client/rule.html"}, {"常见问题", "/client/question/qa.html"}};
        for (int i = 0; i < banners.length; i++) {
            // Each banner's picture path is one that staticPage answers, and createTime is the
            // time of the request.
            list.add(Json.obj("id", i + 1, "picPath", STATIC_HOST + "/pic/banner" + (i + 1) + ".png",
                    "viewPath", STATIC_HOST + banners[i][1], "name", banners[i][0], "description", banners[i][0],
                    "createTime", date(System.currentTimeMillis())));
        }
        return ok("playPics", list);
    }

    private Map<String, Object> requestForUpdate(Request r) {
        // The checks run in order: app name (431), known cert (432), then version (433 once
        // versionCode reaches the latest). A non-numeric versionCode counts as 0, so an update is
        // offered.
        if (!APP_NAME.equals(r.param("appName"))) {
            return fail(431, "应用不存在");
        }
        if (!knownCerts.contains(r.param("cert"))) {
            return fail(432, "应用签名不正确");
        }
        if (parseInt(r.param("versionCode"), 0) >= LATEST_VERSION_CODE) {
            return fail(433, "已是最新版本");
        }
        return ok("versionCode", LATEST_VERSION_CODE, "versioName", "1.0", "forceUpdate", false,
                "updatelogs", "", "downloadUrl", STATIC_HOST + "/client/app.apk");
    }

    private Map<String, Object> feedback(User caller, Request r) {
        String msg = r.param("msg").trim();
        // The trimmed message must hold 1 to 1500 characters.
        if (msg.isEmpty() || msg.length() > 1500) {
            return fail(201, "反馈内容不正确");
        }
        feedbacks.add(caller.userId + ": " + msg);
        return ok();
    }

    private Map<String, Object> shareCoupon(User caller, Request r) {
        // t=2 gives the invitation share. Any other value shares an order, and the caller must be
        // its sender or its courier.
        if ("2".equals(r.param("t"))) {
            return ok("url", STATIC_HOST + "/share/invite.html?from=" + caller.userId, "title", "邀请你一起来跑腿",
                    "content", "注册即送优惠券，帮人带东西还能赚钱", "shareDescription", "注册即送优惠券，帮人带东西还能赚钱",
                    "image", STATIC_HOST + "/pic/banner1.png");
        }
        Order o = orders.get(r.param("orderId"));
        if (o == null || (!o.suid.equals(caller.userId) && !o.ruid.equals(caller.userId))) {
            return fail(201, "订单不存在");
        }
        return ok("url", STATIC_HOST + "/share/order.html?orderId=" + o.carryOrderId + "&from=" + caller.userId,
                "title", "我完成了一单跑腿", "content", o.description, "shareDescription", "我完成了一单跑腿：" + o.description,
                "image", STATIC_HOST + "/pic/banner1.png");
    }

    private Response staticPage(String path) {
        if (path.startsWith("/pic/banner")) {
            // Any banner path containing a 1 gets the first colour, and all others get the second.
            return new Response(200, "image/png", Png.solid(320, 96, path.contains("1") ? 0xFF8800 : 0x2A7BD4));
        }
        // The page map is rebuilt on every call; paths it does not hold get 404.
        Map<String, String> pages = new LinkedHashMap<>();
        pages.put("/client/agreement.html", "服务协议：用户发布的订单须真实合法，帮带人按约定购买并送达。");
        pages.put("/client/rule.html", "优惠券规则：每张优惠券在有效期内可抵扣一次定金和小费。");
        pages.put("/client/question/qa.html", "常见问题：发单后等待他人接单，接单后支付定金，确认价格后完成订单。");
        pages.put("/client/about.html", "关于我们：帮你从另一个城市带回想要的东西。");
        pages.put("/share/order.html", "好友完成了一单跑腿，快来看看吧。");
        pages.put("/share/invite.html", "好友邀请你注册，注册即送优惠券。");
        String text = pages.get(path);
        return text == null ? Response.text(404, "no such page")
                : Response.text(200, "<html><body><p>" + text + "</p></body></html>");
    }

    // ---------------------------------------------------------------- helpers

    private static int parseInt(String s, int fallback) {
        try {
            // Both a null and a non-numeric string give the fallback.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String date(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Hashes the UTF-8 bytes and writes 32 lowercase hex characters; the checked exception
            // from getInstance is rethrown unchecked.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
