/*
 * Stand-in for the SDK's account-and-payment server (a game's server, reached as
 * https://sdk-server.example:50080/ and https://sdk-admin.example:50080/). It is built with the tests,
 * not into the app: the tests and the start run it in-process on port 50080 of the address that
 * the hosts file (stubs/hosts, 127.0.0.1) gives sdk-server.example; it maps both names there. It keeps its accounts, tokens, mail codes, orders and role
 * reports in memory.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

public class SdkServer {

    public static final int PORT = 50080;
    public static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static final String JSON = "application/json; charset=utf-8";

    private static final List<String> ROUTES = Arrays.asList("api/initialize", "account/login",
            "account/logout", "account/getMailerCode", "account/registerMailer", "account/resetPswd",
            "account/MailerForgetPass", "account/touristBindMailer", "account/realAuth", "payment/order",
            "payment/googleNotify", "DataReporting/info");

    private static SdkServer instance;

    /** The switches that api/initialize answers; tests may change them before the game starts. */
    public final Map<String, Object> init = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /** The parameter maps of every DataReporting/info request, oldest first. */
    public final List<Map<String, String>> roleReports = new CopyOnWriteArrayList<Map<String, String>>();

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int nextUserId = 10001;
    private int nextOrder = 1;

    private static class Account {
        String userId;
        String username = "";
        String mail = "";
        String password = "";
        String touristDevice = "";
        String thirdType = "";
        String thirdUid = "";
        boolean bound;
        String fullName = "";
        String idCard = "";
    }

    private static class Failure extends Exception {
        final int err;

        Failure(int err, String msg) {
            super(msg);
            this.err = err;
        }
    }

    private static void check(boolean ok, String msg) throws Failure {
        if (!ok) {
            throw new Failure(400, msg);
        }
    }

    private SdkServer() {
        reset();
    }

    /** Starts the server the first time it is asked for, and returns it. */
    public static synchronized SdkServer shared() {
        if (instance == null) {
            final SdkServer server = new SdkServer();
            final HttpsServer http;
            try {
                http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("sdk-server.example"), PORT), 0);
                // The default context holds the key store that javax.net.ssl.keyStore names.
                http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("cannot listen on sdk-server.example:" + PORT, e);
            }
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "sdk-server");
                t.setDaemon(true);
                return t;
            }));
            http.createContext("/", server::handle);
            // Started from a daemon thread: the dispatcher thread inherits that and does not keep
            // the JVM alive.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = server;
        }
        return instance;
    }

    /** Forgets accounts, tokens, codes, orders and reports, and restores the init switches. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        codes.clear();
        orders.clear();
        roleReports.clear();
        nextUserId = 10001;
        nextOrder = 1;
        synchronized (init) {
            init.clear();
            init.put("open_register", 1);
            init.put("open_tourist_login", 1);
            init.put("marquee", "Welcome to the game server");
            init.put("marquee_url", "https://sdk-admin.example:" + PORT + "/notice");
            init.put("open_fb_login", 1);
            init.put("open_gg_login", 1);
            init.put("open_float_view", 1);
            for (Map.Entry<String, Object> e : init.entrySet()) {
                String value = System.getProperty("sdkserver.init." + e.getKey());
                if (value == null) {
                    continue;
                }
                if (e.getValue() instanceof Number) {
                    try {
                        e.setValue(Integer.valueOf(value.trim()));
                    } catch (NumberFormatException ex) {
                        e.setValue(Double.valueOf(value.trim()));
                    }
                } else {
                    e.setValue(value);
                }
            }
        }
    }

    /** The order: order_id, user_id, cp_order_id, product_id, delivered ("true"/"false"); or null. */
    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> o = orders.get(orderId);
        return o == null ? null : new LinkedHashMap<String, String>(o);
    }

    /** The code last mailed to that address and not used yet, or null. */
    public synchronized String mailCode(String mail) {
        return codes.get(mail);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("notice") && !"POST".equals(ex.getRequestMethod())) {
                String text = String.valueOf(init.get("marquee")).replace("&", "&amp;").replace("<", "&lt;");
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Notice</h1><p>" + text + "</p></body></html>");
                return;
            }
            if (!ROUTES.contains(path)) {
                send(ex, 404, JSON, "{\"err\":404,\"msg\":\"no such route\"}");
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            try {
                Map<String, Object> c = route(path, params(body));
                reply.put("err", 200);
                reply.put("c", c);
            } catch (Failure f) {
                reply.put("err", f.err);
                reply.put("msg", f.getMessage());
            }
            send(ex, 200, JSON, gson.toJson(reply));
        } catch (RuntimeException e) {
            send(ex, 500, JSON, "{\"err\":500,\"msg\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    private Map<String, String> params(byte[] body) throws Failure {
        byte[] list;
        String s;
        try {
            JsonObject outer = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            list = Base64.getMimeDecoder().decode(outer.get("o").getAsString());
            s = outer.get("s").getAsString();
        } catch (RuntimeException e) {
            throw new Failure(401, "bad signature");
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(list);
            if (!hex(md5.digest(SIGN_SALT.getBytes(StandardCharsets.UTF_8))).equals(s)) {
                throw new Failure(401, "bad signature");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try {
            List<Map<String, String>> maps = gson.fromJson(new String(list, StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, String>>>() { }.getType());
            Map<String, String> p = new LinkedHashMap<String, String>();
            if (maps != null && !maps.isEmpty() && maps.get(0) != null) {
                p.putAll(maps.get(0));
            }
            return p;
        } catch (RuntimeException e) {
            throw new Failure(400, "bad parameters");
        }
    }

    private synchronized Map<String, Object> route(String path, Map<String, String> p) throws Failure {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        if (path.equals("api/initialize")) {
            synchronized (init) {
                c.putAll(init);
            }
        } else if (path.equals("account/login")) {
            login(p, c);
        } else if (path.equals("account/logout")) {
            checkToken(p);
            tokens.remove(p.get("token"));
        } else if (path.equals("account/getMailerCode")) {
            String mail = get(p, "mailer");
            int at = mail.indexOf('@');
            check(at > 0 && mail.indexOf('.', at + 2) > 0 && !mail.endsWith("."), "invalid mail address");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mail, code);
            System.out.println("mail: " + mail + " code " + code);
        } else if (path.equals("account/registerMailer")) {
            String mail = get(p, "mailer");
            checkCode(mail, get(p, "code"));
            check(byName(mail) == null, "mail already registered");
            check(!get(p, "password").isEmpty(), "password is empty");
            Account a = newAccount();
            a.username = mail;
            a.mail = mail;
            a.password = get(p, "password");
            codes.remove(mail);
            c.put("user_id", a.userId);
            c.put("game_pack_id", get(p, "game_pack_id"));
        } else if (path.equals("account/resetPswd")) {
            Account a = existing(get(p, "username"));
            checkPassword(a, get(p, "old_password"));
            a.password = newPassword(get(p, "new_password"), get(p, "repassword"));
            c.put("user_id", a.userId);
        } else if (path.equals("account/MailerForgetPass")) {
            Account a = existing(get(p, "username"));
            String mail = get(p, "mailer");
            check(a.mail.equals(mail), "mail does not match the account");
            checkCode(mail, get(p, "code"));
            a.password = newPassword(get(p, "password"), get(p, "repassword"));
            codes.remove(mail);
            c.put("user_id", a.userId);
        } else if (path.equals("account/touristBindMailer")) {
            Account a = byTourist(get(p, "udid"));
            check(a != null, "tourist account does not exist");
            String mail = get(p, "mailer");
            checkCode(mail, get(p, "code"));
            Account other = byName(mail);
            check(other == null || other == a, "mail already registered");
            check(!get(p, "password").isEmpty(), "password is empty");
            a.username = mail;
            a.mail = mail;
            a.password = get(p, "password");
            a.bound = true;
            codes.remove(mail);
            c.put("user_id", a.userId);
        } else if (path.equals("account/realAuth")) {
            Account a = checkToken(p);
            check(!get(p, "full_name").trim().isEmpty(), "name is empty");
            check(!get(p, "idcard").trim().isEmpty(), "id card is empty");
            a.fullName = get(p, "full_name");
            a.idCard = get(p, "idcard");
            c.put("user_id", a.userId);
        } else if (path.equals("payment/order")) {
            Account a = checkToken(p);
            check(!get(p, "product_id").isEmpty(), "product is empty");
            String orderId = "SDK" + (100000 + nextOrder++);
            Map<String, String> o = new LinkedHashMap<String, String>();
            o.put("order_id", orderId);
            o.put("user_id", a.userId);
            o.put("cp_order_id", get(p, "cp_order_id"));
            o.put("product_id", get(p, "product_id"));
            o.put("delivered", "false");
            orders.put(orderId, o);
            c.put("order_id", orderId);
        } else if (path.equals("payment/googleNotify")) {
            googleNotify(p, c);
        } else if (path.equals("DataReporting/info")) {
            roleReports.add(new LinkedHashMap<String, String>(p));
            System.out.println("server: role " + get(p, "u_id") + " level " + get(p, "u_lv") + " server " + get(p, "s_id"));
        }
        return c;
    }

    private void login(Map<String, String> p, Map<String, Object> c) throws Failure {
        String type = get(p, "login_type");
        Account a;
        if (type.equals("normal")) {
            a = existing(get(p, "username"));
            checkPassword(a, get(p, "password"));
        } else if (type.equals("tourist")) {
            String device = get(p, "device_id");
            check(!device.isEmpty(), "device id is empty");
            a = byTourist(device);
            if (a == null) {
                a = newAccount();
                a.username = device;
                a.touristDevice = device;
            }
        } else if (type.equals("facebook") || type.equals("google")) {
            String uid = get(p, "third_uid");
            check(!uid.isEmpty(), "third-party account is empty");
            check(!get(p, "third_token").isEmpty(), "third-party token is empty");
            a = find(x -> x.thirdType.equals(type) && x.thirdUid.equals(uid));
            if (a == null) {
                a = newAccount();
                a.username = type + "_" + uid;
                a.thirdType = type;
                a.thirdUid = uid;
            }
        } else {
            throw new Failure(400, "unknown login type");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, a.userId);
        c.put("user_id", a.userId);
        c.put("token", token);
        c.put("game_pack_id", get(p, "game_pack_id"));
        if (type.equals("tourist")) {
            c.put("bind_phone", a.bound ? 0 : 1);
        }
    }

    private void googleNotify(Map<String, String> p, Map<String, Object> c) throws Failure {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(get(p, "inapp_data")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "bad purchase data");
        }
        check(!get(p, "signature").isEmpty(), "signature is empty");
        String payload = text(purchase.get("developerPayload"));
        String productId = text(purchase.get("productId"));
        Map<String, String> o = orders.get(payload);
        check(o != null, "unknown order");
        check(get(p, "order_id").isEmpty() || get(p, "order_id").equals(payload), "order does not match the purchase");
        check(!"true".equals(o.get("delivered")), "order already delivered");
        check(o.get("product_id").equals(productId), "product does not match the order");
        o.put("delivered", "true");
        System.out.println("server: delivered " + payload + " " + productId);
        c.put("order_id", payload);
    }

    private Account checkToken(Map<String, String> p) throws Failure {
        String userId = tokens.get(get(p, "token"));
        if (userId == null || !userId.equals(get(p, "user_id")) || !accounts.containsKey(userId)) {
            throw new Failure(401, "invalid token");
        }
        return accounts.get(userId);
    }

    private void checkCode(String mail, String code) throws Failure {
        String kept = codes.get(mail);
        check(kept != null && kept.equals(code), "wrong verification code");
    }

    private static void checkPassword(Account a, String password) throws Failure {
        check(!a.password.isEmpty() && a.password.equals(password), "wrong password");
    }

    private String newPassword(String password, String repeat) throws Failure {
        check(password.equals(repeat), "passwords do not match");
        check(!password.isEmpty(), "password is empty");
        return password;
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        accounts.put(a.userId, a);
        return a;
    }

    private Account existing(String name) throws Failure {
        Account a = byName(name);
        check(a != null, "account does not exist");
        return a;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private Account byName(String name) {
        return find(a -> !name.isEmpty() && (a.username.equals(name) || a.mail.equals(name)));
    }

    private Account byTourist(String device) {
        return find(a -> !device.isEmpty() && a.touristDevice.equals(device));
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
