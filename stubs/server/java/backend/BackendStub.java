// Stand-in for the app's backend, which can't be had (it also commands the cars over the air): a small
// HTTP server on the JDK's com.sun.net.httpserver. It answers every path that network/URLConstant.java names in the
// envelope {"return_code","return_msg","data"}, keeps in memory what the app writes and reads it back, and
// serves /pages/*.html, /js/*.json, the images and the update APK that its data names. Seeded from
// backend/seed.json on the class path. See README.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    private static final int PAGE_SIZE = 10;
    /** The picture served for every image URL: a 16×16 blue PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQmvyFJMQwqmFUw/DVAADWY6EQ20BSugAAAABJRU5ErkJggg==");
    private static final String[] PRIVATE_USER_KEYS = {"coupons", "messages", "violations", "extFees", "walletLog",
            "depositRefunds", "depositPay", "thirdAuth", "exchangedCodes", "callCar", "authCheck"};

    private final JsonObject state;
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    private String base;

    /** An answer whose return_code is not "0". */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query string, multipart text parts, userId/app_token headers), files and body. */
    private static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        Headers h;
        String body = "";
    }

    private BackendStub(JsonObject seed) {
        this.state = seed;
    }

    private static JsonObject seed() {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts answering. */
    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub(seed());
            stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            stub.base = "http://127.0.0.1:" + stub.server.getAddress().getPort();
            stub.server.createContext("/", stub::handle);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets what the app wrote: the data is the seed again. */
    public void reset() {
        synchronized (state) {
            for (String key : new ArrayList<>(state.keySet())) {
                state.remove(key);
            }
            for (Map.Entry<String, JsonElement> e : seed().entrySet()) {
                state.add(e.getKey(), e.getValue());
            }
            lastParams.clear();
            uploads.clear();
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last issued by /valid/login for this mobile, null if none is pending. */
    public String smsCode(String mobile) {
        synchronized (state) {
            return obj(state, "sms").has(mobile) ? s(state.getAsJsonObject("sms"), mobile) : null;
        }
    }

    /** Parameters of the last request to that path (userId/app_token headers included), null if none. */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    /**
     * The live in-memory data (seed plus what the app wrote); a test may change it to arrange a state. Requests are
     * answered while holding its monitor.
     */
    public JsonObject state() {
        return state;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json;charset=UTF-8";
        byte[] body = null;
        try {
            Req r = read(ex);
            synchronized (state) {
                String js = path.matches("/js/\\w+\\.json") ? path.substring(4, path.length() - 5) : "";
                if (path.startsWith("/pages/") && path.endsWith(".html")) {
                    type = "text/html;charset=UTF-8";
                    body = page(path.substring(7, path.length() - 5));
                } else if (obj(state, "js").has(js)) {
                    body = withBase(json(js, state.getAsJsonObject("js").get(js)).toString());
                } else if (path.startsWith("/img/") || uploads.containsKey(path)) {
                    type = uploads.containsKey(path) ? "image/jpeg" : "image/png";
                    body = uploads.containsKey(path) ? uploads.get(path) : PNG;
                } else if (path.startsWith("/apk/")) {
                    type = "application/vnd.android.package-archive";
                    // These bytes are not a ZIP archive, so Android's package installer cannot
                    // install what the app downloads here; only the download itself can be
                    // exercised.
                    body = "stand-in APK".getBytes(StandardCharsets.UTF_8);
                } else {
                    lastParams.put(path, new LinkedHashMap<>(r.p));
                    JsonObject answer;
                    try {
                        answer = api(path, r);
                    } catch (Fail f) {
                        answer = envelope(f.code, f.getMessage(), null);
                    }
                    body = answer == null ? null : withBase(answer.toString());
                }
            }
            send(ex, body == null ? 404 : 200, type, body == null ? new byte[0] : body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.h = ex.getRequestHeaders();
        byte[] raw = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        String type = r.h.getFirst("Content-Type") == null ? "" : r.h.getFirst("Content-Type");
        if (type.toLowerCase(Locale.ROOT).contains("multipart/") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(sep < 0 ? "" : part.substring(0, sep));
                if (!m.find()) {
                    continue;
                }
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, sep).contains("filename=")) {
                    r.files.put(m.group(1), bytes);
                } else {
                    r.p.putIfAbsent(m.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            r.body = new String(raw, StandardCharsets.UTF_8);
        }
        for (String k : new String[]{"userId", "app_token"}) {
            if (r.h.getFirst(k) != null) {
                r.p.put(k, r.h.getFirst(k));
            }
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private byte[] withBase(String json) {
        return json.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] page(String name) {
        String title = obj(state, "pages").has(name) ? s(state.getAsJsonObject("pages"), name) : name;
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + title + "（页面由后端替身生成）</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ API

    private JsonObject api(String path, Req r) {
        switch (path) {
            // bootstrap and config
            case "/app/check": return appCheck(r);
            case "/dict/globalParam": return ok(json("globalParamList", state.get("globalParams")));
            case "/dict/phone": return ok(json("phone", new JsonPrimitive(cityPhone(param(r, "areaCode")))));
            case "/dict/list":
                failIf(!obj(state, "dicts").has(param(r, "type")), "0030", "字典类型不存在");
                return ok(json("dicts", state.getAsJsonObject("dicts").get(param(r, "type"))));
            case "/flashPic/get": return ok(state.get("flashPic"));
            case "/openCity/list": return ok(json("cityList", state.get("cities")));
            case "/remind/get": return ok(find(arr(state, "reminds"), "gdCode", param(r, "gdCode")));
            case "/activeCenter/mainShow": {
                for (JsonObject a : each(arr(state, "activities"))) {
                    if (s(a, "gdCode").equals(param(r, "gdCode")) && i(a, "mainShow") == 1) {
                        return ok(a);
                    }
                }
                return ok(null);
            }
            case "/activeCenter/list":
                return ok(json("activeCenterList", filter(arr(state, "activities"), "gdCode", param(r, "gdCode"))));
            case "/log/upload": {
                arr(state, "logs").add(json("userId", param(r, "userId"), "time", now(), "body", r.body));
                return ok(null);
            }
            // account
            case "/valid/login": {
                String mobile = mobile(param(r, "mobile"));
                String code = String.format("%06d", random.nextInt(1000000));
                state.getAsJsonObject("sms").addProperty(mobile, code);
                return ok(null, "验证码已发送");
            }
            case "/account/verify/login": {
                checkVersion(r);
                String mobile = mobile(param(r, "mobile"));
                useCode(mobile, param(r, "code"));
                JsonObject user = find(arr(state, "users"), "mobile", mobile);
                return login(user == null ? newUser(mobile) : user, r, user == null);
            }
            case "/account/third/login": {
                checkVersion(r);
                JsonObject user = boundUser(param(r, "identityType"), param(r, "identifier"));
                failIf(user == null, "1020", "该账号尚未绑定手机号，请先绑定");
                return login(user, r, false);
            }
            case "/account/thirdBind/login": {
                checkVersion(r);
                String mobile = mobile(param(r, "mobile"));
                useCode(mobile, param(r, "code"));
                JsonObject user = find(arr(state, "users"), "mobile", mobile);
                JsonObject other = boundUser(param(r, "identityType"), param(r, "identifier"));
                failIf(other != null && other != user, "1021", "该第三方账号已绑定其他手机号");
                boolean isNew = user == null;
                user = isNew ? newUser(mobile) : user;
                bind(user, r);
                return login(user, r, isNew);
            }
            case "/account/user": {
                JsonObject user = userOf(r);
                failIf(s(user, "token").isEmpty() || !s(user, "token").equals(param(r, "app_token")), "0023",
                        "您的账号已在其他设备登录或登录已过期，请重新登录");
                return ok(json("userInfo", userInfo(user)));
            }
            case "/account/verify/logout": userOf(r).addProperty("token", ""); return ok(null, "退出登录成功");
            case "/account/jgRegId/update": userOf(r).addProperty("jgRegId", param(r, "jgRegId")); return ok(null);
            case "/account/location/update": userOf(r).addProperty("areaCode", param(r, "areaCode")); return ok(null);
            case "/account/info": return accountInfo(r);
            case "/account/portrait": {
                JsonObject user = userOf(r);
                byte[] pic = r.files.isEmpty() ? null : r.files.values().iterator().next();
                failIf(pic == null || pic.length == 0, "1011", "请选择头像图片");
                String path2 = "/upload/portrait" + s(user, "userId") + "_" + nextId() + ".jpg";
                uploads.put(path2, pic);
                user.addProperty("portrait", "{base}" + path2);
                return ok(null, "头像上传成功");
            }
            case "/account/alterMobileDocument": userOf(r); return ok(state.get("alterMobileDocument"));
            case "/account/alterMobile": {
                JsonObject user = userOf(r);
                failIf(!s(user, "mobile").equals(param(r, "oldMobile")), "1006", "原手机号不正确");
                String mobile = mobile(param(r, "newMobile"));
                failIf(find(arr(state, "users"), "mobile", mobile) != null, "1007", "该手机号已被其他账号使用");
                useCode(mobile, param(r, "verifyCode"));
                user.addProperty("mobile", mobile);
                return ok(null, "手机号修改成功");
            }
            case "/account/thirdAuth/bind": {
                JsonObject user = userOf(r);
                JsonObject other = boundUser(param(r, "identityType"), param(r, "identifier"));
                failIf(other != null && other != user, "1021", "该第三方账号已绑定其他手机号");
                bind(user, r);
                return ok(null, "绑定成功");
            }
            case "/account/thirdAuth/get": {
                JsonObject auth = obj(userOf(r), "thirdAuth").getAsJsonObject(param(r, "identityType"));
                failIf(auth == null, "1022", "尚未绑定该第三方账号");
                return ok(set(auth.deepCopy(), "identityType", param(r, "identityType")));
            }
            case "/account/thirdAuth/unbind":
                failIf(obj(userOf(r), "thirdAuth").remove(param(r, "identityType")) == null, "1022", "尚未绑定该第三方账号");
                return ok(null, "解绑成功");
            case "/account/thirdPartyAuthCheck": {
                JsonObject user = userOf(r);
                failIf(r.body.trim().isEmpty(), "1012", "认证资料不完整");
                set(obj(user, "authLicense"), "status", 101, "message", "资料审核中");
                user.addProperty("authCheck", r.body);
                return ok(null, "提交成功，请等待审核");
            }
            case "/account/cancel": return accountCancel(r);
            // map: sites, cars, areas
            case "/runCity/runArea/v3": {
                JsonArray list = new JsonArray();
                for (JsonObject g : each(arr(state, "regions"))) {
                    if (i(g, "site") == 1 && s(g, "gdCode").equals(param(r, "gdCode"))) {
                        JsonObject site = g.deepCopy();
                        site.remove("regionBorder");
                        set(site, "areaCode", s(g, "gdCode"), "carNum", freeCars(s(g, "regionId")).size());
                        list.add(site);
                    }
                }
                return ok(json("runCityRegionList", list));
            }
            case "/runCity/runArea/v2": {
                JsonObject data = areaSettings();
                JsonArray list = new JsonArray();
                for (JsonObject g : each(arr(state, "regions"))) {
                    if (i(g, "site") == 1 && s(g, "gdCode").equals(param(r, "gdCode"))) {
                        list.add(json("regionId", g.get("regionId"), "regionBorder", g.get("regionBorder")));
                    }
                }
                data.add("runCityRegionList", list);
                return ok(data);
            }
            case "/car/list/v2": return ok(json("cars", freeCars(param(r, "regionId"))));
            case "/car/get": {
                String by = "1".equals(param(r, "type")) ? "vin" : "lpn";
                JsonObject car = find(arr(state, "cars"), by, param(r, "number"));
                failIf(car == null, "2001", "未找到该车辆");
                JsonObject info = carOut(car);
                int st = i(car, "statusForApp");
                info.addProperty("statusMsg", st == 1 ? "车辆可用" : st == 2 ? "车辆已被租用" : "车辆维护中");
                return ok(json("carInfo", info));
            }
            case "/car/pkg/show/v2": carOf(param(r, "carId")); return ok(json("confList", state.get("pkgs")));
            case "/car/getRedBagInfo": return ok(json("redBagInfo", carOf(param(r, "carId")).get("redBagInfo")));
            case "/car/getBackArea": {
                JsonObject car = carOf(param(r, "carId"));
                String city = s(find(arr(state, "regions"), "regionId", s(car, "regionId")), "gdCode");
                JsonObject data = areaSettings();
                data.add("runCityRegionList", filter(arr(state, "regions"), "gdCode", city));
                return ok(data);
            }
            case "/charge/chargeStation/list": {
                JsonArray list = new JsonArray();
                for (JsonObject st : each(arr(state, "chargeStations"))) {
                    JsonObject o = st.deepCopy();
                    double m = distance(dbl(param(r, "lat")), dbl(param(r, "lng")), d(st, "lat"), d(st, "lng"));
                    o.addProperty("distance", (int) m);
                    list.add(o);
                }
                return ok(json("stations", list));
            }
            // booking, calling a car, order in progress, IoT
            case "/order/v4/rent": return rent(r);
            case "/call/car/set": {
                JsonObject user = userOf(r);
                String area = param(r, "areaCode");
                boolean open = find(arr(state, "cities"), "adcode", area) != null
                        || find(arr(state, "cities"), "areaCode", area) != null;
                failIf(!open, "7002", "该城市暂未开通呼叫用车服务");
                failIf(param(r, "useCarAddressName").isEmpty() || param(r, "useCarTime").isEmpty(), "7003",
                        "请选择用车时间和地点");
                JsonObject call = json("useCarTimeStr", param(r, "useCarTime"),
                        "useCarAddressName", param(r, "useCarAddressName"),
                        "useCarAddress", param(r, "useCarAddress"), "useCarLat", dbl(param(r, "useCarLat")),
                        "useCarLng", dbl(param(r, "useCarLng")), "areaCode", area, "status", 0);
                user.add("callCar", call);
                return ok(null, "呼叫成功，客服将尽快为您安排车辆");
            }
            case "/call/car/cancel":
                failIf(userOf(r).remove("callCar") == null, "7001", "您当前没有呼叫用车");
                return ok(null, "已取消呼叫用车");
            case "/call/car/get": return ok(json("callCar", userOf(r).get("callCar")));
            case "/order/v4/get": return ok(json("order", orderInfo(orderOf(userOf(r), param(r, "orderId")))));
            case "/order/confirmUse": {
                JsonObject o = orderOf(userOf(r), param(r, "orderId"));
                if (i(o, "status") == 601) {
                    startUse(o);
                } else if (i(o, "status") != 602) {
                    throw new Fail("3007", "订单状态已变更");
                }
                return ok(null, "已确认用车");
            }
            case "/order/cancel": {
                JsonObject user = userOf(r);
                JsonObject o = orderOf(user, param(r, "orderId"));
                failIf(i(o, "status") != 601, "3011", "订单当前状态不可取消");
                if (remainCancelSeconds(o) == 0) {
                    user.addProperty("canFreeCancelCount", Math.max(0, i(user, "canFreeCancelCount") - 1));
                }
                JsonArray options = obj(state, "dicts").getAsJsonArray("CancelOrderOptions");
                JsonObject reason = find(options, "code", param(r, "cancelType"));
                String cause = (reason == null ? "" : s(reason, "name"))
                        + (param(r, "cancelCause").isEmpty() ? "" : "：" + param(r, "cancelCause"));
                set(o, "status", 600, "cancelTime", now(), "cancelType", param(r, "cancelType"), "cancelCause", cause);
                carOf(s(o, "carId")).addProperty("statusForApp", 1);
                return ok(null, "订单已取消");
            }
            case "/iot/find": activeOrder(r); return ok(null, "鸣笛成功，请留意车辆位置");
            case "/iot/door": {
                JsonObject o = activeOrder(r);
                JsonObject dev = carOf(s(o, "carId")).getAsJsonObject("device");
                if ("0".equals(param(r, "type"))) {
                    failIf(i(dev, "chargeStatus") == 1 && !"yes".equals(param(r, "charge")), "6004",
                            "车辆正在充电，请确认结束充电后再开锁");
                    set(dev, "chargeStatus", 0, "doorState", "1");
                    if (i(o, "status") == 601) {
                        startUse(o);
                    }
                    return ok(null, "开锁成功");
                }
                dev.addProperty("doorState", "0");
                return ok(null, "锁车成功");
            }
            case "/iot/getBluetooth": return ok(carOf(s(activeOrder(r), "carId")).get("ble"));
            case "/iot/bluetoothOperation": {
                JsonObject o = activeOrder(r);
                boolean open = "0".equals(param(r, "operationType"));
                carOf(s(o, "carId")).getAsJsonObject("device").addProperty("doorState", open ? "1" : "0");
                if (open && i(o, "status") == 601) {
                    startUse(o);
                }
                if (dbl(param(r, "obdMileage")) > 0) {
                    o.addProperty("obdMileage", dbl(param(r, "obdMileage")));
                }
                return ok(null);
            }
            case "/carPic/report": {
                JsonObject o = orderOf(userOf(r), param(r, "orderId"));
                failIf(r.files.isEmpty(), "3013", "请至少上传一张照片");
                arr(o, "carReports").add(json("reportType", param(r, "reportType"), "pics", r.files.size(), "time", now()));
                return ok(null, "车况上报成功");
            }
            // return and order payment
            case "/order/v4/end": return endOrder(r);
            case "/order/v4/prePay": {
                JsonObject user = userOf(r);
                JsonObject o = orderOf(user, param(r, "orderId"));
                if (i(o, "status") == 603) {
                    JsonObject bill = billOf(o);
                    boolean first = "true".equals(param(r, "isFirst"));
                    applyCoupon(bill, first ? bestCoupon(user, bill) : chosenCoupon(user, bill, r));
                }
                return ok(json("order", orderInfo(o)));
            }
            case "/order/v4/confirmPay": {
                JsonObject user = userOf(r);
                JsonObject o = unpaidOrder(user, r);
                double amount = d(o.getAsJsonObject("bill"), "payAmount");
                failIf(wallet(user) < amount, "3041", "余额不足，请选择其他支付方式");
                spend(user, amount, "订单支付");
                o.getAsJsonObject("bill").addProperty("ypayAmount", amount);
                paid(o, user);
                return ok(null, "支付成功");
            }
            case "/order/v4/onlinePay/v2":
            case "/order/v4/onlinePay": {
                JsonObject user = userOf(r);
                JsonObject o = unpaidOrder(user, r);
                return ok(payment(user, "order", s(o, "orderId"), d(o.getAsJsonObject("bill"), "payAmount"),
                        path.endsWith("v2")));
            }
            case "/coupon/usableForOrder/list/v4": {
                JsonObject user = userOf(r);
                JsonObject bill = billOf(orderOf(user, param(r, "orderId")));
                JsonArray list = new JsonArray();
                for (JsonObject c : each(arr(user, "coupons"))) {
                    if (couponStatus(c) == 700 && inDateRange(c, r)) {
                        JsonObject out = couponOut(c);
                        out.addProperty("canUse", usableFor(c, bill));
                        list.add(out);
                    }
                }
                return ok(json("coupons", list));
            }
            // wallet, recharge, deposit, extra fees, coupons
            case "/recharge/conf/list": return ok(json("configs", state.get("rechargeConfs"), "rechargeType", 1));
            case "/recharge/alipay/v2":
            case "/recharge/wxpay": {
                JsonObject user = userOf(r);
                JsonObject conf = find(arr(state, "rechargeConfs"), "confId", param(r, "configId"));
                failIf(conf == null, "5001", "充值档位不存在");
                return ok(payment(user, "recharge", param(r, "configId"), d(conf, "payAmount"), path.endsWith("v2")));
            }
            case "/wallet/list": return ok(page(reversed(arr(userOf(r), "walletLog")), r, "detailList"));
            case "/deposit/conf": userOf(r); return ok(json("conf", state.get("depositConfs")));
            case "/deposit/onlinePay/v3":
            case "/deposit/onlinePay": {
                JsonObject user = userOf(r);
                failIf(d(user, "deposit") > 0, "5012", "您已缴纳押金，无需重复缴纳");
                JsonObject conf = find(arr(state, "depositConfs"), "depositConfigId", param(r, "depositConfigId"));
                failIf(conf == null, "5001", "押金档位不存在");
                return ok(payment(user, "deposit", param(r, "depositConfigId"), d(conf, "amount"),
                        path.endsWith("v3")));
            }
            case "/deposit/noRefund": return ok(depositDetail(userOf(r)));
            case "/deposit/remind/v2": userOf(r); return ok(state.get("depositReminds"));
            case "/deposit/refund/v4": return depositRefund(r);
            case "/deposit/refund/list": return ok(page(reversed(arr(userOf(r), "depositRefunds")), r, "depositList"));
            case "/extFee/get": return ok(json("extFeeList", filter(arr(userOf(r), "extFees"), "status", "0")));
            case "/extFee/history": return ok(json("extFeeList", filter(arr(userOf(r), "extFees"), "status", "1")));
            case "/extFee/detail":
                return ok(must(find(arr(userOf(r), "extFees"), "feeId", param(r, "feeId")), "5020", "费用不存在"));
            case "/extFee/onlinePay/v2":
            case "/extFee/onlinePay": {
                JsonObject user = userOf(r);
                double due = 0;
                for (JsonObject fee : each(filter(arr(user, "extFees"), "status", "0"))) {
                    due += d(fee, "fee") + d(fee, "breakFee");
                }
                failIf(due <= 0, "5021", "暂无待缴费用");
                checkAmount(param(r, "payAmount"), due);
                return ok(payment(user, "extFee", "", money(due), path.endsWith("v2")));
            }
            case "/coupon/usable/list/v2":
            case "/coupon/unusable/list/v2": {
                boolean usable = path.contains("/usable/");
                JsonArray list = new JsonArray();
                for (JsonObject c : each(reversed(arr(userOf(r), "coupons")))) {
                    if ((couponStatus(c) == 700) == usable && (!usable || inDateRange(c, r))) {
                        list.add(couponOut(c));
                    }
                }
                return ok(page(list, r, "coupons"));
            }
            case "/coupon/exchange": return exchange(r);
            // trips, violations, messages, feedback, invoices
            case "/order/list": return orderList(r);
            case "/order/delete": {
                JsonObject o = orderOf(userOf(r), param(r, "orderId"));
                failIf(i(o, "status") != 600 && i(o, "status") != 699, "3012", "进行中或未支付的订单不能删除");
                o.addProperty("deleted", true);
                return ok(null, "删除成功");
            }
            case "/trafficViolation/list":
            case "/trafficViolation/history/list": {
                boolean history = path.contains("history");
                JsonArray list = new JsonArray();
                for (JsonObject v : each(reversed(arr(userOf(r), "violations")))) {
                    if ((i(v, "disposeStatus") == 2) == history) {
                        list.add(v);
                    }
                }
                return ok(page(list, r, "violationList"));
            }
            case "/trafficViolation/detail": return ok(violation(r));
            case "/trafficViolation/onlinePay": {
                JsonObject v = violation(r);
                failIf(i(v, "isPay") == 1, "5031", "该违章已缴费");
                double due = money(d(v, "dealFee") + d(v, "breakFee"));
                checkAmount(param(r, "payAmount"), due);
                return ok(payment(userOf(r), "violation", s(v, "violId"), due, "1".equals(param(r, "payType"))));
            }
            case "/trafficViolation/licensePic": {
                JsonElement pic = violation(r).get("vehiclePic");
                return ok(json("vehiclePic", pic, "vehicleSecondPic", pic));
            }
            case "/message/list": {
                JsonObject data = page(reversed(arr(userOf(r), "messages")), r, "messageList");
                JsonArray shown = data.getAsJsonArray("messageList");
                data.add("messageList", shown.deepCopy());
                for (JsonObject m : each(shown)) {
                    m.addProperty("isRead", 1);
                }
                return ok(data);
            }
            case "/feedback/send": {
                JsonObject user = userOf(r);
                failIf(param(r, "content").isEmpty(), "0031", "请填写反馈内容");
                arr(state, "feedback").add(json("userId", s(user, "userId"), "content", param(r, "content"), "time", now()));
                return ok(null, "提交成功，感谢您的反馈");
            }
            case "/invoice/list": {
                JsonArray mine = filter(arr(state, "invoices"), "userId", s(userOf(r), "userId"));
                return ok(page(reversed(mine), r, "invoiceList"));
            }
            case "/invoice/issue/v2": return issueInvoice(r);
            // the payment gateway's notification (what a pay channel sends when the user has paid)
            case "/pay/notify": {
                // The trade number is taken from the query string or a multipart part only. Alipay
                // posts its notice as a form-encoded body, which read keeps unparsed in body, and
                // that notice also carries trade_status, total_amount and a sign. This path reads
                // none of them, so a request that names a known, unpaid trade number settles it.
                JsonObject pay = find(arr(state, "payments"), "tradeNo", param(r, "out_trade_no"));
                failIf(pay == null, "9001", "交易不存在");
                settle(pay);
                // Real gateways expect a plain reply to their notice: the text success for Alipay,
                // an XML return_code for WeChat Pay. This path answers with the usual JSON
                // envelope and success as its message.
                return ok(null, "success");
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ account

    private JsonObject appCheck(Req r) {
        JsonObject app = state.getAsJsonObject("app");
        int build = (int) dbl(param(r, "buildVersion"));
        JsonObject info = new JsonObject();
        for (String k : "versionName scn updateType prompt url interVals intervalUnit".split(" ")) {
            info.add(k, app.get(k));
        }
        if (build < i(app, "minVersionCode")) {
            info.addProperty("updateType", 3);
        }
        return ok(json("isUpdate", build > 0 && build < i(app, "versionCode"), "app", info));
    }

    private void checkVersion(Req r) {
        String v = r.h.getFirst("intelnalVersion");
        JsonObject app = state.getAsJsonObject("app");
        failIf(v != null && v.matches("\\d+") && Integer.parseInt(v) < i(app, "minVersionCode"), "0022", s(app, "forceMsg"));
    }

    private static String mobile(String mobile) {
        failIf(!mobile.matches("1\\d{10}"), "1001", "请输入正确的手机号");
        return mobile;
    }

    private void useCode(String mobile, String code) {
        JsonObject sms = state.getAsJsonObject("sms");
        failIf(code.isEmpty() || !code.equals(s(sms, mobile)), "1002", "验证码错误");
        sms.remove(mobile);
    }

    private JsonObject newUser(String mobile) {
        JsonObject user = state.getAsJsonObject("newUser").deepCopy();
        String id = String.valueOf(nextId());
        set(user, "userId", id, "mobile", mobile, "inviteCode", "YY" + id, "token", "");
        for (JsonObject c : each(arr(user, "coupons"))) {
            c.addProperty("couponId", nextId());
        }
        for (JsonObject m : each(arr(user, "messages"))) {
            set(m, "messageId", nextId(), "time", now());
        }
        arr(state, "users").add(user);
        return user;
    }

    private JsonObject login(JsonObject user, Req r, boolean isNew) {
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        if (!param(r, "jgRegId").isEmpty()) {
            user.addProperty("jgRegId", param(r, "jgRegId"));
        }
        if (!param(r, "city").isEmpty()) {
            user.addProperty("areaCode", param(r, "city"));
        }
        return ok(json("userInfo", userInfo(user), "register", isNew ? 1 : 0), "登录成功");
    }

    /** The user named by the userId header; 0019 when there is none or it is unknown. */
    private JsonObject userOf(Req r) {
        return must(find(arr(state, "users"), "userId", param(r, "userId")), "0019", "用户信息已失效，请重新登录");
    }

    private JsonObject boundUser(String type, String identifier) {
        for (JsonObject u : each(arr(state, "users"))) {
            JsonObject auth = obj(u, "thirdAuth").getAsJsonObject(type);
            if (auth != null && !identifier.isEmpty() && identifier.equals(s(auth, "identifier"))) {
                return u;
            }
        }
        return null;
    }

    private static void bind(JsonObject user, Req r) {
        obj(user, "thirdAuth").add(param(r, "identityType"), json("identifier", param(r, "identifier"), "openId",
                param(r, "openId"), "nickName", param(r, "nickName"), "headPicPath", param(r, "headPicPath")));
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject u = user.deepCopy();
        for (String k : PRIVATE_USER_KEYS) {
            u.remove(k);
        }
        int coupons = 0;
        for (JsonObject c : each(arr(user, "coupons"))) {
            coupons += couponStatus(c) == 700 ? 1 : 0;
        }
        set(u, "wallet", wallet(user), "couponCount", coupons,
                "messageCount", filter(arr(user, "messages"), "isRead", "0").size(),
                "illegalCount", filter(arr(user, "violations"), "disposeStatus", "0").size(),
                "hasExtFee", filter(arr(user, "extFees"), "status", "0").size() > 0,
                "wxAuth", obj(user, "thirdAuth").has("1"), "qqAuth", obj(user, "thirdAuth").has("2"),
                "invoiceAmount", invoiceable(user));
        for (JsonObject o : each(filter(arr(state, "orders"), "userId", s(user, "userId")))) {
            int st = i(o, "status");
            // The app reads an unpaid order too as the order in progress, with status 603.
            if (st == 601 || st == 602 || st == 603) {
                set(u, "progressOrderId", Long.parseLong(s(o, "orderId")), "progressOrderStatus", st);
            }
            if (st == 603) {
                u.addProperty("noPayOrderId", Long.parseLong(s(o, "orderId")));
            }
        }
        return u;
    }

    private JsonObject accountInfo(Req r) {
        JsonObject user = userOf(r);
        if (r.p.containsKey("nickName")) {
            failIf(param(r, "nickName").isEmpty() || param(r, "nickName").length() > 16, "1013", "昵称长度为1-16个字符");
            user.addProperty("nickName", param(r, "nickName"));
        }
        if (r.p.containsKey("email")) {
            failIf(!param(r, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "1014", "邮箱格式不正确");
            user.addProperty("email", param(r, "email"));
        }
        String[][] dictFields = {{"business", "businessName", "industry"}, {"job", "jobName", "profession"}};
        for (String[] f : dictFields) {
            if (r.p.containsKey(f[0])) {
                JsonObject item = find(state.getAsJsonObject("dicts").getAsJsonArray(f[2]), "code", param(r, f[0]));
                failIf(item == null, "1015", "所选项不存在");
                user.addProperty(f[0], (int) dbl(param(r, f[0])));
                user.addProperty(f[1], s(item, "name"));
            }
        }
        return ok(null, "修改成功");
    }

    private JsonObject accountCancel(Req r) {
        JsonObject user = userOf(r);
        String idNumber = s(obj(user, "authLicense"), "idNumber");
        failIf(!param(r, "idNo").isEmpty() && !idNumber.isEmpty() && !idNumber.equalsIgnoreCase(param(r, "idNo")),
                "1008", "身份证号与实名信息不符");
        for (JsonObject o : each(filter(arr(state, "orders"), "userId", s(user, "userId")))) {
            failIf(i(o, "status") >= 601 && i(o, "status") <= 603, "1009", "您有未完成的订单，暂不能注销账号");
        }
        failIf(d(user, "deposit") > 0, "1009", "请先退还押金后再注销账号");
        useCode(s(user, "mobile"), param(r, "code"));
        arr(state, "users").remove(user);
        return ok(null, "账号已注销");
    }

    // ------------------------------------------------------------------ cars, regions, orders

    private JsonArray freeCars(String regionId) {
        JsonArray list = new JsonArray();
        for (JsonObject car : each(filter(arr(state, "cars"), "regionId", regionId))) {
            if (i(car, "statusForApp") == 1) {
                list.add(carOut(car));
            }
        }
        return list;
    }

    private static JsonObject carOut(JsonObject car) {
        JsonObject out = car.deepCopy();
        out.remove("ble"); // handed out only to the renter, by /iot/getBluetooth
        out.remove("redBagInfo");
        return out;
    }

    private JsonObject carOf(String carId) {
        return must(find(arr(state, "cars"), "carId", carId), "2001", "车辆不存在");
    }

    private JsonObject areaSettings() {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("areaSettings").entrySet()) {
            data.addProperty(e.getKey(), e.getValue().toString());
        }
        return data;
    }

    private JsonObject rent(Req r) {
        JsonObject user = userOf(r);
        failIf(i(user, "status") == 0, "1010", "账号已被冻结，暂不能用车");
        int auth = i(obj(user, "authLicense"), "status");
        failIf(auth == 101, "1005", "实名认证审核中，请审核通过后再用车");
        failIf(auth != 199, "1003", "请先完成实名认证");
        boolean refunding = i(obj(user, "depositPay"), "backStatus") == 1;
        failIf(d(user, "deposit") <= 0 || refunding, "5011", "请先缴纳用车押金");
        for (JsonObject o : each(filter(arr(state, "orders"), "userId", s(user, "userId")))) {
            failIf(i(o, "status") == 601 || i(o, "status") == 602, "3001", "您有进行中的订单");
            failIf(i(o, "status") == 603, "3002", "您有未支付的订单，请先完成支付");
        }
        for (JsonObject v : each(arr(user, "violations"))) {
            failIf("false".equals(s(v, "canRent")) && i(v, "disposeStatus") != 2, "3050", "您有未处理的违章，暂不能用车");
        }
        JsonObject car = carOf(param(r, "carId"));
        failIf(i(car, "statusForApp") != 1, "3005", "该车辆已被预订或暂不可用");
        JsonObject pkg = param(r, "pkgId").isEmpty() ? null : find(arr(state, "pkgs"), "pkgId", param(r, "pkgId"));
        failIf(!param(r, "pkgId").isEmpty() && pkg == null, "3008", "套餐不存在");
        JsonObject price = car.getAsJsonObject("price");
        failIf(pkg == null && i(price, "enabled") == 0, "3009", "该车辆仅支持套餐用车，请选择套餐");
        int pkgNum = Math.max(1, (int) dbl(param(r, "pkgNum")));
        double need = pkg != null ? d(pkg, "amount") * pkgNum : d(price, "lowAmount");
        failIf(wallet(user) < need, "3040", "您的账户余额不足" + fmtMoney(need) + "元，请充值后再用车");
        JsonObject region = find(arr(state, "regions"), "regionId", s(car, "regionId"));
        JsonObject dev = car.getAsJsonObject("device");
        JsonObject o = new JsonObject();
        long now = clock();
        set(o, "orderId", String.valueOf(nextId()), "userId", s(user, "userId"), "carId", car.get("carId"),
                "status", 601, "createMs", now, "createTime", fmt(now),
                "needNoDeductibles", "1".equals(param(r, "needNoDeductibles")) ? 1 : 0,
                "redBagOrder", "1".equals(param(r, "isRedBag")) && i(car, "redBagCar") == 1 ? 1 : 0);
        if (pkg != null) {
            set(o, "pkgId", pkg.get("pkgId"), "pkgNum", pkgNum);
        }
        set(o, "rentAddr", region == null ? "" : s(region, "address"), "rentLat", d(dev, "amapLat"),
                "rentLng", d(dev, "amapLng"));
        arr(state, "orders").add(o);
        car.addProperty("statusForApp", 2);
        return ok(json("orderId", o.get("orderId")), "预订成功");
    }

    private JsonObject orderOf(JsonObject user, String orderId) {
        JsonObject o = find(arr(state, "orders"), "orderId", orderId);
        failIf(o == null || !s(o, "userId").equals(s(user, "userId")), "3006", "订单不存在");
        return o;
    }

    /** The order of the request if it is booked or in use and its car is the one named; else 6004. */
    private JsonObject activeOrder(Req r) {
        JsonObject o = orderOf(userOf(r), param(r, "orderId"));
        failIf(i(o, "status") != 601 && i(o, "status") != 602, "6004", "订单已结束，无法操作车辆");
        failIf(!param(r, "carId").isEmpty() && !param(r, "carId").equals(s(o, "carId")), "6004", "车辆与订单不符");
        failIf(i(carOf(s(o, "carId")).getAsJsonObject("device"), "online") == 0, "6003", "车辆信号弱，操作失败");
        return o;
    }

    private void startUse(JsonObject o) {
        long now = clock();
        set(o, "status", 602, "useMs", now, "useTime", fmt(now),
                "startMileage", d(carOf(s(o, "carId")).getAsJsonObject("device"), "totalMileage"));
    }

    private long remainCancelSeconds(JsonObject o) {
        long minutes = (long) dbl(s(find(arr(state, "globalParams"), "type", "ORDER_CANCEL_MINUTE"), "value"));
        return Math.max(0, (l(o, "createMs") + minutes * 60000 - clock()) / 1000);
    }

    private JsonObject endOrder(Req r) {
        JsonObject user = userOf(r);
        JsonObject o = orderOf(user, param(r, "orderId"));
        failIf(i(o, "status") != 602, "3007", "订单状态已变更，请刷新");
        JsonObject car = carOf(s(o, "carId"));
        JsonObject dev = car.getAsJsonObject("device");
        JsonObject rules = state.getAsJsonObject("rules");
        JsonObject back = null;
        boolean forbidden = false;
        for (JsonObject g : each(arr(state, "regions"))) {
            if (inside(g, d(dev, "amapLat"), d(dev, "amapLng"))) {
                if (i(g, "regionType") != 1) {
                    forbidden = true;
                } else if (back == null) {
                    back = g;
                }
            }
        }
        failIf(back == null || forbidden, "3018", "车辆不在还车区域内，请停放至还车区域后再还车");
        failIf(i(back, "chargeOnly") == 1 && i(dev, "chargeStatus") != 1, "3023", "此车位需要充电才能还车");
        boolean low = d(dev, "remainBattery") < d(rules, "lowPowerBattery");
        if (low && !"2".equals(param(r, "isForce"))) {
            JsonObject msg = json("lowPower", "车辆电量低于" + i(rules, "lowPowerBattery") + "%，继续还车将收取低电量服务费",
                    "lowPowerFee", fmtMoney(d(rules, "lowPowerFee")) + "元");
            throw new Fail("3037", msg.toString());
        }
        boolean charged = i(back, "isFree") == 1 && d(back, "backFee") > 0;
        failIf(charged && !"2".equals(param(r, "isParkingFeeForce")), "3042",
                "该区域为收费停车区域，还车需支付停车费" + fmtMoney(d(back, "backFee")) + "元，是否继续还车？");
        long now = clock();
        set(o, "backFee", (charged ? d(back, "backFee") : 0) + (low ? d(rules, "lowPowerFee") : 0), "status", 603,
                "endMs", now, "endTime", fmt(now), "backAddr", s(back, "address"),
                "backAreaName", s(back, "regionName"), "backLat", d(dev, "amapLat"), "backLng", d(dev, "amapLng"));
        JsonObject bill = computeBill(o, car, now);
        applyCoupon(bill, null);
        o.add("bill", bill);
        set(car, "regionId", back.get("regionId"), "backAreaName", s(back, "regionName"), "statusForApp", 1);
        dev.addProperty("doorState", "0");
        return ok(null, "还车成功");
    }

    /** The bill of an order: live while booked or in use, fixed once returned. */
    private JsonObject computeBill(JsonObject o, JsonObject car, long end) {
        JsonObject price = car.getAsJsonObject("price");
        long start = l(o, "useMs") > 0 ? l(o, "useMs") : l(o, "createMs") > 0 ? l(o, "createMs") : end;
        int minutes = (int) Math.max(1, (end - start + 59999) / 60000);
        double driven = d(car.getAsJsonObject("device"), "totalMileage") - d(o, "startMileage");
        int mileage = o.has("startMileage") ? (int) Math.max(0, driven) : 0;
        int cycle = Math.max(1, i(price, "priceTime"));
        double timeAmount = Math.ceil(minutes / (double) cycle) * d(price, "dayPrice");
        double mileageAmount = mileage * d(price, "mileagePrice");
        double timeShare = Math.max(timeAmount + mileageAmount, d(price, "lowAmount"));
        boolean noDed = i(o, "needNoDeductibles") == 1;
        JsonObject b = new JsonObject();
        double orderPrice;
        double noDedFee;
        JsonObject pkg = o.has("pkgId") ? find(arr(state, "pkgs"), "pkgId", s(o, "pkgId")) : null;
        if (pkg != null) {
            int num = Math.max(1, i(o, "pkgNum"));
            int overTime = (int) Math.max(0, minutes - d(pkg, "timeLong") * 60 * num);
            int overMileage = Math.max(0, mileage - i(pkg, "mileage") * num);
            double overTimeFee = Math.ceil(overTime / (double) cycle) * d(price, "dayPrice");
            double overMileageFee = overMileage * d(price, "mileagePrice");
            set(b, "rentType", 1, "pkgId", pkg.get("pkgId"), "pkgName", pkg.get("pkgName"), "pkgNum", num);
            set(b, "pkgOverTime", overTime, "pkgOverMileage", overMileage);
            putMoney(b, "pkgAmount", d(pkg, "amount"), "pkgPayAmount", timeShare > d(pkg, "amount") ? timeShare : 0,
                    "pkgOverTimeFee", overTimeFee, "pkgOverMileageFee", overMileageFee);
            orderPrice = d(pkg, "amount") * num + overTimeFee + overMileageFee;
            noDedFee = noDed ? d(pkg, "noDeductiblesPrice") * num : 0;
        } else {
            b.addProperty("rentType", 1);
            orderPrice = timeShare;
            double periods = Math.ceil(minutes / Math.max(1.0, d(price, "timeNoDeductiblesCycle") * 60));
            noDedFee = noDed ? periods * d(price, "noDeductibles") : 0;
        }
        double redBag = 0;
        JsonObject red = car.has("redBagInfo") ? car.getAsJsonObject("redBagInfo") : null;
        boolean backWhereAsked = i(red, "limitToBack") != 1 || !o.has("backAreaName")
                || s(red, "backAddress").equals(s(o, "backAreaName"));
        if (i(o, "redBagOrder") == 1 && red != null && backWhereAsked) {
            redBag = Math.min(d(red, "redBagAmount"), orderPrice);
        }
        double sum = orderPrice + noDedFee + d(o, "backFee");
        set(b, "orderSumTime", minutes, "billTime", minutes, "orderSumMileage", mileage, "couponId", 0);
        putMoney(b, "timeAmount", timeAmount, "mileageTotalAmount", mileageAmount, "orderPrice", orderPrice,
                "noDeductibles", noDedFee, "basicInsurance", 0, "backFee", d(o, "backFee"), "allopatryFee", 0,
                "redBagAmount", redBag, "orderSumPrice", sum, "cpayAmount", 0, "derateAmount", 0,
                "payAmount", Math.max(0, sum - redBag), "ypayAmount", 0, "alipayAmount", 0, "wxpayAmount", 0);
        return b;
    }

    private JsonObject billOf(JsonObject o) {
        int st = i(o, "status");
        JsonObject car = carOf(s(o, "carId"));
        if (st == 601 || st == 602) {
            return computeBill(o, car, clock());
        }
        if (!o.has("bill")) {
            o.add("bill", computeBill(o, car, l(o, "endMs") > 0 ? l(o, "endMs") : clock()));
        }
        return o.getAsJsonObject("bill");
    }

    private JsonObject orderInfo(JsonObject o) {
        JsonObject user = find(arr(state, "users"), "userId", s(o, "userId"));
        JsonObject car = carOf(s(o, "carId"));
        JsonObject bill = billOf(o).deepCopy();
        int st = i(o, "status");
        JsonObject info = new JsonObject();
        for (String k : new String[]{"orderId", "createTime", "useTime", "endTime", "cancelTime", "cancelCause"}) {
            info.addProperty(k, s(o, k));
        }
        set(info, "status", st, "redBagOrder", i(o, "redBagOrder"), "isCancelable", st == 601 ? 1 : 0,
                "remainCancelTime", st == 601 ? remainCancelSeconds(o) : 0, "openDoor", i(car, "openDoor"));
        String backArea = s(o, "backAreaName");
        if (st == 602) {
            JsonObject dev = car.getAsJsonObject("device");
            for (JsonObject g : each(arr(state, "regions"))) {
                if (i(g, "regionType") == 1 && inside(g, d(dev, "amapLat"), d(dev, "amapLng"))) {
                    backArea = s(g, "regionName");
                }
            }
        }
        info.addProperty("backAreaName", backArea);
        int usable = 0;
        for (JsonObject c : each(arr(user, "coupons"))) {
            usable += usableFor(c, bill) ? 1 : 0;
        }
        boolean shareOn = state.getAsJsonObject("rules").get("tripShare").getAsBoolean();
        set(info, "canUseCouponNum", usable, "shareShow", st == 699 && shareOn, "maxAmount", wallet(user),
                "carInfo", carOut(car));
        JsonObject pos = new JsonObject();
        for (String k : new String[]{"rentAddr", "rentLat", "rentLng", "backAddr", "backLat", "backLng"}) {
            pos.add(k, o.has(k) ? o.get(k) : k.endsWith("Addr") ? new JsonPrimitive("") : new JsonPrimitive(0));
        }
        set(info, "postion", pos, "bill", bill);
        JsonObject coupon = find(arr(user, "coupons"), "couponId", s(bill, "couponId"));
        if (coupon != null) {
            info.add("coupon", couponOut(coupon));
        }
        return info;
    }

    private JsonObject unpaidOrder(JsonObject user, Req r) {
        JsonObject o = orderOf(user, param(r, "orderId"));
        failIf(i(o, "status") != 603, "3007", "订单状态已变更，请刷新");
        JsonObject bill = billOf(o);
        applyCoupon(bill, chosenCoupon(user, bill, r));
        checkAmount(param(r, "amount"), d(bill, "payAmount"));
        return o;
    }

    private void paid(JsonObject o, JsonObject user) {
        set(o, "status", 699, "payTime", now());
        o.getAsJsonObject("bill").addProperty("payTime", now());
        JsonObject coupon = find(arr(user, "coupons"), "couponId", s(o.getAsJsonObject("bill"), "couponId"));
        if (coupon != null) {
            coupon.addProperty("used", true);
        }
    }

    private JsonObject orderList(Req r) {
        JsonObject user = userOf(r);
        JsonArray list = new JsonArray();
        int mileage = 0;
        int count = 0;
        for (JsonObject o : each(reversed(filter(arr(state, "orders"), "userId", s(user, "userId"))))) {
            if ("true".equals(s(o, "deleted"))) {
                continue;
            }
            JsonObject car = carOf(s(o, "carId"));
            JsonObject bill = billOf(o);
            int st = i(o, "status");
            if (st == 603 || st == 699) {
                mileage += i(bill, "orderSumMileage");
                count++;
            }
            JsonObject t = json("orderId", Long.parseLong(s(o, "orderId")), "status", st,
                    "createTime", s(o, "createTime"), "rentType", bill.get("rentType"),
                    "pkgName", s(bill, "pkgName"), "lpn", car.get("lpn"),
                    "seat", car.getAsJsonObject("carModel").get("seat"),
                    "modelName", car.getAsJsonObject("carModel").get("carModelName"),
                    "bodyType", car.getAsJsonObject("carModel").get("bodyType"));
            for (String k : new String[]{"rentAddr", "rentLat", "rentLng", "backAddr", "backLat", "backLng"}) {
                if (o.has(k)) {
                    t.add(k, o.get(k));
                }
            }
            list.add(t);
        }
        JsonObject data = page(list, r, "orders");
        set(data, "mileageCount", mileage, "orderNum", count);
        return ok(data);
    }

    // ------------------------------------------------------------------ coupons

    private static int couponStatus(JsonObject c) {
        return "true".equals(s(c, "used")) ? 701 : s(c, "validDate").compareTo(today()) < 0 ? 702 : 700;
    }

    private static JsonObject couponOut(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.addProperty("validStatus", couponStatus(c));
        return out;
    }

    private static boolean usableFor(JsonObject c, JsonObject bill) {
        double base = d(bill, "orderSumPrice") - d(bill, "redBagAmount");
        return couponStatus(c) == 700 && s(c, "validStartDate").compareTo(today()) <= 0
                && base > 0 && base >= d(c, "lowAmount");
    }

    private static double couponCut(JsonObject c, double base) {
        double cut = d(c, "amount");
        if (i(c, "couponType") == 2) {
            cut = base * (1 - d(c, "discount"));
            if (d(c, "maxDiscountAmount") > 0) {
                cut = Math.min(cut, d(c, "maxDiscountAmount"));
            }
        }
        return money(Math.min(cut, base));
    }

    private static JsonObject bestCoupon(JsonObject user, JsonObject bill) {
        JsonObject best = null;
        double base = d(bill, "orderSumPrice") - d(bill, "redBagAmount");
        for (JsonObject c : each(arr(user, "coupons"))) {
            if (usableFor(c, bill) && (best == null || couponCut(c, base) > couponCut(best, base))) {
                best = c;
            }
        }
        return best;
    }

    private static JsonObject chosenCoupon(JsonObject user, JsonObject bill, Req r) {
        if (param(r, "couponId").isEmpty()) {
            return null;
        }
        JsonObject c = find(arr(user, "coupons"), "couponId", param(r, "couponId"));
        failIf(c == null || !usableFor(c, bill), "4003", "该优惠券不可用于本订单");
        return c;
    }

    private static void applyCoupon(JsonObject bill, JsonObject coupon) {
        double base = d(bill, "orderSumPrice") - d(bill, "redBagAmount");
        double cut = coupon == null ? 0 : couponCut(coupon, base);
        bill.addProperty("couponId", coupon == null ? 0 : l(coupon, "couponId"));
        putMoney(bill, "cpayAmount", cut, "derateAmount", cut, "payAmount", Math.max(0, base - cut));
    }

    private static boolean inDateRange(JsonObject c, Req r) {
        String v = s(c, "validDate");
        String from = day(param(r, "previousDate"));
        String to = day(param(r, "laterDate"));
        return (from.isEmpty() || v.compareTo(from) >= 0) && (to.isEmpty() || v.compareTo(to) <= 0);
    }

    private JsonObject exchange(Req r) {
        JsonObject user = userOf(r);
        String code = param(r, "couponCode").toUpperCase(Locale.ROOT);
        JsonObject template = state.getAsJsonObject("couponCodes").getAsJsonObject(code);
        failIf(template == null, "4001", "兑换码无效");
        failIf(arr(user, "exchangedCodes").contains(new JsonPrimitive(code)), "4002", "该兑换码已兑换");
        JsonObject c = template.deepCopy();
        c.remove("days");
        long end = clock() + i(template, "days") * 86400000L;
        String until = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end));
        arr(user, "coupons").add(set(c, "couponId", nextId(), "validStartDate", today(), "validDate", until, "used", false));
        arr(user, "exchangedCodes").add(code);
        return ok(null, "兑换成功");
    }

    // ------------------------------------------------------------------ money: wallet, deposit, payments

    private static double wallet(JsonObject user) {
        return money(d(user, "rechargeAmount") + d(user, "giveAmount"));
    }

    private void spend(JsonObject user, double amount, String what) {
        double fromRecharge = Math.min(d(user, "rechargeAmount"), amount);
        putMoney(user, "rechargeAmount", d(user, "rechargeAmount") - fromRecharge,
                "giveAmount", d(user, "giveAmount") - (amount - fromRecharge));
        walletLog(user, "3", what, 1, 1, amount);
    }

    private void walletLog(JsonObject user, String type, String name, int amountType, int changeType, double change) {
        JsonObject e = json("sn", nextId(), "bussType", type, "bussTypeName", name, "amountType", amountType,
                "changeType", changeType, "createTime", now());
        putMoney(e, "amount", wallet(user), "changeAmount", change);
        arr(user, "walletLog").add(e);
    }

    /** Records a payment awaiting the pay channel's notice (/pay/notify); answers what the app hands the channel. */
    private JsonObject payment(JsonObject user, String kind, String ref, double amount, boolean alipay) {
        String tradeNo = "T" + nextId();
        JsonObject pay = json("tradeNo", tradeNo, "kind", kind, "ref", ref, "userId", s(user, "userId"),
                "channel", alipay ? "alipay" : "wxpay", "paid", false, "createTime", now());
        put(pay, "amount", amount);
        arr(state, "payments").add(pay);
        if (alipay) {
            // Alipay's app payment expects an order string signed by the merchant, with fields
            // such as sign and biz_content; this one has none of them and a fixed app_id. Its
            // notify_url points back at this server's /pay/notify once withBase fills in {base}.
            return json("alipayString", "app_id=stand-in&out_trade_no=" + tradeNo + "&total_amount=" + fmtMoney(amount)
                    + "&notify_url={base}/pay/notify");
        }
        // With WeChat Pay, the prepayid comes from WeChat's own order service and sign is computed
        // over the other fields. Here prepayid is this server's trade number and sign is fixed
        // text. The WXAPIFactory stub checks only that prepayId is not empty before it answers.
        return json("payParas", json("appid", "stand-in", "partnerid", "stand-in", "prepayid", tradeNo,
                "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()),
                "timestamp", String.valueOf(clock() / 1000), "sign", "stand-in"));
    }

    private void settle(JsonObject pay) {
        failIf(pay.get("paid").getAsBoolean(), "9002", "该交易已支付");
        JsonObject user = find(arr(state, "users"), "userId", s(pay, "userId"));
        failIf(user == null, "0019", "用户不存在");
        double amount = d(pay, "amount");
        switch (s(pay, "kind")) {
            case "recharge": {
                JsonObject conf = find(arr(state, "rechargeConfs"), "confId", s(pay, "ref"));
                put(user, "rechargeAmount", d(user, "rechargeAmount") + amount);
                walletLog(user, "1", "余额充值", 1, 0, amount);
                if (d(conf, "giftAmount") > 0) {
                    put(user, "giveAmount", d(user, "giveAmount") + d(conf, "giftAmount"));
                    walletLog(user, "2", "充值赠送", 2, 0, d(conf, "giftAmount"));
                }
                break;
            }
            case "deposit": {
                JsonObject dp = json("depositPayId", nextId(), "payType", "alipay".equals(s(pay, "channel")) ? 1 : 2,
                        "payTime", now(), "backStatus", 0);
                put(dp, "payAmount", amount);
                user.add("depositPay", dp);
                put(user, "deposit", amount);
                break;
            }
            case "order": {
                JsonObject o = find(arr(state, "orders"), "orderId", s(pay, "ref"));
                failIf(o == null || i(o, "status") != 603, "3007", "订单状态已变更");
                put(o.getAsJsonObject("bill"), s(pay, "channel") + "Amount", amount);
                paid(o, user);
                break;
            }
            case "extFee":
                for (JsonObject fee : each(filter(arr(user, "extFees"), "status", "0"))) {
                    set(fee, "status", 1, "payTime", now());
                }
                break;
            case "violation": {
                JsonObject v = find(arr(user, "violations"), "violId", s(pay, "ref"));
                set(v, "isPay", 1, "disposeStatus", 1);
                put(v, "payAmount", amount);
                break;
            }
            default:
                break;
        }
        pay.addProperty("paid", true);
    }

    private static void checkAmount(String given, double due) {
        failIf(!given.isEmpty() && Math.abs(dbl(given) - due) > 0.005, "3043", "支付金额有误，请刷新后重试");
    }

    private JsonObject depositDetail(JsonObject user) {
        if (d(user, "deposit") <= 0 || !user.has("depositPay") || !user.get("depositPay").isJsonObject()) {
            return null;
        }
        JsonObject data = user.getAsJsonObject("depositPay").deepCopy();
        boolean progress = false;
        long lastEnd = 0;
        for (JsonObject o : each(filter(arr(state, "orders"), "userId", s(user, "userId")))) {
            progress |= i(o, "status") >= 601 && i(o, "status") <= 603;
            lastEnd = Math.max(lastEnd, l(o, "endMs"));
        }
        JsonObject rules = state.getAsJsonObject("rules");
        double checkMinutes = d(rules, "orderCheckMinutes");
        boolean recent = lastEnd > 0 && clock() - lastEnd < checkMinutes * 60000;
        int returnDays = i(rules, "depositReturnDays");
        long waitMs = lastEnd + returnDays * 86400000L - clock();
        boolean timeLock = lastEnd > 0 && waitMs > 0;
        set(data, "illegalLock", filter(arr(user, "violations"), "disposeStatus", "0").size() > 0 ? 1 : 0,
                "extFeeLock", filter(arr(user, "extFees"), "status", "0").size() > 0 ? 1 : 0,
                "manualLock", s(user, "manualLockReason").isEmpty() ? 0 : 1,
                "manualLockReason", s(user, "manualLockReason"), "progressLock", progress ? 1 : 0, "timeLock", timeLock ? 1 : 0,
                "minTimeLock", recent ? 1 : 0,
                "lockMinRemark", "还车后" + i(rules, "orderCheckMinutes") + "分钟内为订单对账时间，暂不可退押金",
                "deadline", returnDays, "daysLater", timeLock ? (waitMs + 86399999) / 86400000 : 0);
        return data;
    }

    private JsonObject depositRefund(Req r) {
        JsonObject user = userOf(r);
        JsonObject detail = depositDetail(user);
        failIf(detail == null, "5013", "您尚未缴纳押金");
        JsonObject dp = user.getAsJsonObject("depositPay");
        failIf(!param(r, "depositPayId").equals(s(dp, "depositPayId")), "5014", "押金记录不存在");
        failIf(i(dp, "backStatus") == 1, "5029", "您已申请退还押金，请勿重复申请");
        String[][] locks = {{"progressLock", "您有未完成的订单"}, {"minTimeLock", "订单对账中"}, {"illegalLock", "您有未处理的违章"},
                {"extFeeLock", "您有待缴纳的费用"}, {"manualLock", s(user, "manualLockReason")}};
        for (String[] lock : locks) {
            failIf(i(detail, lock[0]) == 1, "5030", "押金暂不可退：" + lock[1]);
        }
        dp.addProperty("backStatus", 1);
        arr(user, "depositRefunds").add(json("depositBackId", nextId(), "depositPayId", dp.get("depositPayId"),
                "amount", dp.get("payAmount"), "backPayType", dp.get("payType"), "applyTime", now(), "backStatus", 0,
                "backReason", param(r, "backReason"), "otherReason", param(r, "otherReason")));
        return ok(null, "退押金申请已提交");
    }

    private JsonObject violation(Req r) {
        return must(find(arr(userOf(r), "violations"), "violId", param(r, "violId")), "5032", "违章记录不存在");
    }

    private double invoiceable(JsonObject user) {
        double sum = 0;
        for (JsonObject o : each(filter(arr(state, "orders"), "userId", s(user, "userId")))) {
            if (i(o, "status") == 699) {
                JsonObject b = o.getAsJsonObject("bill");
                sum += d(b, "ypayAmount") + d(b, "alipayAmount") + d(b, "wxpayAmount");
            }
        }
        for (JsonObject inv : each(filter(arr(state, "invoices"), "userId", s(user, "userId")))) {
            sum -= d(inv, "amount");
        }
        return money(Math.max(0, sum));
    }

    private JsonObject issueInvoice(Req r) {
        JsonObject user = userOf(r);
        double amount = dbl(param(r, "amount"));
        double low = dbl(s(find(arr(state, "globalParams"), "type", "LOW_INVOICE_AMOUNT"), "value"));
        failIf(amount <= 0 || amount < low, "8002", "开票金额不能低于" + fmtMoney(low) + "元");
        failIf(amount > invoiceable(user) + 0.005, "8001", "开票金额超过可开票金额");
        double free = dbl(s(find(arr(state, "globalParams"), "type", "FREE_EXPRESS_LOW_INVOICE_AMOUNT"), "value"));
        double fee = dbl(s(find(arr(state, "globalParams"), "type", "INVOICE_EXPRESS_FEE"), "value"));
        JsonObject inv = new JsonObject();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("timestamp") && !e.getKey().equals("app_token")) {
                inv.addProperty(e.getKey(), e.getValue());
            }
        }
        inv.addProperty("sn", nextId());
        putMoney(inv, "amount", amount, "mailFee", amount < free ? fee : 0);
        set(inv, "requestTime", now(), "status", 0);
        arr(state, "invoices").add(inv);
        return ok(null, "开票申请已提交");
    }

    private String cityPhone(String code) {
        for (JsonObject c : each(arr(state, "cities"))) {
            if (!code.isEmpty() && (code.equals(s(c, "adcode")) || code.equals(s(c, "areaCode")))) {
                return s(c, "phone");
            }
        }
        return s(find(arr(state, "globalParams"), "type", "CUST_SERVICE_PHONE"), "value");
    }

    // ------------------------------------------------------------------ small helpers

    /** A JSON object from key, value pairs. */
    private static JsonObject json(Object... pairs) {
        return set(new JsonObject(), pairs);
    }

    /** Sets key, value pairs on o and returns it. */
    private static JsonObject set(JsonObject o, Object... pairs) {
        for (int k = 0; k < pairs.length; k += 2) {
            Object v = pairs[k + 1];
            o.add((String) pairs[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject must(JsonObject found, String code, String msg) {
        failIf(found == null, code, msg);
        return found;
    }

    private static void failIf(boolean cause, String code, String msg) {
        if (cause) {
            throw new Fail(code, msg);
        }
    }

    private static JsonObject envelope(String code, String msg, JsonElement data) {
        return json("return_code", code, "return_msg", msg, "data", data == null ? null : data.deepCopy());
    }

    private static JsonObject ok(JsonElement data) {
        return envelope("0", "成功", data);
    }

    private static JsonObject ok(JsonElement data, String msg) {
        return envelope("0", msg, data);
    }

    private long nextId() {
        long id = l(state, "nextId");
        state.addProperty("nextId", id + 1);
        return id;
    }

    private static String param(Req r, String key) {
        String v = r.p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String key) {
        return dbl(s(o, key));
    }

    private static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static long l(JsonObject o, String key) {
        return (long) d(o, key);
    }

    private static double dbl(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores a money value: whole numbers as integers, else rounded to cents. */
    private static void put(JsonObject o, String key, double value) {
        double v = money(value);
        o.addProperty(key, v == Math.rint(v) ? (Number) (long) v : (Number) v);
    }

    private static void putMoney(JsonObject o, Object... pairs) {
        for (int k = 0; k < pairs.length; k += 2) {
            put(o, (String) pairs[k], ((Number) pairs[k + 1]).doubleValue());
        }
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmtMoney(double v) {
        double m = money(v);
        return m == Math.rint(m) ? String.valueOf((long) m) : String.valueOf(m);
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (o.get(key) == null || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (o.get(key) == null || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static Iterable<JsonObject> each(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : each(a)) {
            if (!value.isEmpty() && same(value, s(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static JsonArray filter(JsonArray a, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject o : each(a)) {
            if (same(value, s(o, key))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Equal as text, or as numbers (a seed's 0 and a stored 0.0). */
    private static boolean same(String a, String b) {
        String num = "-?\\d+(\\.\\d+)?";
        return a.equals(b) || a.matches(num) && b.matches(num) && Double.parseDouble(a) == Double.parseDouble(b);
    }

    private static JsonArray reversed(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int k = a.size() - 1; k >= 0; k--) {
            out.add(a.get(k));
        }
        return out;
    }

    private static JsonObject page(JsonArray all, Req r, String key) {
        int no = Math.max(1, (int) dbl(param(r, "pageNo")));
        JsonArray part = new JsonArray();
        for (int k = (no - 1) * PAGE_SIZE; k < Math.min(all.size(), no * PAGE_SIZE); k++) {
            part.add(all.get(k));
        }
        return json("pageNo", no, "pageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, key, part);
    }

    private static boolean inside(JsonObject region, double lat, double lng) {
        JsonArray b = arr(region, "regionBorder");
        boolean in = false;
        for (int k = 0, j = b.size() - 1; k < b.size(); j = k++) {
            JsonObject p = b.get(k).getAsJsonObject();
            JsonObject q = b.get(j).getAsJsonObject();
            double pLat = d(p, "lat"), pLng = d(p, "lng"), qLat = d(q, "lat"), qLng = d(q, "lng");
            if ((pLat > lat) != (qLat > lat) && lng < (qLng - pLng) * (lat - pLat) / (qLat - pLat) + pLng) {
                in = !in;
            }
        }
        return in;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Wall-clock time, read through java.time: in Robolectric's sandbox the fake clock stays the app's own. */
    private static long clock() {
        return Instant.now().toEpochMilli();
    }

    private static String now() {
        return fmt(clock());
    }

    private static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(clock()));
    }

    private static String day(String text) {
        return text.length() > 10 ? text.substring(0, 10) : text;
    }
}
