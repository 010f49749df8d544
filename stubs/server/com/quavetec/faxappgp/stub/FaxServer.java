// Stand-in for the app's fax service, which cannot be had here: a small HTTP server on this
// machine that keeps users, faxes and uploaded files in memory and computes every answer from the
// requests. Answers are {"code","msg","data"} with data as a JSON string, as the app reads them.
package com.quavetec.faxappgp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FaxServer {
    public static final String SETTINGS = "stubs/server/sys_param.properties";

    /** A user of the service; the fields are the ones the app reads. */
    public static class User {
        public String id, token, account, imei, userName = "", telPhone = "", email = "", isBlackUser = "0";
        public String subscriptionType = "NO", subscriptionPrice = "", subscriptionEndTime = "";
        public String receiveSubType = "NO", receiveSubPrice = "", receiveFaxNumber = "";
        public String awardStartTime = "", awardCount = "0", isCanJoinActivity = "1";
        public String pushEmail = "", isPush = "1", isEmail = "0";
        public String version = "1";
    }

    /** A fax sent by or to a user. */
    public static class Fax {
        public String id, userId, direction, number, code, documentUrls, faxCode, faxPage;
        public String isValid = "1";
        public long createTime;
        public byte[] pdf;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Fax> faxes = new ConcurrentHashMap<>();
    /** Uploaded objects by bucket and key, as "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Set<String> paidPurchases = new HashSet<>();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private int nextId = 1000;

    public FaxServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks a store purchase as paid, so that checkPaymentResult accepts it. */
    public synchronized void markPaid(String purchaseToken) {
        paidPurchases.add(purchaseToken);
    }

    /** Stores a PDF as a fax received by the user whose fax number or account is given. */
    public synchronized Fax deliver(String to, String from, byte[] pdf) {
        for (User user : users.values()) {
            if (to.equals(user.receiveFaxNumber) || to.equals(user.account)) {
                Fax fax = new Fax();
                fax.id = String.valueOf(nextId++);
                fax.userId = user.id;
                fax.direction = "received";
                fax.faxCode = from;
                fax.createTime = System.currentTimeMillis();
                fax.pdf = pdf;
                faxes.put(fax.id, fax);
                return fax;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            // Any PUT is stored under its path with no check of the request's signature or
            // credentials, unlike OSS, which refuses a request whose signature does not match the
            // key it was signed with.
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(path.substring(1), body);
                // The ETag here is the hex of the body's Java array hash, unlike OSS, which gives
                // the MD5 digest of the object's bytes for a simple upload.
                exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
                send(exchange, 200, "application/xml", new byte[0]);
                return;
            }
            // Only PUT reaches the object store. A GET of an uploaded object falls through to the
            // JSON answers below and never returns its bytes, unlike OSS, which serves the stored
            // object.
            if (path.startsWith("/stub/pdf/")) {
                Fax fax = faxes.get(path.substring("/stub/pdf/".length()));
                if (fax == null || fax.pdf == null) {
                    send(exchange, 404, "text/plain", "no such fax".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/pdf", fax.pdf);
                }
                return;
            }
            Object answer = answer(exchange, path, new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object answer(HttpExchange exchange, String path, String body) throws Exception {
        User user = users.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/fax/user/visitorLogin":
                return ok(login(str(json, "account"), str(json, "imei")));
            case "/invoice/images/getStsInfo":
                Map<String, String> sts = new LinkedHashMap<>();
                // A host name, not an address: the OSS SDK uses the address form only with extra settings.
                sts.put("endpoint", "http://localhost:" + server.getAddress().getPort());
                sts.put("bucketName", "fax-files");
                sts.put("accessKeyId", "STS." + UUID.randomUUID());
                sts.put("accessKeySecret", UUID.randomUUID().toString());
                sts.put("securityToken", UUID.randomUUID().toString());
                return ok(sts);
            case "/fax/user/getOpenSysParam":
                Properties properties = new Properties();
                try (InputStream in = new FileInputStream(SETTINGS)) {
                    properties.load(in);
                }
                return ok(properties);
            case "/stub/deliver":
                Map<String, String> query = query(exchange);
                Fax delivered = deliver(query.get("to"), query.get("from"), java.util.Base64.getDecoder().decode(str(json, "pdf")));
                return delivered == null ? fail("1", "no such number") : ok(record(delivered));
        }
        if (user == null) {
            return fail("401", "please log in");
        }
        switch (path) {
            case "/fax/user/getUserInfo":
                return ok(user);
            case "/fax/user/updateUser":
                for (String field : new String[]{"userName", "telPhone", "email", "pushEmail", "isPush", "isEmail"}) {
                    if (json.has(field)) {
                        User.class.getField(field).set(user, str(json, field));
                    }
                }
                user.version = String.valueOf(Integer.parseInt(user.version) + 1);
                return ok(user);
            case "/fax/share/toShare":
                return ok(user.id);
            case "/fax/fax/sendFax":
                return sendFax(user, json);
            case "/fax/fax/getBaseFaxByIds":
                List<Map<String, String>> states = new ArrayList<>();
                for (com.google.gson.JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
                    Fax fax = faxes.get(id.getAsString());
                    if (fax != null && fax.userId.equals(user.id)) {
                        states.add(state(fax));
                    }
                }
                return ok(states);
            case "/fax/fax/getFaxList":
                return ok(page(user, json));
            case "/fax/fax/update":
                Fax fax = faxes.get(str(json, "id"));
                if (fax == null || !fax.userId.equals(user.id)) {
                    return fail("1", "no such fax");
                }
                if (json.has("isValid")) {
                    fax.isValid = str(json, "isValid");
                }
                if (json.has("faxPage")) {
                    fax.faxPage = str(json, "faxPage");
                }
                return ok("true");
            case "/fax/sub/checkPaymentResult":
                return ok(String.valueOf(checkPayment(user, json)));
        }
        return fail("404", "no such service: " + path);
    }

    private User login(String account, String imei) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.token = UUID.randomUUID().toString();
        user.account = account;
        user.imei = imei;
        users.put(user.token, user);
        return user;
    }

    /** Takes a fax to send; a user with no plan is refused with code 102. */
    private Object sendFax(User user, JsonObject json) {
        if (user.subscriptionType.isEmpty() || "NO".equals(user.subscriptionType)) {
            return fail("102", "subscribe to send faxes");
        }
        String id = str(json, "id").replace("+", "");
        Fax fax = id.isEmpty() ? null : faxes.get(id);
        if (fax == null) {
            fax = new Fax();
            fax.id = String.valueOf(nextId++);
            fax.userId = user.id;
            fax.direction = "sent";
            fax.createTime = System.currentTimeMillis();
            faxes.put(fax.id, fax);
        }
        fax.code = str(json, "code");
        fax.number = str(json, "number");
        fax.documentUrls = str(json, "documentUrls");
        Map<String, String> state = state(fax);
        state.put("status", "1");
        state.remove("failedCode");
        state.remove("failedMsg");
        return ok(state);
    }

    /** A sent fax to a valid number is delivered; to any other number it fails with code 1. */
    private Map<String, String> state(Fax fax) {
        Map<String, String> state = new LinkedHashMap<>();
        state.put("id", fax.id);
        state.put("documentUrls", fax.documentUrls);
        boolean valid;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            valid = util.isValidNumber(util.parse(fax.code + fax.number, null));
        } catch (Exception e) {
            valid = false;
        }
        state.put("status", valid ? "2" : "-1");
        if (!valid) {
            state.put("failedCode", "1");
            state.put("failedMsg", "invalid number");
        }
        return state;
    }

    private Map<String, Object> page(User user, JsonObject json) {
        List<Fax> list = new ArrayList<>();
        for (Fax fax : faxes.values()) {
            if (fax.userId.equals(user.id) && str(json, "direction").equals(fax.direction) && str(json, "isValid").equals(fax.isValid)) {
                list.add(fax);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        int size = Integer.parseInt(str(json, "pageSize")), current = Integer.parseInt(str(json, "currentPage"));
        List<Map<String, Object>> records = new ArrayList<>();
        for (int i = (current - 1) * size; i < Math.min(list.size(), current * size); i++) {
            records.add(record(list.get(i)));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", records);
        page.put("total", list.size());
        page.put("pages", (list.size() + size - 1) / size);
        page.put("current", current);
        return page;
    }

    private Map<String, Object> record(Fax fax) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", fax.id);
        record.put("faxCode", fax.faxCode);
        record.put("status", "2");
        record.put("createTime", fax.createTime);
        record.put("pdfUrl", url() + "/stub/pdf/" + fax.id);
        return record;
    }

    /**
     * Only a purchase marked paid is accepted. It gives the plan of its product: a receive plan
     * (product ids ending in b1) also gives a fax number in the chosen area.
     */
    private boolean checkPayment(User user, JsonObject json) {
        if (!paidPurchases.contains(str(json, "token"))) {
            return false;
        }
        String product = str(json, "productId");
        String plan = product.contains("weekly") ? "Weekly" : product.contains("yearly") ? "Yearly" : "Monthly";
        if (product.endsWith("b1")) {
            user.receiveSubType = plan;
            user.receiveSubPrice = str(json, "amount");
            String area = str(json, "areaCode").isEmpty() ? "212" : str(json, "areaCode");
            String country = str(json, "countryCode").isEmpty() ? "1" : str(json, "countryCode");
            user.receiveFaxNumber = "+" + country + area + String.format("%07d", Integer.parseInt(user.id) % 10000000);
        } else {
            user.subscriptionType = plan;
            user.subscriptionPrice = str(json, "amount");
        }
        return true;
    }

    private Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "0");
        answer.put("msg", "success");
        answer.put("data", data instanceof String ? data : gson.toJson(data));
        return answer;
    }

    private Map<String, Object> fail(String code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", "");
        return answer;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
