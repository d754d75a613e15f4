/*
 * Stands in for the app's own server, which is not here: the JSON-over-HTTP API that the rider app
 * talks to (contract: the Model and Protocol classes), plus endpoints for the parties the app
 * meets through that server: the drivers (/driver/*) and the operator (/operator/*). Verify codes
 * sent by SMS are printed. Everything is kept in memory and arises from use; only the driver
 * roster and the price config are set here.
 *
 * Start:  java stubs/server/EcxServer.java [port]      (127.0.0.1, port 8089 by default)
 * Tests:  EcxServer server = EcxServer.start(8089); ... server.verifyCode(mobile) ... server.stop();
 *
 * Requests: HTTP POST, form field "json" (urlencoded, or a multipart part beside file parts)
 * holding the request object; signed-in requests carry "session": {uid, sid}. Answers: one JSON
 * object with succeed 1|0, error_code (APIErrorCode values; 99 for any other failure, which
 * error_desc tells) and error_desc, plus the fields of the endpoint.
 */
package net.galtenex.ecx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class EcxServer {

    // Error codes: those of APIErrorCode, and OTHER for every failure that has none there.
    static final int SESSION_EXPIRE = 1, MOBILE_NOT_EXIST = 3, ERROR_PASSWORD = 6, MOBILE_EXIST = 7,
            NICKNAME_EXIST = 10, OTHER = 99;

    /** Order states. */
    static final int WAITING = 0, ACCEPTED = 1, ON_TRIP = 2, TO_PAY = 3, PAID = 4, CANCELLED = 8;

    /** How long a coupon stays valid, in seconds. */
    static final int MONTH = 30 * 24 * 3600;

    /**
     * The price config of service 1 (打车), in fen: prices_base start fee, per minute, per km,
     * minimum; prices_ext two long-distance bands (per km inside start..end km) and two night
     * bands (per km when the ride starts from start o'clock up to end o'clock).
     */
    static final int[] PRICES_BASE = {1000, 40, 200, 1300};
    static final int[][] PRICES_EXT = {{100, 15, 30}, {150, 30, 999}, {80, 22, 24}, {120, 0, 6}};

    /** A failed request: its error code and the text shown to the user. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static Fail fail(String desc) {
        return new Fail(OTHER, desc);
    }

    static void failIf(boolean failed, String desc) {
        failIf(failed, OTHER, desc);
    }

    static void failIf(boolean failed, int code, String desc) {
        if (failed) {
            throw new Fail(code, desc);
        }
    }

    interface Route {
        Map<String, Object> answer(Req q) throws Exception;
    }

    class User {
        int id, gender = -1, coin;
        String mobile, password, nickname = "", age = "", avatar, inviteCode;
        boolean usedInvite;
        Cert[] certs = {null, new Cert(1), new Cert(2)};
        List<Message> messages = new ArrayList<>();
        List<Map<String, Object>> coins = new ArrayList<>();

        Map<String, Object> json() {
            List<Object> certified = new ArrayList<>();
            for (int t = 1; t <= 2; t++) {
                if (certs[t].state == 1) {
                    certified.add(map("id", t, "name", t == 1 ? "实名认证" : "车主认证"));
                }
            }
            return map("id", id, "nickname", nickname, "mobile_phone", mobile, "age", age, "gender", gender,
                    "avatar", photo(avatar), "my_certification", certified);
        }
    }

    /** An application for a certification: state -1 never applied, 0 pending, 1 approved, 2 refused. */
    static class Cert {
        final int type;
        int state = -1;
        List<String> photos = new ArrayList<>();

        Cert(int type) {
            this.type = type;
        }
    }

    /** A driver of the roster, with the car, the service it drives (1 打车, 2 代驾) and its ratings. */
    class Driver {
        final int id, service;
        final String name, nickname, mobile, plate, carModel, avatar;
        int rated, good;
        Order current;

        Driver(String name, String nickname, String mobile, String plate, String carModel, int service,
                int colour, int rated, int good) {
            this.id = drivers.size() + 1;
            this.name = name;
            this.nickname = nickname;
            this.mobile = mobile;
            this.plate = plate;
            this.carModel = carModel;
            this.service = service;
            this.rated = rated;
            this.good = good;
            this.avatar = "driver" + id + ".png";
            files.put(avatar, png(colour));
        }

        Map<String, Object> json() {
            return map("id", id, "name", name, "nickname", nickname, "mobile_phone", mobile, "age", "",
                    "gender", 1, "avatar", photo(avatar), "my_certification", new ArrayList<>(),
                    "comment_goodrate", String.format("%.2f", rated == 0 ? 1.0 : good / (double) rated));
        }
    }

    class Order {
        int id, service, status, offerDistance, offerDuration, offerPrice, tip, told, rank;
        int fare = -1, couponId, getCouponId;
        String sn, comment;
        long createdAt, startedAt;
        boolean invoiced;
        Object starting, destination;
        User user;
        Driver driver;

        /** The fare so far in fen (without tip) and its parts: start, time, distance, min, total. */
        int[] parts() {
            if (status != ON_TRIP) {
                return price(service, offerDistance, offerDuration, startedAt == 0 ? createdAt : startedAt);
            }
            long elapsed = Math.max(0, now() - startedAt);
            int dist = (int) (offerDistance * Math.min(1.0, elapsed / (double) Math.max(1, offerDuration)));
            return price(service, dist, (int) elapsed, startedAt);
        }

        /** The price in fen, tip included: the estimate until the trip starts, then the fare. */
        int total() {
            if (fare >= 0) {
                return fare + tip;
            }
            return status != ON_TRIP ? offerPrice + tip : parts()[4] + tip;
        }

        Map<String, Object> json() {
            int[] p = parts();
            Map<String, Object> m = map("id", id, "order_sn", sn, "order_status", status,
                    "price", yuan(total()), "tip", tip / 100, "location", starting, "destination", destination,
                    "pricedetail", map("start", yuan(p[0]), "min", yuan(p[3]), "distance", yuan(p[2]),
                            "time", yuan(p[1])),
                    "created_at", String.valueOf(createdAt));
            if (driver != null) {
                m.put("employee", driver.json());
                m.put("car", map("license_plate", driver.plate, "car_version", driver.carModel));
            }
            if (rank > 0) {
                m.put("employer_comment", map("rank", rank, "content", map("text", comment)));
            }
            return m;
        }
    }

    class Coupon {
        int id, type, value;
        double useLimit;
        String name;
        long endTime, usedAt;
        User user;

        /** 0 used, 1 usable, 2 expired. */
        int state() {
            return usedAt > 0 ? 0 : endTime < now() ? 2 : 1;
        }

        Map<String, Object> json() {
            return map("id", id, "name", name, "value", value, "state", state(),
                    "use_limit", useLimit, "end_time", String.valueOf(endTime), "updated_at",
                    String.valueOf(usedAt > 0 ? usedAt : endTime));
        }
    }

    static class Message {
        int id;
        String content;
        boolean read;
        long at;

        Map<String, Object> json() {
            return map("id", id, "content", content, "is_readed", read ? 1 : 0, "created_at", String.valueOf(at));
        }
    }

    // ---- state

    private HttpServer http;
    private int port;
    private final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final Map<Integer, Coupon> offers = new HashMap<>();
    /** The riders' reports about their drivers, kept for the operator. */
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    // ---- start and stop

    /** Starts a server on 127.0.0.1:port (0 picks a free port; see port()). */
    public static EcxServer start(int port) throws IOException {
        EcxServer server = new EcxServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        server.port = server.http.getAddress().getPort();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return port;
    }

    /** The verify code sent by SMS to mobile and not yet used, or null. */
    public synchronized String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        EcxServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("EcxServer listening on http://127.0.0.1:" + server.port());
    }

    EcxServer() {
        drivers.add(new Driver("王建国", "老王", "13911110001", "京B·T2871", "现代伊兰特", 1, 0x3F7FBF, 50, 47));
        drivers.add(new Driver("李明", "明哥", "13911110002", "京B·Y5532", "大众桑塔纳", 1, 0x4FA36B, 48, 44));
        drivers.add(new Driver(null, "张师傅", "13911110003", "京B·Q0917", "丰田卡罗拉", 1, 0xC9813A, 31, 30));
        drivers.add(new Driver("赵刚", "赵师傅", "13911110004", "京N·8K326", "别克君威", 2, 0x8A5CB8, 64, 61));
        drivers.add(new Driver("陈立新", "小陈", "13911110005", "京N·2H719", "本田雅阁", 2, 0xB84A4A, 22, 19));
        userRoutes();
        walletRoutes();
        orderRoutes();
        otherPartyRoutes();
    }

    // ---- the rider's account

    private void userRoutes() {
        on("/user/sendverifycode", q -> {
            sendCode(q.s("mobile"));
            return null;
        });
        on("/user/signup", q -> {
            String mobile = q.s("mobile");
            failIf(byMobile(mobile) != null, MOBILE_EXIST, "该手机号已注册");
            checkPassword(q.s("password"));
            useCode(mobile, q.s("verify_code"));
            return signedIn(newUser(mobile, q.s("password")));
        });
        on("/user/signin", q -> {
            User u = byMobile(q.s("mobile"));
            failIf(u == null, MOBILE_NOT_EXIST, "该手机号未注册");
            checkOwnPassword(u, q.s("password"), "密码错误");
            return signedIn(u);
        });
        on("/user/siginviasms", q -> {
            String mobile = q.s("mobile");
            useCode(mobile, q.s("verify_code"));
            User u = byMobile(mobile);
            return signedIn(u != null ? u : newUser(mobile, null));
        });
        on("/user/forget-password", q -> {
            User u = byMobile(q.s("mobile"));
            failIf(u == null, MOBILE_NOT_EXIST, "该手机号未注册");
            checkPassword(q.s("password"));
            useCode(u.mobile, q.s("verify_code"));
            u.password = q.s("password");
            return null;
        });
        on("/user/sendverifycodebyuid", q -> {
            q.user();
            failIf(byMobile(q.s("mobile")) != null, MOBILE_EXIST, "该手机号已被使用");
            sendCode(q.s("mobile"));
            return null;
        });
        on("/user/change-mobile", q -> {
            User u = q.user();
            checkOwnPassword(u, q.s("password"), "密码错误");
            failIf(byMobile(q.s("mobile")) != null, MOBILE_EXIST, "该手机号已被使用");
            useCode(q.s("mobile"), q.s("verify_code"));
            u.mobile = q.s("mobile");
            return map("user", u.json());
        });
        on("/user/change-password", q -> {
            User u = q.user();
            checkOwnPassword(u, q.s("old_password"), "原密码错误");
            checkPassword(q.s("password"));
            u.password = q.s("password");
            return null;
        });
        on("/user/check-password", q -> {
            checkOwnPassword(q.user(), q.s("password"), "密码错误");
            return null;
        });
        on("/user/change-profile", q -> {
            User u = q.user();
            if (q.has("nickname")) {
                String nickname = q.s("nickname").trim();
                failIf(nickname.isEmpty(), "昵称不能为空");
                for (User other : users) {
                    failIf(other != u && nickname.equals(other.nickname), NICKNAME_EXIST, "该昵称已被使用");
                }
                u.nickname = nickname;
            }
            if (q.has("age")) {
                failIf(!q.s("age").matches("\\d{1,3}"), "请输入正确的年龄");
                u.age = q.s("age");
            }
            if (q.has("gender")) {
                failIf(q.i("gender") != 0 && q.i("gender") != 1, "性别不正确");
                u.gender = q.i("gender");
            }
            return map("user", u.json());
        });
        on("/user/change-avatar", q -> {
            User u = q.user();
            byte[] image = q.files.get("avatar");
            failIf(image == null || image.length == 0, "请选择头像图片");
            u.avatar = "avatar" + u.id + "_" + nextId++ + ".jpg";
            files.put(u.avatar, image);
            return map("user", u.json());
        });
        on("/user/info", q -> map("user", q.user().json()));
        on("/user/my-certification", q -> {
            Cert c = cert(q.user(), q.i("type"));
            return map("apply_certify", map("type", c.type, "state", c.state));
        });
        on("/user/apply-certify", q -> {
            User u = q.user();
            Cert c = cert(u, q.i("type"));
            failIf(c.state == 0, "认证正在审核中，请等待");
            failIf(c.state == 1, "您已通过认证");
            List<String> photos = new ArrayList<>();
            if (c.type == 1) {
                failIf(q.blank("real_name", "identity_card"), "请填写真实姓名和身份证号");
            } else {
                for (int i = 0; i < 5; i++) {
                    byte[] photo = q.files.get("photo" + i);
                    failIf(photo == null || photo.length == 0, "请上传全部五张照片");
                    String name = "certify" + u.id + "_" + nextId++ + ".jpg";
                    files.put(name, photo);
                    photos.add(name);
                }
            }
            c.photos = photos;
            c.state = 0;
            return null;
        });
        on("/user/invite-code", q -> map("invite_code", q.user().inviteCode));
        on("/user/use-invite-code", q -> {
            User u = q.user();
            String code = q.s("invite_code").trim().toUpperCase();
            failIf(code.isEmpty(), "请输入邀请码");
            User inviter = byInviteCode(code);
            failIf(inviter == null, "邀请码不存在");
            failIf(inviter == u, "不能使用自己的邀请码");
            failIf(u.usedInvite, "您已使用过邀请码");
            u.usedInvite = true;
            coupons.add(coupon(u, 1, "新人打车券", 10, 0));
            coupons.add(coupon(inviter, 2, "邀请奖励优惠券", 5, 20));
            return null;
        });
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.password = password;
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(chars.charAt(random.nextInt(chars.length())));
            }
            u.inviteCode = code.toString();
        } while (byInviteCode(u.inviteCode) != null);
        users.add(u);
        return u;
    }

    private User byInviteCode(String code) {
        return users.stream().filter(u -> code.equals(u.inviteCode)).findFirst().orElse(null);
    }

    private Map<String, Object> signedIn(User u) {
        String sid = String.format("%016x%016x", random.nextLong(), random.nextLong());
        sessions.put(sid, u.id);
        return map("session", map("uid", u.id, "sid", sid), "user", u.json());
    }

    private User byMobile(String mobile) {
        return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private static void checkPassword(String password) {
        failIf(password.length() < 6 || password.length() > 20, "密码长度应为6到20位");
    }

    private static void checkOwnPassword(User u, String password, String desc) {
        failIf(u.password == null || !u.password.equals(password), ERROR_PASSWORD, desc);
    }

    private static Cert cert(User u, int type) {
        failIf(type != 1 && type != 2, "认证类型不正确");
        return u.certs[type];
    }

    /** Sends a verify code by SMS: the code is printed, and kept for the mobile until it is used. */
    private void sendCode(String mobile) {
        failIf(!mobile.matches("1\\d{10}"), "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("verify code for " + mobile + ": " + code);
    }

    private void useCode(String mobile, String code) {
        failIf(code.isEmpty() || !code.equals(codes.get(mobile)), "验证码错误");
        codes.remove(mobile);
    }

    // ---- wallet: coupons, coins, messages

    private void walletRoutes() {
        on("/coupon/list", q -> {
            User u = q.user();
            List<Coupon> list = new ArrayList<>();
            for (Coupon c : coupons) {
                boolean wanted = q.has("type") ? c.type == q.i("type") : c.state() == 1 && c.useLimit <= q.d("money");
                if (c.user == u && wanted) {
                    list.add(c);
                }
            }
            return page("coupons", newestFirst(list, c -> c.json()), q);
        });
        on("/coupon/my-coupon-count", q -> {
            User u = q.user();
            return map("count", coupons.stream().filter(c -> c.user == u && c.type == q.i("type") && c.state() == 1)
                    .count());
        });
        on("/coupon/can-get-coupon", q -> {
            User u = q.user();
            double price = q.d("price");
            if (price < 10) {
                return null;
            }
            int value = price >= 50 ? 10 : 5;
            Coupon c = coupon(u, 2, "支付返券", value, value * 4);
            offers.put(c.id, c);
            return map("coupon", c.json());
        });
        on("/user/coin", q -> map("coin", String.valueOf(q.user().coin)));
        on("/user/coin-history", q -> page("coins", newestFirst(q.user().coins, c -> c), q));
        on("/message/all", q -> page("messages", newestFirst(q.user().messages, m -> m.json()), q));
        on("/message/read", q -> {
            for (Message m : q.user().messages) {
                if (m.id == q.i("id")) {
                    m.read = true;
                    return null;
                }
            }
            throw fail("消息不存在");
        });
        on("/message/unread-count", q -> map("unread", q.user().messages.stream().filter(m -> !m.read).count()));
    }

    /** A new coupon for u, valid for 30 days; it is u's once it is added to coupons. */
    private Coupon coupon(User u, int type, String name, int value, double useLimit) {
        Coupon c = new Coupon();
        c.id = nextId++;
        c.user = u;
        c.type = type;
        c.name = name;
        c.value = value;
        c.useLimit = useLimit;
        c.endTime = now() + MONTH;
        return c;
    }

    private void tell(User u, String content) {
        Message m = new Message();
        m.id = nextId++;
        m.content = content;
        m.at = now();
        u.messages.add(m);
    }

    // ---- orders

    private void orderRoutes() {
        on("/config/price", q -> {
            List<Object> base = new ArrayList<>(), ext = new ArrayList<>();
            for (int price : PRICES_BASE) {
                base.add(map("price", price));
            }
            for (int[] band : PRICES_EXT) {
                ext.add(map("price", band[0], "start", band[1], "end", band[2]));
            }
            return map("configs", List.of(map("service_type_id", 1, "prices_base", base, "prices_ext", ext)));
        });
        on("/order/publish", q -> {
            User u = q.user();
            boolean places = q.json.get("starting") instanceof Map && q.json.get("destination") instanceof Map;
            failIf(!places, "请选择起点和终点");
            failIf(q.i("service_type_id") != 1 && q.i("service_type_id") != 2, "服务类型不正确");
            failIf(q.i("offer_price") <= 0 || q.i("tip") < 0, "价格不正确");
            Order o = new Order();
            o.id = orders.size() + 1;
            o.user = u;
            o.service = q.i("service_type_id");
            o.starting = q.json.get("starting");
            o.destination = q.json.get("destination");
            o.offerDistance = q.i("offer_distance");
            o.offerDuration = q.i("offer_duration");
            o.offerPrice = q.i("offer_price");
            o.tip = q.i("tip");
            o.createdAt = now();
            o.sn = String.format("%d%06d", o.createdAt, o.id);
            orders.add(o);
            return map("order_info", o.json());
        });
        on("/order/order-push-num", q -> {
            Order o = own(q);
            if (o.status == WAITING) {
                o.told = Math.min(o.told + 1, drivers(o.service).size());
            }
            return map("push_number", o.status == WAITING || o.status == CANCELLED ? String.valueOf(o.told) : "-1");
        });
        on("/order/info", q -> map("order_info", own(q).json()));
        on("/order/cancel", q -> {
            Order o = own(q);
            failIf(o.status == CANCELLED, "订单已取消");
            failIf(o.status != WAITING && o.status != ACCEPTED, "行程已开始，无法取消");
            o.status = CANCELLED;
            if (o.driver != null) {
                o.driver.current = null;
            }
            tell(o.user, "您的订单" + o.sn + "已取消");
            return null;
        });
        on("/order/sync-price", q -> {
            User u = q.user();
            for (Order o : orders) {
                if (o.user == u && o.sn.equals(q.s("order_sn"))) {
                    return map("price", yuan(o.status < ON_TRIP || o.status == CANCELLED ? 0 : o.total()));
                }
            }
            throw fail("订单不存在");
        });
        on("/order/pay", q -> {
            Order o = own(q);
            failIf(o.status != TO_PAY, o.status == PAID ? "订单已支付" : "订单当前不能支付");
            int amount = o.total();
            Coupon used = null;
            if (q.i("coupon_id") != 0) {
                for (Coupon c : coupons) {
                    if (c.id == q.i("coupon_id") && c.user == o.user && c.state() == 1
                            && c.useLimit * 100 <= amount) {
                        used = c;
                    }
                }
                failIf(used == null, "优惠券不可用");
                amount = Math.max(0, amount - used.value * 100);
            }
            int payType = q.i("pay_type");
            failIf(payType != 2 && payType != 3 && payType != 5, "支付方式不正确");
            failIf(payType == 5 && amount > 0, "优惠券不足以支付全部费用");
            o.couponId = used == null ? 0 : used.id;
            o.getCouponId = q.i("get_coupon_id");
            Map<String, Object> charge = map("id", "ch_" + o.sn + "_" + nextId++, "order_id", o.id,
                    "amount", amount, "channel", payType == 2 ? "alipay" : payType == 3 ? "wx" : "coupon");
            if (amount == 0) {
                paid(o);
            }
            return map("charge", write(charge));
        });
        on("/order/request-pay", q -> {
            Order o = own(q);
            failIf(o.status != TO_PAY, "订单当前不能代付");
            return null;
        });
        on("/order/invoice", q -> {
            Order o = own(q);
            failIf(o.status != PAID, "订单支付后才能索要发票");
            failIf(o.invoiced, "该订单已索要过发票");
            failIf(q.blank("name", "phone", "address"), "请填写发票抬头、电话和地址");
            o.invoiced = true;
            return null;
        });
        on("/order/report", q -> {
            Order o = own(q);
            failIf(o.driver == null, "该订单还没有司机");
            failIf(q.blank("content"), "请填写举报内容");
            reports.add(map("order_id", o.id, "driver_id", o.driver.id, "content", q.s("content"),
                    "created_at", now()));
            return null;
        });
        on("/orderlist/published", q -> {
            User u = q.user();
            List<Order> own = orders.stream().filter(o -> o.user == u).collect(Collectors.toList());
            return page("orders", newestFirst(own, o -> o.json()), q);
        });
        on("/comment/send", q -> {
            Order o = own(q);
            failIf(o.status != TO_PAY && o.status != PAID, "行程结束后才能评价");
            failIf(o.rank > 0, "该订单已评价");
            failIf(q.i("rank") < 1 || q.i("rank") > 5, "请选择评分");
            o.rank = q.i("rank");
            o.comment = q.s("content");
            o.driver.rated++;
            o.driver.good += o.rank >= 4 ? 1 : 0;
            return null;
        });
    }

    /** The order named by order_id, if it belongs to the signed-in user. */
    private Order own(Req q) {
        User u = q.user();
        Order o = order(q.i("order_id"));
        failIf(o.user != u, "订单不存在");
        return o;
    }

    private Order order(int id) {
        failIf(id < 1 || id > orders.size(), "订单不存在");
        return orders.get(id - 1);
    }

    private List<Driver> drivers(int service) {
        return drivers.stream().filter(d -> d.service == service).collect(Collectors.toList());
    }

    /** The order is paid: coupons used and earned, coins for each whole yuan, the rider told. */
    private void paid(Order o) {
        o.status = PAID;
        for (Coupon c : coupons) {
            if (c.id == o.couponId) {
                c.usedAt = now();
            }
        }
        Coupon earned = offers.remove(o.getCouponId);
        if (earned != null && earned.user == o.user) {
            earned.endTime = now() + MONTH;
            coupons.add(earned);
        }
        int coin = o.total() / 100;
        o.user.coin += coin;
        o.user.coins.add(map("coin", "+" + coin, "content", "订单" + o.sn + "支付",
                "created_at", String.valueOf(now())));
        tell(o.user, "订单" + o.sn + "已支付" + yuan(o.total()) + "元，获得" + coin + "个金币");
    }

    /**
     * Prices a ride in fen: {start, time, distance, min, total}. Service 1 from the price config
     * (per km the distance rate, the long-distance bands and a night band); service 2 as the app
     * estimates it: 36 yuan by day (7 to 21 o'clock), 56 by night, 20 per 5 full km past 10 km.
     */
    static int[] price(int service, int metres, int seconds, long startEpoch) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startEpoch * 1000L);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (service == 2) {
            int start = 7 <= hour && hour <= 21 ? 3600 : 5600;
            int extra = metres > 10000 ? (metres - 10000) / 5000 * 2000 : 0;
            return new int[] {start, 0, extra, start, start + extra};
        }
        double km = metres / 1000.0, perKm = PRICES_BASE[2] * km;
        for (int i = 0; i < PRICES_EXT.length; i++) {
            int[] band = PRICES_EXT[i];
            if (i < 2) {
                perKm += band[0] * Math.max(0, Math.min(km, band[2]) - band[1]);
            } else if (band[1] <= band[2] ? hour >= band[1] && hour < band[2] : hour >= band[1] || hour < band[2]) {
                perKm += band[0] * km;
            }
        }
        int time = (int) Math.round(PRICES_BASE[1] * seconds / 60.0), distance = (int) Math.round(perKm);
        return new int[] {PRICES_BASE[0], time, distance, PRICES_BASE[3],
                Math.max(PRICES_BASE[0] + time + distance, PRICES_BASE[3])};
    }

    // ---- the other parties: drivers and operator (no session)

    private void otherPartyRoutes() {
        on("/driver/orders", q -> map("orders", orders.stream().filter(o -> o.status == WAITING).map(Order::json)
                .collect(Collectors.toList())));
        on("/driver/accept", q -> {
            Order o = orders.stream()
                    .filter(w -> w.status == WAITING && (q.i("order_id") == 0 || w.id == q.i("order_id")))
                    .findFirst().orElse(null);
            failIf(o == null, "没有等待接单的订单");
            Driver d = drivers(o.service).stream()
                    .filter(free -> free.current == null && (q.i("driver_id") == 0 || free.id == q.i("driver_id")))
                    .findFirst().orElse(null);
            failIf(d == null, "没有空闲的司机");
            o.driver = d;
            o.status = ACCEPTED;
            o.told = Math.max(o.told, 1);
            d.current = o;
            String who = d.name != null ? d.name : d.nickname;
            tell(o.user, "司机" + who + "已接单，车牌" + d.plate + "，请在上车点等候");
            return map("order_info", o.json());
        });
        on("/driver/start", q -> {
            Order o = driven(q, ACCEPTED);
            o.status = ON_TRIP;
            o.startedAt = now();
            tell(o.user, "订单" + o.sn + "的行程已开始");
            return null;
        });
        on("/driver/finish", q -> {
            Order o = driven(q, ON_TRIP);
            o.status = TO_PAY;
            o.fare = q.has("price") ? q.i("price") : o.parts()[4];
            o.driver.current = null;
            tell(o.user, "订单" + o.sn + "的行程已结束，费用" + yuan(o.total()) + "元，请及时支付");
            return null;
        });
        on("/driver/pay", q -> {
            paid(driven(q, TO_PAY));
            return null;
        });
        on("/operator/certify", q -> {
            User u = byMobile(q.s("mobile"));
            failIf(u == null, "用户不存在");
            Cert c = cert(u, q.i("type"));
            failIf(c.state != 0 || q.i("state") != 1 && q.i("state") != 2, "没有待审核的申请");
            c.state = q.i("state");
            return map("apply_certify", map("type", c.type, "state", c.state,
                    "photos", c.photos.stream().map(this::url).collect(Collectors.toList())));
        });
    }

    /** The order of order_id, which a driver has and which is in state status. */
    private Order driven(Req q, int status) {
        Order o = order(q.i("order_id"));
        failIf(o.status != status || o.driver == null, "订单状态不正确");
        return o;
    }

    // ---- HTTP

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    /** The request: its json object, its file parts, and the signed-in user it names. */
    class Req {
        Map<String, Object> json = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        @SuppressWarnings("unchecked")
        Req(HttpExchange ex) throws IOException {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String form = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
                String all = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : all.split(Pattern.quote("--" + boundary))) {
                    int head = part.indexOf("\r\n\r\n");
                    String name = attribute(part, "name"), fileName = attribute(part, "filename");
                    if (head < 0 || name == null) {
                        continue;
                    }
                    String data = part.substring(head + 4);
                    byte[] bytes = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data)
                            .getBytes(StandardCharsets.ISO_8859_1);
                    if (fileName != null) {
                        files.put(name, bytes);
                    } else if (name.equals("json")) {
                        form = new String(bytes, StandardCharsets.UTF_8);
                    }
                }
            } else {
                for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (field.startsWith("json=")) {
                        form = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
                    }
                }
            }
            if (form != null && !form.isEmpty()) {
                Object parsed = new Json(form).value();
                failIf(!(parsed instanceof Map), "请求格式不正确");
                json = (Map<String, Object>) parsed;
            }
        }

        /** The signed-in user that the session names; a missing or unknown one fails as expired. */
        User user() {
            Object session = json.get("session");
            if (session instanceof Map) {
                Map<?, ?> s = (Map<?, ?>) session;
                Integer uid = sessions.get(String.valueOf(s.get("sid")));
                if (uid != null && s.get("uid") instanceof Number && uid == ((Number) s.get("uid")).intValue()) {
                    return users.get(uid - 1);
                }
            }
            throw new Fail(SESSION_EXPIRE, "登录已过期，请重新登录");
        }

        boolean has(String key) {
            return json.get(key) != null;
        }

        /** Whether any of the fields is missing or blank. */
        boolean blank(String... keys) {
            for (String key : keys) {
                if (s(key).trim().isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        String s(String key) {
            Object v = json.get(key);
            return v == null ? "" : v.toString();
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String key) {
            return (int) d(key);
        }
    }

    private static String attribute(String part, String key) {
        String head = part.substring(0, Math.max(0, part.indexOf("\r\n\r\n")));
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The page of items that pagination {page (from 1), count} asks for, under key, with more. */
    private static Map<String, Object> page(String key, List<Object> items, Req q) {
        Object p = q.json.get("pagination");
        int page = 1, count = 10;
        if (p instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) p;
            page = m.get("page") instanceof Number ? Math.max(1, ((Number) m.get("page")).intValue()) : 1;
            count = m.get("count") instanceof Number && ((Number) m.get("count")).intValue() > 0
                    ? ((Number) m.get("count")).intValue() : 10;
        }
        int from = Math.min((page - 1) * count, items.size()), to = Math.min(from + count, items.size());
        return map(key, new ArrayList<>(items.subList(from, to)), "more", to < items.size() ? 1 : 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(7));
                }
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Route route = routes.get(path);
            if (route == null && path.startsWith("/coupon/my-coupon-count")) {
                route = routes.get("/coupon/my-coupon-count");
            }
            Map<String, Object> answer = map("succeed", 1, "error_code", 0, "error_desc", "");
            try {
                failIf(route == null, "没有这个接口: " + path);
                Req q = new Req(ex);
                synchronized (this) {
                    Map<String, Object> fields = route.answer(q);
                    if (fields != null) {
                        answer.putAll(fields);
                    }
                }
            } catch (Fail f) {
                answer = map("succeed", 0, "error_code", f.code, "error_desc", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                answer = map("succeed", 0, "error_code", OTHER, "error_desc", "服务器错误: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 200, write(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String url(String file) {
        return "http://127.0.0.1:" + port + "/files/" + file;
    }

    /** A PHOTO: thumb is the served file, omitted when there is none. */
    private Map<String, Object> photo(String file) {
        return file == null ? map() : map("thumb", url(file));
    }

    // ---- small helpers

    /** Epoch seconds of the real clock (inside Robolectric, System.currentTimeMillis is its fake clock). */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    /** Yuan in the app's own form, DecimalFormat("#.00"): 80 fen is ".80". */
    static String yuan(int fen) {
        return new DecimalFormat("#.00").format(fen / 100.0);
    }

    /** The items as JSON, newest (last added) first. */
    static <T> List<Object> newestFirst(List<T> items, Function<T, Object> json) {
        List<Object> list = new ArrayList<>();
        for (T item : items) {
            list.add(0, json.apply(item));
        }
        return list;
    }

    /** An ordered JSON object of name, value pairs; null values are left out. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                m.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return m;
    }

    /** A solid square PNG of the colour (0xRRGGBB), as a placeholder picture. */
    static byte[] png(int rgb) {
        try {
            int size = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- JSON: a small reader (objects as LinkedHashMap, arrays as ArrayList, whole numbers as
    // Long, others as Double) and writer

    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            failIf(i >= s.length(), "请求格式不正确");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (next() != '}') {
                    do {
                        skip();
                        String key = string();
                        expect(':');
                        m.put(key, value());
                    } while (comma());
                }
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (next() != ']') {
                    do {
                        list.add(value());
                    } while (comma());
                }
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            try {
                return number.matches("-?\\d{1,18}") ? (Object) Long.valueOf(number)
                        : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw fail("请求格式不正确");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    c = s.charAt(i++);
                    int at = "bfnrt".indexOf(c);
                    if (c == 'u' && i + 4 <= s.length()) {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (at >= 0) {
                        c = "\b\f\n\r\t".charAt(at);
                    }
                }
                b.append(c);
            }
            expect('"');
            return b.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean comma() {
            if (next() != ',') {
                return false;
            }
            i++;
            return true;
        }

        private char next() {
            skip();
            return i < s.length() ? s.charAt(i) : 0;
        }

        private void expect(char c) {
            failIf(next() != c, "请求格式不正确");
            i++;
        }
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        if (o instanceof Map) {
            b.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(comma);
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
                comma = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String comma = "";
            for (Object item : (List<?>) o) {
                b.append(comma);
                write(item, b);
                comma = ",";
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        } else {
            b.append(o);
        }
    }
}
