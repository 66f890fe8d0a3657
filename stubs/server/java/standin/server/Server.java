// Stand-in of the app's server for this project (the app's URLAddress.WELRANOR_DOMAIN, plus a plain
// stand-in of WeChat's two sign-in calls under "/wechat"). Plain JDK: com.sun.net.httpserver.
// State lives in memory and every reply is computed from the request, that state and the seed files.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final Course course = new Course();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> keys = new HashMap<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<User> notificationOwners = new ArrayList<>(); // null = for everybody
    private final Map<String, String> wechatNames = new HashMap<>(), wechatTokens = new HashMap<>();
    private final Set<String> wechatCodesUsed = new HashSet<>();

    private Server(int port) throws IOException {
        for (String[] s : Course.lines("users.txt")) {
            User u = newUser(s[2], s[0], s[1]);
            u.gender = s[3];
            u.birthdate = s[4];
            u.city = s[5];
            u.mobile = s[6];
            u.country = s[7];
            u.points = Integer.parseInt(s[8]);
            u.listening = Long.parseLong(s[10]);
            u.finishFirst(Integer.parseInt(s[9]));
        }
        for (String[] n : Course.lines("notifications.txt")) {
            notify(null, n[2], n[3], n[4], n[1], n[0]);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's "welranor.domain" setting, e.g. http://127.0.0.1:8080/v1. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/v1";
    }

    /** The value for the app's "wechat.api" setting. */
    public String getWechatApi() {
        // WeChat's own API is served over HTTPS on its own host; in this stub its calls are plain
        // HTTP on this server's port, so the app's "wechat.api" setting must point here.
        return "http://127.0.0.1:" + getPort() + "/wechat";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in at " + s.getBaseUrl());
        System.out.println("Point the app at it with: -Dwelranor.domain=" + s.getBaseUrl() + " -Dwechat.api=" + s.getWechatApi());
    }

    // ---- state --------------------------------------------------------------------------------

    private User newUser(String name, String email, String password) {
        User u = new User(users.size() + 1, course);
        u.name = name;
        u.email = email;
        u.password = password;
        users.add(u);
        return u;
    }

    private void notify(User owner, String title, String body, String url, String type, String date) {
        Map<String, Object> n = Json.obj("id", notifications.size() + 1, "title", title, "body", body.replace("\\n", "\n"),
                "date", date, "url", url, "type", type, "status", 1);
        notifications.add(n);
        notificationOwners.add(owner);
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    /** One request: its path, its fields (query and form pairs) and the caller known by its key. */
    private static final class Req {
        String path, base, root, key;
        final Map<String, String> f = new HashMap<>();
        User user;

        String p(String name) {
            String v = f.get(name);
            return v == null ? "" : v;
        }
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        Reply(Object json) {
            body = Json.write(json).getBytes(StandardCharsets.UTF_8);
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.root = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            r.base = r.root + "/v1";
            readPairs(ex.getRequestURI().getRawQuery(), r.f);
            try (InputStream in = ex.getRequestBody()) {
                readPairs(new String(in.readAllBytes(), StandardCharsets.UTF_8), r.f);
            }
            String key = ex.getRequestHeaders().getFirst("X-App-Key");
            r.key = key != null && !key.isEmpty() ? key : r.p("app_key");
            synchronized (this) {
                r.user = keys.get(r.key);
                reply = route(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(Json.obj("errors", "server_error", "message", "Server error: " + e));
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static void readPairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Reply error(int status, String code, String message) {
        Reply r = new Reply(Json.obj("errors", code, "message", message));
        r.status = status;
        return r;
    }

    private Matcher match;

    private boolean is(String path, String regex) {
        match = Pattern.compile(regex).matcher(path);
        return match.matches();
    }

    private Reply route(Req r) {
        String p = r.path;
        // calls that need no signed-in caller
        if (is(p, "/v1/auth/signin")) return signIn(r);
        if (is(p, "/v1/auth/signup")) return signUp(r);
        if (is(p, "/v1/auth/wechat")) return signInWechat(r);
        if (is(p, "/v1/profile/forgotpassword")) return forgotPassword(r);
        if (is(p, "/v1/profile/country")) return countries();
        if (is(p, "/v1/point/parameter")) return new Reply(Json.obj("parameter", course.params));
        if (is(p, "/v1/leaderboard/me")) return leaderboard(r);
        if (is(p, "/v1/notification/list")) return notifications(r, "list", Integer.MAX_VALUE, "");
        if (is(p, "/v1/notification/latest/limit/(\\d+)")) return notifications(r, "latest", Integer.parseInt(match.group(1)), "");
        if (is(p, "/v1/notification/newer/limit/(\\d+)/id/(\\d+)")) {
            return notifications(r, "newer", Integer.parseInt(match.group(1)), match.group(2));
        }
        if (is(p, "/v1/notification/older/limit/(\\d+)/id/(\\d*)")) {
            return notifications(r, "older", Integer.parseInt(match.group(1)), match.group(2));
        }
        if (is(p, "/v1/level/tips/(\\d+)")) return tips(Integer.parseInt(match.group(1)));
        if (is(p, "/v1/assessment/question/?")) return assessmentQuestions();
        if (is(p, "/v1/assessment/answer")) return assessmentAnswer(r);
        if (is(p, "/v1/advertisement/banner")) return ads(r);
        if (is(p, "/v1/file/support/?")) {
            return new Reply(200, "text/html; charset=utf-8", Course.resource("support.html"));
        }
        if (is(p, "/v1/files/L(\\d)\\.zip") && Integer.parseInt(match.group(1)) - 1 < Course.LEVELS) {
            return new Reply(200, "application/zip", course.zip(Integer.parseInt(match.group(1)) - 1));
        }
        if (is(p, "/v1/files/banner/(\\d+)-(\\d+)x(\\d+)\\.png")) return banner(match);
        if (is(p, "/v1/profile/picture/(.+)\\.png|/wechat/head/(.+)\\.png")) return picture(match);
        if (is(p, "/wechat/sns/oauth2/access_token")) return wechatToken(r);
        if (is(p, "/wechat/sns/userinfo")) return wechatUserInfo(r);
        // calls of a signed-in caller
        if (is(p, "/v1/(auth/signout|auth/device-token|level/info|point/update/multiplelesson|point/socmed|profile/.*)")
                && r.user == null) {
            return error(403, "unauthorized", "Please sign in again.");
        }
        if (is(p, "/v1/auth/signout")) return signOut(r);
        if (is(p, "/v1/auth/device-token")) return deviceToken(r);
        if (is(p, "/v1/level/info")) return levelInfo(r);
        if (is(p, "/v1/point/update/multiplelesson")) return submitLessons(r);
        if (is(p, "/v1/point/socmed")) return shareBonus(r);
        if (is(p, "/v1/profile/view")) return new Reply(Json.obj("profile", r.user.profile(avatar(r, r.user))));
        if (is(p, "/v1/profile/update")) return updateProfile(r);
        if (is(p, "/v1/profile/changepassword")) return changePassword(r);
        if (is(p, "/v1/profile/update/facebook")) return facebookId(r);
        return error(404, "not_found", "No such call: " + p);
    }

    // ---- sign-in ------------------------------------------------------------------------------

    private User byEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static String avatar(Req r, User u) {
        return u.avatar != null ? u.avatar : r.base + "/profile/picture/user" + u.id + ".png";
    }

    /** Hands out a new random key; the app sends it back as X-App-Key. */
    private Reply signedIn(Req r, User u, String message) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String key = hex(b);
        keys.put(key, u);
        return new Reply(Json.obj("errors", null, "message", message, "app_key", key, "name", u.name,
                "avatar", avatar(r, u), "role", "student", "role_title", "Student"));
    }

    private Reply signIn(Req r) {
        String email = r.p("email").trim(), password = r.p("password");
        if (email.isEmpty() || password.isEmpty()) return error(400, "empty_fields", "Please fill in your e-mail and password.");
        User u = byEmail(email);
        if (u == null) return error(403, "unknown_email", "There is no account with this e-mail.");
        if (!password.equals(u.password)) return error(403, "wrong_password", "The password is wrong.");
        return signedIn(r, u, "Sign in success");
    }

    private Reply signUp(Req r) {
        String name = r.p("name").trim(), email = r.p("email").trim(), password = r.p("password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return error(400, "empty_fields", "Please fill in your name, e-mail and password.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, "bad_email", "This e-mail address is not valid.");
        if (byEmail(email) != null) return error(409, "email_taken", "This e-mail already has an account.");
        User u = newUser(name, email, password);
        notify(u, "Welcome, " + name, "Level 1 is open for you. Enjoy your first lesson!", "", "info", now());
        return signedIn(r, u, "Sign up success");
    }

    /** Signs in by the WeChat userinfo the app got from WeChat; the first time creates the account. */
    @SuppressWarnings("unchecked")
    private Reply signInWechat(Req r) {
        Map<String, Object> info;
        try {
            info = (Map<String, Object>) Json.read(r.p("data"));
        } catch (RuntimeException e) {
            return error(400, "bad_data", "The WeChat data could not be read.");
        }
        String openid = String.valueOf(info.get("openid"));
        if (!wechatNames.containsKey(openid)) return error(403, "wechat_unknown", "WeChat did not confirm this account.");
        for (User u : users) if (openid.equals(u.wechatOpenid)) return signedIn(r, u, "Sign in success");
        User u = newUser(String.valueOf(info.get("nickname")), null, null);
        u.wechatOpenid = openid;
        u.avatar = (String) info.get("headimgurl");
        u.city = info.get("city") == null ? "" : info.get("city").toString();
        u.gender = Json.toInt(info.get("sex")) == 2 ? "f" : "m";
        String country = String.valueOf(info.get("country")).toLowerCase();
        u.country = countryName(country) != null ? country : "cn";
        notify(u, "Welcome, " + u.name, "Level 1 is open for you. Enjoy your first lesson!", "", "info", now());
        return signedIn(r, u, "Sign up success");
    }

    private Reply signOut(Req r) {
        keys.remove(r.key);
        return new Reply(Json.obj("errors", null, "message", "Sign out success"));
    }

    private Reply forgotPassword(Req r) {
        String email = r.p("email").trim();
        if (email.isEmpty()) return error(400, "empty_fields", "Please fill in your e-mail.");
        if (byEmail(email) == null) return error(404, "unknown_email", "There is no account with this e-mail.");
        return new Reply(Json.obj("errors", null, "message", "A link to reset your password was sent to " + email + "."));
    }

    private Reply deviceToken(Req r) {
        String token = r.p("X-Device-Token");
        if (token.isEmpty()) return error(400, "empty_token", "The device token is empty.");
        r.user.deviceToken = token;
        return new Reply(Json.obj("errors", null, "message", "Device token saved"));
    }

    // ---- levels and points --------------------------------------------------------------------

    private Reply levelInfo(Req r) {
        return new Reply(Json.obj("file_server", r.base + "/files/", "point", r.user.points,
                "total_badge", r.user.badges(-1), "level_info", r.user.levelInfo()));
    }

    /** Adds the rows' points and listening time, and applies the unlocks each finished lesson implies. */
    private Reply submitLessons(Req r) {
        List<Map<?, ?>> rows = new ArrayList<>();
        try {
            for (Object o : (List<?>) Json.read(r.p("data"))) rows.add((Map<?, ?>) o);
        } catch (RuntimeException e) {
            return error(400, "bad_data", "The lesson results could not be read.");
        }
        User u = r.user;
        for (Map<?, ?> row : rows) {
            u.points += Json.toInt(row.get("total_point"));
            u.listening += Json.toInt(row.get("listening_time"));
            int[] at = u.openLesson(Json.toInt(row.get("lesson_id")));
            if (at != null) u.finish(at[0], at[1], at[2]);
            else u.openEarned();
        }
        return new Reply(Json.obj("message", rows.size() + " lesson result(s) saved", "point", u.points));
    }

    private Reply shareBonus(Req r) {
        if (!r.p("type").equals("share")) return error(400, "bad_type", "Unknown kind of bonus: " + r.p("type"));
        r.user.points += (Integer) course.params.get("socialmedia_share");
        return new Reply(Json.obj("errors", null, "message", "Share bonus added", "point", r.user.points));
    }

    private Reply leaderboard(Req r) {
        List<User> ranked = new ArrayList<>(users);
        ranked.sort(Comparator.comparingInt((User u) -> -u.points).thenComparingInt(u -> u.id));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ranked.size() && i < 50; i++) {
            User u = ranked.get(i);
            list.add(Json.obj("rank", i + 1, "name", u.name, "country_iso", u.country, "avatar", avatar(r, u),
                    "total_point", u.points, "listening_time", u.listening));
        }
        return new Reply(Json.obj("leaderboard", list));
    }

    // ---- profile ------------------------------------------------------------------------------

    private Reply countries() {
        List<Object> list = new ArrayList<>();
        for (String[] c : Course.lines("countries.txt")) list.add(Json.obj("name", c[1], "country_code", c[0], "dial_code", c[2]));
        return new Reply(Json.obj("country", list));
    }

    private static String countryName(String code) {
        for (String[] c : Course.lines("countries.txt")) if (c[0].equals(code)) return c[1];
        return null;
    }

    private Reply updateProfile(Req r) {
        User u = r.user, other = byEmail(r.p("email").trim());
        if (r.p("name").trim().isEmpty()) return error(400, "empty_name", "Please fill in your name.");
        if (other != null && other != u) return error(409, "email_taken", "This e-mail already has an account.");
        u.name = r.p("name").trim();
        if (!r.p("email").trim().isEmpty()) u.email = r.p("email").trim();
        if (r.p("gender").matches("[mf]")) u.gender = r.p("gender");
        Matcher d = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(r.p("birthdate"));
        if (d.matches()) {
            u.birthdate = String.format("%s-%02d-%02d", d.group(1), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)));
        }
        if (countryName(r.p("country_iso")) != null) u.country = r.p("country_iso");
        u.city = r.p("city");
        u.mobile = r.p("mobile_no").trim();
        u.language = r.p("language");
        return new Reply(Json.obj("message", "Update profile success"));
    }

    private Reply changePassword(Req r) {
        if (!r.p("old_password").equals(r.user.password)) return error(400, "The old password is wrong.", "Change password failed.");
        if (r.p("new_password").isEmpty()) return error(400, "The new password is empty.", "Change password failed.");
        r.user.password = r.p("new_password");
        return new Reply(Json.obj("message", "Change password success"));
    }

    private Reply facebookId(Req r) {
        if (r.p("id").isEmpty()) return error(400, "empty_id", "The Facebook id is empty.");
        r.user.facebookId = r.p("id");
        return new Reply(Json.obj("errors", null, "message", "Facebook id saved"));
    }

    // ---- notifications, tips, assessment, banner, pictures ------------------------------------

    /** Newest first: everybody's notifications and the caller's own; paged by id. */
    private Reply notifications(Req r, String mode, int limit, String id) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            User owner = notificationOwners.get(i);
            if (owner == null || owner == r.user) all.add(notifications.get(i));
        }
        if (all.isEmpty()) return new Reply(Json.obj("errors", "empty", "message", "There are no notifications yet."));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> n : all) {
            int nid = (Integer) n.get("id");
            if (mode.equals("newer") && nid > Integer.parseInt(id)
                    || mode.equals("older") && (id.isEmpty() || nid < Integer.parseInt(id))
                    || mode.equals("latest") || mode.equals("list")) page.add(n);
        }
        // "newer" keeps the ones just above the id, so a page never skips any
        int from = mode.equals("newer") ? Math.max(0, page.size() - limit) : 0;
        return new Reply(Json.obj("notification", page.subList(from, Math.min(page.size(), from + limit))));
    }

    private Reply tips(int levelId) {
        List<Object> list = new ArrayList<>();
        if (levelId < 1 || levelId > Course.LEVELS) return new Reply(Json.obj("message", "No study tips for this level", "tips", list));
        for (String[] t : Course.lines("tips.txt")) {
            if (t[0].equals("0") || t[0].equals("" + levelId)) list.add(Json.obj("title", t[1], "content", t[2]));
        }
        return new Reply(Json.obj("message", "Study tips of " + course.levelName(levelId - 1), "tips", list));
    }

    /** Question i (from 1) has id i; its options have ids i*10+1, i*10+2, ... */
    private Reply assessmentQuestions() {
        List<Object> list = new ArrayList<>();
        int i = 0;
        for (String[] q : Course.seed("assessment.txt").get("q")) {
            i++;
            List<Object> options = new ArrayList<>();
            for (int k = 4; k < q.length; k++) options.add(Json.obj("id", i * 10 + k - 3, "option", q[k].replace("*", "")));
            list.add(Json.obj("id", i, "audio_file", q[2], "question", q[3], "part", q[1], "options", options));
        }
        return new Reply(Json.obj("assessment", list));
    }

    /** Scores "questionId:optionId,..." against the right options; the score band recommends (and opens) a level. */
    private Reply assessmentAnswer(Req r) {
        Map<String, List<String[]>> seed = Course.seed("assessment.txt");
        Set<String> right = new HashSet<>();
        for (int i = 1; i <= seed.get("q").size(); i++) {
            String[] q = seed.get("q").get(i - 1);
            for (int k = 4; k < q.length; k++) if (q[k].endsWith("*")) right.add(i + ":" + (i * 10 + k - 3));
        }
        Set<String> answered = new HashSet<>();
        int correct = 0;
        for (String a : r.p("answers").split(",")) {
            String[] qa = a.trim().split(":");
            if (qa.length == 2 && answered.add(qa[0]) && right.contains(qa[0] + ":" + qa[1])) correct++;
        }
        String[] band = null;
        for (String[] rule : seed.get("rule")) if (correct >= Integer.parseInt(rule[1])) band = rule;
        if (r.user != null) r.user.openLevel(Integer.parseInt(band[2]) - 1);
        return new Reply(Json.obj("result", Json.obj("total_correct", correct, "recommendation", band[3])));
    }

    private Reply ads(Req r) {
        List<Object> list = new ArrayList<>();
        List<String[]> ads = Course.lines("ads.txt");
        for (int i = 0; i < ads.size(); i++) {
            List<Object> banners = new ArrayList<>();
            for (int[] size : new int[][]{{720, 120}, {480, 80}}) {
                banners.add(Json.obj("width", size[0], "height", size[1],
                        "image", r.base + "/files/banner/" + (i + 1) + "-" + size[0] + "x" + size[1] + ".png"));
            }
            list.add(Json.obj("android_url", ads.get(i)[1], "china_url", ads.get(i)[2], "banners", banners));
        }
        return new Reply(Json.obj("advertisement", list));
    }

    private Reply banner(Matcher m) {
        List<String[]> ads = Course.lines("ads.txt");
        int i = Integer.parseInt(m.group(1)) - 1;
        if (i < 0 || i >= ads.size()) return error(404, "not_found", "No such banner");
        return new Reply(200, "image/png", Media.rect(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                java.awt.Color.decode("#" + ads.get(i)[3]), ads.get(i)[0]));
    }

    /** Avatars: a circle in the user's colour with the initial of the name. */
    private Reply picture(Matcher m) {
        String name = m.group(1) != null ? m.group(1) : m.group(2);
        Matcher id = Pattern.compile("user(\\d+)").matcher(name);
        if (id.matches() && Integer.parseInt(id.group(1)) <= users.size()) {
            User u = users.get(Integer.parseInt(id.group(1)) - 1);
            return new Reply(200, "image/png", Media.circle(128, Media.colour(u.id), u.name.substring(0, 1).toUpperCase()));
        }
        return new Reply(200, "image/png", Media.circle(128, Media.colour(name.hashCode() & 0xffff), ""));
    }

    // ---- WeChat sign-in stand-in --------------------------------------------------------------

    /**
     * Trades a one-time code for a token. A code "account:anything" belongs to that WeChat account
     * (the same openid every time); any other code is a new WeChat identity.
     */
    private Reply wechatToken(Req r) {
        // WeChat's access_token call also requires appid, secret and grant_type=authorization_code
        // and rejects a wrong app secret; this stub reads only "code" and accepts any app id or
        // secret.
        String code = r.p("code");
        if (code.isEmpty()) return new Reply(Json.obj("errcode", 40029, "errmsg", "invalid code"));
        if (!wechatCodesUsed.add(code)) return new Reply(Json.obj("errcode", 40163, "errmsg", "code been used"));
        int colon = code.indexOf(':');
        String account = colon > 0 ? code.substring(0, colon) : code;
        // WeChat gives each account a fixed openid of its own; here the openid is a SHA-256 hash
        // of the code's text before the colon, so "alice:1" and "alice:2" sign in as the same
        // account.
        String openid = "o" + sha256(account).substring(0, 27);
        wechatNames.putIfAbsent(openid, colon > 0 ? account : "WeChat user " + (wechatNames.size() + 1));
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        wechatTokens.put(token, openid);
        // WeChat access tokens stop working after expires_in seconds, and refresh_token can be
        // exchanged for a new one; here a token never expires, and no refresh call is routed, so
        // the refresh_token cannot be used.
        return new Reply(Json.obj("access_token", token, "expires_in", 7200, "refresh_token", sha256(token),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", "u" + openid.substring(1)));
    }

    private Reply wechatUserInfo(Req r) {
        // WeChat's userinfo call also takes a "lang" parameter that picks the language of the
        // returned text; this stub ignores it.
        String openid = wechatTokens.get(r.p("access_token"));
        if (openid == null || !openid.equals(r.p("openid"))) {
            return new Reply(Json.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
        }
        // WeChat returns the account's own sex, province, city, country and a privilege list; this
        // stub always gives sex 1, "Shanghai" and "CN", leaves out province and privilege, and
        // points headimgurl back at this server.
        return new Reply(Json.obj("openid", openid, "nickname", wechatNames.get(openid), "sex", 1, "city", "Shanghai",
                "country", "CN", "headimgurl", r.root + "/wechat/head/" + openid + ".png", "unionid", "u" + openid.substring(1)));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static String now() {
        return java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
