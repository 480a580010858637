package com.melvavex.yycarrental;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Orders of the seed's verified user (13800138000, userId 10001) arranged through the backend stand-in's own calls:
 * booked, unlocked (in use), returned (unpaid) and paid from the balance.
 */
public final class TestOrders {
    public static final String USER_ID = "10001";

    private TestOrders() {
    }

    /** Books the car (on the package if "&pkgId=..&pkgNum=.." is given) and unlocks it: the order is in use (602). */
    public static String inUse(int carId, String... pkg) {
        String orderId = call("/order/v4/rent?carId=" + carId + String.join("", pkg)).getAsJsonObject("data")
                .get("orderId").getAsString();
        call("/iot/door?orderId=" + orderId + "&carId=" + carId + "&type=0&charge=yes");
        return orderId;
    }

    /** An order on that car returned where it stands, fees accepted: unpaid (603). */
    public static String returned(int carId, String... pkg) {
        String orderId = inUse(carId, pkg);
        call("/order/v4/end?orderId=" + orderId + "&isForce=2&isParkingFeeForce=2");
        return orderId;
    }

    /** A returned order paid from the balance, with the coupon if one is named: done (699). */
    public static String paid(int carId, String couponId, String... pkg) {
        String orderId = returned(carId, pkg);
        call("/order/v4/confirmPay?orderId=" + orderId + (couponId == null ? "" : "&couponId=" + couponId));
        return orderId;
    }

    /** What the pay channel sends the backend once the user has paid: the last payment asked for is settled. */
    public static void channelPaid() {
        String tradeNo;
        synchronized (TestBackend.get().state()) {
            com.google.gson.JsonArray payments = TestBackend.get().state().getAsJsonArray("payments");
            tradeNo = payments.get(payments.size() - 1).getAsJsonObject().get("tradeNo").getAsString();
        }
        call("/pay/notify?out_trade_no=" + tradeNo);
    }

    /** The car's device record in the stand-in's data (position, battery, charging), to change under its lock. */
    public static JsonObject device(int carId) {
        for (com.google.gson.JsonElement car : TestBackend.get().state().getAsJsonArray("cars")) {
            if (car.getAsJsonObject().get("carId").getAsInt() == carId) {
                return car.getAsJsonObject().getAsJsonObject("device");
            }
        }
        throw new IllegalArgumentException("no car " + carId);
    }

    /** The order's record in the stand-in's data, to change under its lock. */
    public static JsonObject order(String orderId) {
        for (com.google.gson.JsonElement o : TestBackend.get().state().getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return o.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no order " + orderId);
    }

    private static JsonObject call(String pathAndQuery) {
        try {
            URL url = new URL(TestBackend.get().baseUrl() + pathAndQuery + "&userId=" + USER_ID);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                if (!"0".equals(answer.get("return_code").getAsString())) {
                    throw new IllegalStateException(pathAndQuery + ": " + answer);
                }
                return answer;
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
