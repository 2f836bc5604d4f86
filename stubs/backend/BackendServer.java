package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (the host behind ApiClient and ImageUploader, and the
 * leaderboard and simulator hosts they are pointed at): a small HTTP server on 127.0.0.1 that does
 * the work of each endpoint the app calls, keeping what it is sent (users, secrets, sessions,
 * groups, members, messages, followers, topics, push tokens...) in memory, and answering in the
 * shape the app's callers read. Failures answer {"error": text}. What a push service would deliver
 * to a registered FCM token (new follower, member, group, message, session) is kept per token
 * (pushes(token)), for a test to hand to the app's messaging service.
 *
 * Start: BackendServer server = BackendServer.start(); System.setProperty("mantis.api.url", server.url());
 */
public final class BackendServer {

    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
    private static final int PAGE = 30;

    private final HttpServer http;
    private int nextPk = 100;
    private long changeSeq = 0;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> externalLogins = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** follower pk -> followee pks */
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** requester pk -> followee pks awaiting approval */
    private final Map<Integer, Set<Integer>> followRequests = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<Integer, Map<String, Double>> dailyBest = new HashMap<>();
    private final List<JSONObject> algorithms = new ArrayList<>();
    private final Set<Integer> simulatorAllowed = new LinkedHashSet<>();
    private JSONObject battle;

    private static final class User {
        int pk;
        String username;
        String email;
        String password;
        String secret;
        boolean isPrivate;
        String description = "";
        String picUrl = "";
        Date created = new Date();
        String manageToken;
        JSONObject settings;
        long lastSync;
        JSONArray courses = new JSONArray();
        final List<JSONObject> sessions = new ArrayList<>();
        final Set<String> fcmTokens = new LinkedHashSet<>();
        final Set<String> admTokens = new LinkedHashSet<>();
        final List<JSONObject> topics = new ArrayList<>();
    }

    private static final class Group {
        int pk;
        String name;
        String privacy = "open";
        String visibility = "visible";
        String sortBy = "SHOTS";
        String goalName;
        int goalShots;
        double goalAverage;
        /** member pk -> admin */
        final Map<Integer, Boolean> members = new LinkedHashMap<>();
        final Set<Integer> pending = new LinkedHashSet<>();
    }

    private static final class Message {
        int pk;
        int groupPk;
        int userPk;
        String text;
        long time;
        long updated;
        boolean announcement;
        JSONObject session;
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
    }

    /** Starts a server with an empty store on a free port of 127.0.0.1. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL to give the app ("mantis.api.url"), ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what tests (other clients, the push service, the operators) use ----

    /** Calls an endpoint in-process, as another client would send it. */
    public synchronized JSONObject call(String endpoint, JSONObject body) {
        try {
            return handle(endpoint, body == null ? new JSONObject() : body, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls an endpoint as the given account (a reply of create-user/ or verify/). */
    public synchronized JSONObject call(JSONObject account, String endpoint, JSONObject body) {
        JSONObject request = body == null ? new JSONObject() : body;
        try {
            request.put("user_pk", account.optInt("user_pk"));
            request.put("user_secret_key", account.optString("user_secret_key"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return call(endpoint, request);
    }

    /** Signs another user up; the reply holds user_pk and user_secret_key. */
    public JSONObject signUp(String username, String password) {
        JSONObject form = new JSONObject();
        try {
            form.put("email", username + "@mail.test");
            form.put("username", username);
            form.put("password", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return call("create-user/", form);
    }

    /** The bodies the app sent to an endpoint (trailing "/" ignored), oldest first. */
    public synchronized List<JSONObject> received(String endpoint) {
        List<JSONObject> list = received.get(strip(endpoint));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The data maps pushed to an FCM token, oldest first. */
    public synchronized List<Map<String, String>> pushes(String token) {
        List<Map<String, String>> list = pushes.get(token);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Opens a team battle (battle_id, seconds_remaining, title, team names and colours...). */
    public synchronized void openBattle(JSONObject battle) {
        this.battle = battle;
    }

    /** Adds a custom detection algorithm that get-custom-algorithms/ hands out. */
    public synchronized void addAlgorithm(JSONObject algorithm) {
        algorithms.add(algorithm);
    }

    /** Lets a user's simulator check in (confirm-simulator-status). */
    public synchronized void allowSimulator(int userPk) {
        simulatorAllowed.add(userPk);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (ex.getRequestMethod().equals("GET") && path.startsWith("media/")) {
                synchronized (this) {
                    reply = media.get(path);
                }
                type = "image/jpeg";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else {
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                JSONObject request;
                Map<String, byte[]> files = new HashMap<>();
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    request = parseMultipart(body, contentType, files);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                }
                JSONObject result;
                synchronized (this) {
                    result = handle(path, request, files);
                }
                if (result == null) {
                    status = 404;
                    result = error("Unknown endpoint " + path);
                }
                reply = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = ("{\"error\":" + JSONObject.quote("" + e) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form fields go in the returned object; file parts go in files by field name. */
    private static JSONObject parseMultipart(byte[] body, String contentType, Map<String, byte[]> files)
            throws JSONException {
        JSONObject fields = new JSONObject();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            String name = between(headers, "name=\"", "\"");
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            if (headers.contains("filename=")) {
                files.put(name, data);
            } else {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String between(String text, String open, String close) {
        int a = text.indexOf(open);
        if (a < 0) {
            return "";
        }
        a += open.length();
        return text.substring(a, text.indexOf(close, a));
    }

    private static String strip(String endpoint) {
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    // ---- endpoints ----

    private JSONObject handle(String path, JSONObject in, Map<String, byte[]> files) throws JSONException {
        String endpoint = strip(path);
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(in);
        if (endpoint.endsWith("api.jsp")) {
            return leaderboard(in);
        }
        if (endpoint.startsWith("simulator")) {
            return ok();
        }
        switch (endpoint) {
            case "create-user": return createUser(in);
            case "verify": return verify(in);
            case "login-with-google": return externalLogin("google", googleIdentity(in.optString("token_id")));
            case "login-with-facebook": return externalLogin("facebook", in.optString("user_access_token"));
            case "add-event-log":
            case "report-data":
                return ok();
            case "update-address": return updateAddress(in);
            case "get-daily-stats": return dailyStats(in);
            case "battles/get_battle":
            case "battles/add_session":
                return battle(endpoint, in);
            default:
                break;
        }
        User me = auth(in);
        if (me == null) {
            return error("Not logged in");
        }
        switch (endpoint) {
            case "get-account": return getAccount(me);
            case "update-account": return updateAccount(me, in);
            case "update-profile-pic": return updateProfilePic(me, files);
            case "manage-account-token": return manageToken(me);
            case "user-settings-sync": return settingsSync(me, in);
            case "magic-sync": return magicSync(me, in);
            case "delete-sessions": return deleteSessions(me, in);
            case "get-session": return getSession(me, in);
            case "remove-subuser": return removeSubuser(me, in);
            case "get-custom-algorithms": return ok().put("algorithms", new JSONArray(algorithms));
            case "confirm-simulator-status": return ok().put("allowed", simulatorAllowed.contains(me.pk));
            case "register-GCM": me.fcmTokens.add(in.optString("token")); return ok();
            case "unregister-GCM": me.fcmTokens.remove(in.optString("token")); return ok();
            case "register-ADM": me.admTokens.add(in.optString("token")); return ok();
            case "unregister-ADM": me.admTokens.remove(in.optString("token")); return ok();
            case "get-topics": return ok().put("topics", new JSONArray(me.topics));
            case "register-topic": return registerTopic(me, in, true);
            case "unregister-topic": return registerTopic(me, in, false);
            case "get-groups": return getGroups(me);
            case "search-groups": return searchGroups(me, in);
            case "create-group": return createGroup(me, in);
            case "join-group": return joinGroup(me, in);
            case "edit-group": return editGroup(me, in);
            case "delete-group": return deleteGroup(me, in);
            case "add-to-group": return addToGroup(me, in);
            case "leave-group": return leaveGroup(me, in);
            case "delete-from-group": return deleteFromGroup(me, in);
            case "get-messages": return getMessages(me, in);
            case "ping-messages": return pingMessages(me, in);
            case "send-message": return sendMessage(me, in);
            case "update-message": return updateMessage(me, in);
            case "remove-message": return removeMessage(me, in);
            case "get-follow-requests": return idList("incoming_requests", requestersOf(me.pk));
            case "get-followers": return idList("followers", followersOf(me.pk));
            case "get-following": return getFollowing(me);
            case "search-people": return searchPeople(me, in);
            case "follow": return follow(me, in);
            case "unfollow": return unfollow(me, in);
            case "accept-follower": return acceptFollower(me, in);
            case "remove-follower": return removeFollower(me, in);
            case "get-other-user-profile": return profile(me, in);
            default:
                return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(String text) {
        try {
            return new JSONObject().put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private User auth(JSONObject in) {
        User user = users.get(in.optInt("user_pk"));
        if (user == null || !user.secret.equals(in.optString("user_secret_key"))) {
            return null;
        }
        return user;
    }

    private User findUser(String nameOrEmail) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(nameOrEmail) || (u.email != null && u.email.equalsIgnoreCase(nameOrEmail))) {
                return u;
            }
        }
        return null;
    }

    // ---- accounts ----

    private User newUser(String username) {
        User user = new User();
        user.pk = nextPk++;
        user.username = username;
        user.secret = UUID.randomUUID().toString().replace("-", "");
        users.put(user.pk, user);
        return user;
    }

    private JSONObject accountJson(User user) throws JSONException {
        return ok()
                .put("user_pk", user.pk)
                .put("user_secret_key", user.secret)
                .put("username", user.username)
                .put("privacy", user.isPrivate ? "private" : "public")
                .put("description", user.description)
                .put("profile_pic_url", user.picUrl)
                .put("last_synced_token", "0")
                .put("active_course_id", 0)
                .put("courses", user.courses);
    }

    private JSONObject createUser(JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        String username = in.optString("username").trim();
        String password = in.optString("password");
        if (username.length() < 3 || username.contains(" ")) {
            return error("Username must be at least 3 characters, without spaces");
        }
        if (!email.contains("@")) {
            return error("Invalid email address");
        }
        if (password.length() < 6) {
            return error("Password must be at least 6 characters");
        }
        if (findUser(username) != null || findUser(email) != null) {
            return error("That username or email is already taken");
        }
        User user = newUser(username);
        user.email = email;
        user.password = password;
        return accountJson(user);
    }

    private JSONObject verify(JSONObject in) throws JSONException {
        User user = findUser(in.optString("username").trim());
        if (user == null || user.password == null || !user.password.equals(in.optString("password"))) {
            return error("invalid email/username and password");
        }
        return accountJson(user);
    }

    /** A Google ID token is a JWT: its middle part names the account (sub, email); else the token itself does. */
    private static String googleIdentity(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
                return claims.optString("sub", token) + "|" + claims.optString("email");
            } catch (Exception e) {
                return token;
            }
        }
        return token;
    }

    /** The same outside identity signs in to the same user; a new one makes a user. */
    private JSONObject externalLogin(String provider, String identity) throws JSONException {
        if (identity == null || identity.isEmpty()) {
            return error("invalid " + provider + " token");
        }
        Integer pk = externalLogins.get(provider + ":" + identity);
        User user = pk == null ? null : users.get(pk);
        if (user == null) {
            String email = identity.contains("|") ? identity.substring(identity.indexOf('|') + 1) : "";
            String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : provider + "user";
            String name = base;
            for (int n = 2; findUser(name) != null; n++) {
                name = base + n;
            }
            user = newUser(name);
            user.email = email.isEmpty() ? null : email;
            externalLogins.put(provider + ":" + identity, user.pk);
        }
        return accountJson(user);
    }

    private JSONObject getAccount(User me) throws JSONException {
        return ok().put("username", me.username)
                .put("privacy", me.isPrivate ? "private" : "public")
                .put("description", me.description)
                .put("profile_picture", me.picUrl);
    }

    private JSONObject updateAccount(User me, JSONObject in) throws JSONException {
        String username = in.optString("username", me.username).trim();
        if (username.length() < 3 || username.contains(" ")) {
            return error("Username must be at least 3 characters, without spaces");
        }
        User other = findUser(username);
        if (other != null && other != me) {
            return error("That username is already taken");
        }
        me.username = username;
        me.description = in.optString("description", me.description);
        me.isPrivate = "private".equals(in.optString("privacy", me.isPrivate ? "private" : "public"));
        if (in.optBoolean("remove_picture")) {
            me.picUrl = "";
        }
        if (!me.isPrivate) {
            // a public account takes its waiting follow requests as followers
            for (int requester : requestersOf(me.pk)) {
                followRequests.get(requester).remove(me.pk);
                follows.computeIfAbsent(requester, k -> new LinkedHashSet<>()).add(me.pk);
            }
        }
        return ok();
    }

    private JSONObject updateProfilePic(User me, Map<String, byte[]> files) throws JSONException {
        byte[] picture = files == null ? null : files.get("profile_pic");
        if (picture == null || picture.length == 0) {
            return error("No picture received");
        }
        String name = "media/" + me.pk + "-" + (nextPk++) + ".jpg";
        media.put(name, picture);
        me.picUrl = url() + name;
        return ok().put("url", me.picUrl);
    }

    private JSONObject manageToken(User me) throws JSONException {
        me.manageToken = UUID.randomUUID().toString();
        return ok().put("token", me.manageToken);
    }

    /** The newer side wins: settings newer than the server's are kept, else the server's go back. */
    private JSONObject settingsSync(User me, JSONObject in) throws JSONException {
        long clientSync = in.optLong("last_sync");
        if (me.settings == null || clientSync >= me.lastSync) {
            me.settings = in.optJSONObject("settings_data");
            me.lastSync = in.optLong("now_time", System.currentTimeMillis() / 1000);
        }
        return new JSONObject().put("last_sync", me.lastSync).put("settings_data", me.settings);
    }

    // ---- sessions ----

    private JSONObject findSession(User me, int pk, String stamp) {
        for (JSONObject s : me.sessions) {
            if ((pk > 0 && s.optInt("pk") == pk) || (stamp != null && stamp.equals(s.optString("stamp")))) {
                return s;
            }
        }
        return null;
    }

    private JSONObject magicSync(User me, JSONObject in) throws JSONException {
        long since = Long.parseLong(in.optString("last_synced_token", "0").isEmpty() ? "0" : in.optString("last_synced_token", "0"));
        JSONArray sent = in.optJSONArray("sessions");
        JSONArray pks = new JSONArray();
        Set<Integer> uploaded = new LinkedHashSet<>();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject session = new JSONObject(sent.getJSONObject(i).toString());
            JSONObject old = findSession(me, session.optInt("pk"), session.optString("stamp", null));
            int pk = old != null ? old.optInt("pk") : nextPk++;
            if (old != null) {
                me.sessions.remove(old);
            }
            session.put("pk", pk);
            session.put("user_pk", me.pk);
            session.put("seq", ++changeSeq);
            me.sessions.add(session);
            pks.put(pk);
            uploaded.add(pk);
            if (old == null) {
                postSession(me, session);
            }
        }
        JSONArray sessions = new JSONArray();
        for (JSONObject s : me.sessions) {
            if (s.optLong("seq") > since && !uploaded.contains(s.optInt("pk"))) {
                sessions.put(s);
            }
        }
        JSONArray courses = in.optJSONArray("courses");
        if (courses != null && courses.length() > 0) {
            me.courses = courses;
        }
        JSONArray updateUsers = new JSONArray();
        if (!uploaded.isEmpty()) {
            updateUsers.put(userJson(me, me, false));
        }
        return new JSONObject()
                .put("session_pks", pks)
                .put("sessions", sessions)
                .put("courses", me.courses)
                .put("update_users", updateUsers)
                .put("last_synced_token", String.valueOf(changeSeq));
    }

    /** A new session goes to each of its owner's groups as a message, and to members who asked for sessions. */
    private void postSession(User me, JSONObject session) throws JSONException {
        JSONObject shown = new JSONObject(session.toString());
        shown.remove("shots");
        shown.put("username", me.username).put("profile_pic_url", me.picUrl);
        JSONObject msgToGroup = new JSONObject();
        for (Group g : groups.values()) {
            if (!g.members.containsKey(me.pk)) {
                continue;
            }
            Message m = new Message();
            m.pk = nextPk++;
            m.groupPk = g.pk;
            m.userPk = me.pk;
            m.text = "";
            m.time = System.currentTimeMillis() / 1000;
            m.session = shown;
            messages.add(m);
            msgToGroup.put(String.valueOf(m.pk), g.pk);
        }
        if (msgToGroup.length() == 0) {
            return;
        }
        Map<String, String> data = push("addSession");
        data.put("session", shown.toString());
        data.put("msg_to_group", msgToGroup.toString());
        data.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        Set<Integer> targets = new LinkedHashSet<>();
        Iterator<String> keys = msgToGroup.keys();
        while (keys.hasNext()) {
            int groupPk = msgToGroup.getInt(keys.next());
            for (int member : groups.get(groupPk).members.keySet()) {
                if (member != me.pk && hasTopic(users.get(member), groupPk, "SESSION")) {
                    targets.add(member);
                }
            }
        }
        for (int member : targets) {
            sendPush(users.get(member), data);
        }
    }

    private JSONObject deleteSessions(User me, JSONObject in) throws JSONException {
        JSONArray pks = in.optJSONArray("session_pks");
        JSONArray stamps = in.optJSONArray("session_stamps");
        for (int i = 0; pks != null && i < pks.length(); i++) {
            me.sessions.remove(findSession(me, pks.optInt(i), null));
        }
        for (int i = 0; stamps != null && i < stamps.length(); i++) {
            me.sessions.remove(findSession(me, 0, stamps.optString(i)));
        }
        return new JSONObject().put("success", "true");
    }

    private JSONObject getSession(User me, JSONObject in) throws JSONException {
        JSONObject session = findSession(me, in.optInt("session_pk"), null);
        if (session == null) {
            return error("Session not found");
        }
        return ok().put("session", session);
    }

    private JSONObject removeSubuser(User me, JSONObject in) throws JSONException {
        String name = in.optString("name");
        me.sessions.removeIf(s -> name.equals(s.optString("subuser")));
        return ok();
    }

    // ---- user views ----

    private static String category(int gunType) {
        if (gunType == 3) {
            return "shotgun";
        }
        if (gunType >= 4 && gunType <= 7) {
            return "archery";
        }
        return "pistolrifle";
    }

    private static int shotCount(JSONObject session) {
        if (session.has("shot_count")) {
            return session.optInt("shot_count");
        }
        JSONArray shots = session.optJSONArray("shots");
        return shots == null ? 0 : shots.length();
    }

    /** Totals and this week's figures of a user's sessions, per sport. */
    private static JSONObject stats(User user) throws JSONException {
        JSONObject stats = new JSONObject();
        long weekStart = System.currentTimeMillis() - WEEK_MS;
        for (String cat : new String[] {"pistolrifle", "archery", "shotgun"}) {
            int sessions = 0, shots = 0, weekSessions = 0, weekShots = 0;
            double total = 0, weekTotal = 0;
            for (JSONObject s : user.sessions) {
                if (!category(s.optInt("gun_type")).equals(cat)) {
                    continue;
                }
                sessions++;
                shots += shotCount(s);
                total += s.optDouble("average_score", 0);
                if (s.optLong("time_stamp") * 1000 >= weekStart) {
                    weekSessions++;
                    weekShots += shotCount(s);
                    weekTotal += s.optDouble("average_score", 0);
                }
            }
            stats.put(cat, new JSONObject()
                    .put("session_count", sessions)
                    .put("shot_count", shots)
                    .put("average_score", sessions == 0 ? 0 : total / sessions)
                    .put("weekly_session_count", weekSessions)
                    .put("weekly_shot_count", weekShots)
                    .put("weekly_average_score", weekSessions == 0 ? 0 : weekTotal / weekSessions));
        }
        return stats;
    }

    private static String stamp(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private boolean canSee(User viewer, User user) {
        if (!user.isPrivate || viewer.pk == user.pk || followeesOf(viewer.pk).contains(user.pk)) {
            return true;
        }
        for (Group g : groups.values()) {
            if (g.members.containsKey(viewer.pk) && g.members.containsKey(user.pk)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject userJson(User viewer, User user, boolean withSessions) throws JSONException {
        long last = 0;
        for (JSONObject s : user.sessions) {
            last = Math.max(last, s.optLong("time_stamp") * 1000);
        }
        JSONObject json = new JSONObject()
                .put("pk", user.pk)
                .put("username", user.username)
                .put("private", user.isPrivate)
                .put("profile_pic_url", user.picUrl)
                .put("description", user.description)
                .put("date_account_created", stamp(user.created))
                .put("date_last_trained", last == 0 ? "" : stamp(new Date(last)));
        if (canSee(viewer, user)) {
            json.put("app_stats", stats(user));
            if (withSessions) {
                JSONArray sessions = new JSONArray();
                for (JSONObject s : user.sessions) {
                    JSONObject shown = new JSONObject(s.toString());
                    shown.remove("shots");
                    sessions.put(shown);
                }
                json.put("sessions", sessions);
            }
        }
        return json;
    }

    private static JSONObject idJson(User user) throws JSONException {
        return new JSONObject().put("id", user.pk).put("username", user.username);
    }

    private Set<Integer> followeesOf(int pk) {
        Set<Integer> set = follows.get(pk);
        return set == null ? new LinkedHashSet<>() : set;
    }

    private List<Integer> followersOf(int pk) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(pk)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private List<Integer> requestersOf(int pk) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : followRequests.entrySet()) {
            if (e.getValue().contains(pk)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private JSONObject idList(String key, List<Integer> pks) throws JSONException {
        JSONArray list = new JSONArray();
        for (int pk : pks) {
            list.put(idJson(users.get(pk)));
        }
        return ok().put(key, list);
    }

    private JSONObject getFollowing(User me) throws JSONException {
        JSONArray members = new JSONArray();
        for (int pk : followeesOf(me.pk)) {
            members.put(userJson(me, users.get(pk), false));
        }
        return ok().put("following", new JSONObject().put("members", members));
    }

    private JSONObject searchPeople(User me, JSONObject in) throws JSONException {
        String term = in.optString("search_term").trim().toLowerCase(Locale.US);
        JSONArray matches = new JSONArray();
        for (User u : users.values()) {
            if (u != me && !term.isEmpty() && u.username.toLowerCase(Locale.US).contains(term)) {
                matches.put(userJson(me, u, false));
            }
        }
        return ok().put("matches", matches);
    }

    private JSONObject follow(User me, JSONObject in) throws JSONException {
        User other = users.get(in.optInt("followee_pk"));
        if (other == null || other == me) {
            return error("User not found");
        }
        Map<String, String> data;
        if (other.isPrivate && !followeesOf(me.pk).contains(other.pk)) {
            followRequests.computeIfAbsent(me.pk, k -> new LinkedHashSet<>()).add(other.pk);
            data = push("addFollowerRequest");
            data.put("user", idJson(me).toString());
            sendPush(other, data);
            return new JSONObject().put("success", "Your follow request is pending");
        }
        follows.computeIfAbsent(me.pk, k -> new LinkedHashSet<>()).add(other.pk);
        data = push("addFollower");
        data.put("user", idJson(me).toString());
        sendPush(other, data);
        return new JSONObject().put("success", "Success!").put("user", userJson(me, other, false));
    }

    private JSONObject unfollow(User me, JSONObject in) throws JSONException {
        int pk = in.optInt("followee_pk");
        boolean removed = followeesOf(me.pk).remove(pk);
        Set<Integer> pending = followRequests.get(me.pk);
        removed |= pending != null && pending.remove(pk);
        return removed ? ok() : error("You are not following this user");
    }

    private JSONObject acceptFollower(User me, JSONObject in) throws JSONException {
        User other = users.get(in.optInt("follower_pk"));
        Set<Integer> pending = other == null ? null : followRequests.get(other.pk);
        if (pending == null || !pending.remove(me.pk)) {
            return error("No follow request from this user");
        }
        follows.computeIfAbsent(other.pk, k -> new LinkedHashSet<>()).add(me.pk);
        return ok().put("user", userJson(me, other, false));
    }

    private JSONObject removeFollower(User me, JSONObject in) throws JSONException {
        int pk = in.optInt("follower_pk");
        boolean removed = follows.containsKey(pk) && follows.get(pk).remove(me.pk);
        removed |= followRequests.containsKey(pk) && followRequests.get(pk).remove(me.pk);
        return removed ? ok() : error("This user does not follow you");
    }

    private JSONObject profile(User me, JSONObject in) throws JSONException {
        User other = users.get(in.optInt("requested_user_pk"));
        if (other == null) {
            return error("User not found");
        }
        return ok().put("user", userJson(me, other, true));
    }

    // ---- topics and push ----

    private static Map<String, String> push(String method) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("model", "groups");
        data.put("method", method);
        return data;
    }

    private void sendPush(User user, Map<String, String> data) {
        for (String token : user.fcmTokens) {
            pushes.computeIfAbsent(token, k -> new ArrayList<>()).add(new LinkedHashMap<>(data));
        }
    }

    private static boolean hasTopic(User user, int groupPk, String reason) {
        for (JSONObject t : user.topics) {
            if (t.optString("object_type").equals("GROUP") && t.optInt("object_id") == groupPk
                    && t.optString("reason").equals(reason)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject registerTopic(User me, JSONObject in, boolean on) throws JSONException {
        String type = in.optString("object_type");
        int id = in.optInt("object_id");
        String reason = in.optString("reason");
        if (type.equals("GROUP") && (!groups.containsKey(id) || !groups.get(id).members.containsKey(me.pk))) {
            return error("You are not a member of this group");
        }
        me.topics.removeIf(t -> t.optString("object_type").equals(type) && t.optInt("object_id") == id
                && t.optString("reason").equals(reason));
        if (on) {
            me.topics.add(new JSONObject().put("object_type", type).put("object_id", id).put("reason", reason));
        }
        return ok();
    }

    // ---- groups ----

    private JSONObject groupJson(User viewer, Group g) throws JSONException {
        JSONArray members = new JSONArray();
        for (Map.Entry<Integer, Boolean> e : g.members.entrySet()) {
            members.put(userJson(viewer, users.get(e.getKey()), false).put("admin", e.getValue()));
        }
        JSONArray pending = new JSONArray();
        for (int pk : g.pending) {
            pending.put(new JSONObject().put("pk", pk).put("username", users.get(pk).username));
        }
        JSONObject json = new JSONObject()
                .put("pk", g.pk)
                .put("name", g.name)
                .put("sort_by", g.sortBy)
                .put("admin", Boolean.TRUE.equals(g.members.get(viewer.pk)))
                .put("messaging_enabled", true)
                .put("settings", new JSONObject().put("privacy", g.privacy).put("visibility", g.visibility))
                .put("members", members)
                .put("pending_member_requests", pending);
        if (g.goalName != null) {
            json.put("goal_name", g.goalName).put("goal_shots", g.goalShots).put("goal_average", g.goalAverage);
        }
        return json;
    }

    private Group memberGroup(User me, JSONObject in) {
        Group g = groups.get(in.optInt("group_pk"));
        return g != null && g.members.containsKey(me.pk) ? g : null;
    }

    private Group adminGroup(User me, JSONObject in) {
        Group g = memberGroup(me, in);
        return g != null && g.members.get(me.pk) ? g : null;
    }

    private JSONObject getGroups(User me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me.pk)) {
                list.put(groupJson(me, g));
            }
        }
        return ok().put("groups", list);
    }

    private JSONObject searchGroups(User me, JSONObject in) throws JSONException {
        String term = in.optString("search_term").trim().toLowerCase(Locale.US);
        if (term.length() < 2) {
            return error("Enter at least 2 characters");
        }
        JSONArray matches = new JSONArray();
        for (Group g : groups.values()) {
            if (g.visibility.equals("visible") && g.name.toLowerCase(Locale.US).contains(term)) {
                matches.put(groupJson(me, g));
            }
        }
        return ok().put("matches", matches);
    }

    private static String checkName(String name) {
        if (name.length() < 5) {
            return "Group names need at least 5 characters";
        }
        if (name.length() > 50) {
            return "Group names can have at most 50 characters";
        }
        return null;
    }

    /** A member hears of messages and announcements until they turn them off. */
    private void addMember(Group g, User user, boolean admin) throws JSONException {
        g.pending.remove(user.pk);
        g.members.put(user.pk, admin);
        for (String reason : new String[] {"MESSAGE", "ANNOUNCEMENT"}) {
            registerTopic(user, new JSONObject().put("object_type", "GROUP").put("object_id", g.pk).put("reason", reason), true);
        }
    }

    private JSONObject createGroup(User me, JSONObject in) throws JSONException {
        String name = in.optString("name").trim();
        String problem = checkName(name);
        if (problem != null) {
            return error(problem);
        }
        Group g = new Group();
        g.pk = nextPk++;
        g.name = name;
        g.privacy = "closed".equals(in.optString("privacy")) ? "closed" : "open";
        groups.put(g.pk, g);
        addMember(g, me, true);
        return ok().put("group", groupJson(me, g));
    }

    private JSONObject joinGroup(User me, JSONObject in) throws JSONException {
        Group g = groups.get(in.optInt("group_pk"));
        if (g == null) {
            return error("Group not found");
        }
        if (!g.members.containsKey(me.pk)) {
            if (g.privacy.equals("closed")) {
                g.pending.add(me.pk);
                return new JSONObject().put("success", "pending");
            }
            addMember(g, me, false);
            announceMember(g, me);
        }
        return new JSONObject().put("success", "true").put("group", groupJson(me, g)
                .put("enabled_messages", hasTopic(me, g.pk, "MESSAGE"))
                .put("enabled_announcements", hasTopic(me, g.pk, "ANNOUNCEMENT")));
    }

    private void announceMember(Group g, User user) throws JSONException {
        Map<String, String> data = push("addMember");
        data.put("group_pk", String.valueOf(g.pk));
        for (int pk : g.members.keySet()) {
            if (pk != user.pk) {
                data.put("user", userJson(users.get(pk), user, false).toString());
                sendPush(users.get(pk), data);
            }
        }
    }

    private JSONObject editGroup(User me, JSONObject in) throws JSONException {
        Group g = adminGroup(me, in);
        if (g == null) {
            return error("Only an admin can change this group");
        }
        if (in.has("name")) {
            String problem = checkName(in.optString("name").trim());
            if (problem != null) {
                return error(problem);
            }
            g.name = in.optString("name").trim();
        }
        g.privacy = "closed".equals(in.optString("privacy", g.privacy)) ? "closed" : "open";
        g.visibility = "hidden".equals(in.optString("visibility", g.visibility)) ? "hidden" : "visible";
        g.sortBy = in.optString("sort_by", g.sortBy);
        if (in.has("goal_name")) {
            g.goalName = in.optString("goal_name");
            g.goalShots = in.optInt("goal_shots");
            g.goalAverage = in.optDouble("goal_average", 0);
        } else {
            g.goalName = null;
        }
        return ok();
    }

    private JSONObject deleteGroup(User me, JSONObject in) throws JSONException {
        Group g = adminGroup(me, in);
        if (g == null) {
            return error("Only an admin can delete this group");
        }
        if (g.members.size() > 1) {
            return error("Remove the other members first");
        }
        groups.remove(g.pk);
        messages.removeIf(m -> m.groupPk == g.pk);
        me.topics.removeIf(t -> t.optInt("object_id") == g.pk && t.optString("object_type").equals("GROUP"));
        return ok();
    }

    private JSONObject addToGroup(User me, JSONObject in) throws JSONException {
        Group g = adminGroup(me, in);
        if (g == null) {
            return error("Only an admin can add members");
        }
        User user = users.get(in.optInt("user_to_add_pk"));
        if (user == null) {
            return error("User not found");
        }
        boolean admin = in.optBoolean("admin");
        if (g.members.containsKey(user.pk)) {
            g.members.put(user.pk, admin);
            return new JSONObject().put("success", "already a member");
        }
        addMember(g, user, admin);
        announceMember(g, user);
        Map<String, String> data = push("addGroup");
        data.put("group", groupJson(user, g).toString());
        sendPush(user, data);
        return new JSONObject().put("success", "true").put("user", userJson(me, user, false).put("admin", admin));
    }

    private JSONObject leaveGroup(User me, JSONObject in) throws JSONException {
        Group g = memberGroup(me, in);
        if (g == null) {
            return error("You are not a member of this group");
        }
        g.members.remove(me.pk);
        me.topics.removeIf(t -> t.optInt("object_id") == g.pk && t.optString("object_type").equals("GROUP"));
        return ok();
    }

    private JSONObject deleteFromGroup(User me, JSONObject in) throws JSONException {
        Group g = adminGroup(me, in);
        int pk = in.optInt("user_to_delete_pk");
        if (g == null && pk != me.pk) {
            return error("Only an admin can remove members");
        }
        g = g == null ? memberGroup(me, in) : g;
        if (g == null) {
            return error("You are not a member of this group");
        }
        boolean removed = g.members.remove(pk) != null;
        removed |= g.pending.remove(pk);
        if (!removed) {
            return error("This user is not in the group");
        }
        final int groupPk = g.pk;
        users.get(pk).topics.removeIf(t -> t.optInt("object_id") == groupPk && t.optString("object_type").equals("GROUP"));
        return ok();
    }

    // ---- messages ----

    private JSONObject messageJson(Message m) throws JSONException {
        User author = users.get(m.userPk);
        JSONObject json = new JSONObject()
                .put("pk", m.pk)
                .put("text", m.text)
                .put("group_pk", m.groupPk)
                .put("user_pk", m.userPk)
                .put("username", author.username)
                .put("profile_pic", author.picUrl)
                .put("time_stamp", m.time)
                .put("time_updated", m.updated)
                .put("announcement", m.announcement);
        if (m.session != null) {
            json.put("session", m.session);
        }
        return json;
    }

    /** Newest first. */
    private List<Message> newestFirst() {
        List<Message> list = new ArrayList<>(messages);
        list.sort((a, b) -> Integer.compare(b.pk, a.pk));
        return list;
    }

    private JSONObject getMessages(User me, JSONObject in) throws JSONException {
        Group g = memberGroup(me, in);
        if (g == null) {
            return error("You are not a member of this group");
        }
        int before = in.optInt("message_id", Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (Message m : newestFirst()) {
            if (m.groupPk == g.pk && m.pk < before && list.length() < PAGE) {
                list.put(messageJson(m));
            }
        }
        return ok().put("messages", list);
    }

    /** Messages of the user's groups from last_id on, newest first; without last_id only the newest. */
    private JSONObject pingMessages(User me, JSONObject in) throws JSONException {
        int from = in.optInt("last_id", -1);
        JSONArray list = new JSONArray();
        for (Message m : newestFirst()) {
            Group g = groups.get(m.groupPk);
            if (g == null || !g.members.containsKey(me.pk)) {
                continue;
            }
            if (from < 0 ? list.length() == 0 : m.pk >= from) {
                list.put(messageJson(m));
            }
        }
        return ok().put("messages", list);
    }

    private JSONObject sendMessage(User me, JSONObject in) throws JSONException {
        Group g = memberGroup(me, in);
        if (g == null) {
            return error("You are not a member of this group");
        }
        String text = in.optString("text").trim();
        if (text.isEmpty()) {
            return error("Please enter a message");
        }
        boolean announcement = in.optBoolean("announcement");
        if (announcement && !g.members.get(me.pk)) {
            return error("Only an admin can make announcements");
        }
        Message m = new Message();
        m.pk = nextPk++;
        m.groupPk = g.pk;
        m.userPk = me.pk;
        m.text = text;
        m.time = System.currentTimeMillis() / 1000;
        m.announcement = announcement;
        messages.add(m);
        Map<String, String> data = push(announcement ? "addAnnouncement" : "addMessage");
        data.put("message", messageJson(m).toString());
        for (int pk : g.members.keySet()) {
            if (pk != me.pk && hasTopic(users.get(pk), g.pk, announcement ? "ANNOUNCEMENT" : "MESSAGE")) {
                sendPush(users.get(pk), data);
            }
        }
        return ok().put("message", messageJson(m));
    }

    private Message ownMessage(User me, int pk) {
        for (Message m : messages) {
            if (m.pk == pk) {
                Group g = groups.get(m.groupPk);
                boolean admin = g != null && Boolean.TRUE.equals(g.members.get(me.pk));
                return m.userPk == me.pk || admin ? m : null;
            }
        }
        return null;
    }

    private JSONObject updateMessage(User me, JSONObject in) throws JSONException {
        Message m = ownMessage(me, in.optInt("pk"));
        if (m == null) {
            return error("You cannot edit this message");
        }
        m.text = in.optString("text");
        m.updated = System.currentTimeMillis() / 1000;
        return ok().put("message", messageJson(m));
    }

    private JSONObject removeMessage(User me, JSONObject in) throws JSONException {
        Message m = ownMessage(me, in.optInt("pk"));
        if (m == null || m.groupPk != in.optInt("group_pk")) {
            return error("You cannot delete this message");
        }
        messages.remove(m);
        return ok();
    }

    // ---- other hosts' and services' endpoints ----

    private JSONObject leaderboard(JSONObject in) throws JSONException {
        if (!"add".equals(in.optString("a"))) {
            return new JSONObject().put("code", "400").put("message", "Unknown action");
        }
        if (in.optString("n").isEmpty()) {
            return new JSONObject().put("code", "400").put("message", "A name is needed");
        }
        return new JSONObject().put("code", "200").put("message", "Added to the leaderboard");
    }

    private JSONObject updateAddress(JSONObject in) throws JSONException {
        for (String key : new String[] {"ship_to_name", "address", "city", "zip_code"}) {
            if (in.optString(key).trim().isEmpty()) {
                return error("Please fill in " + key.replace('_', ' '));
            }
        }
        return ok();
    }

    /** The other phones' best scores for a daily drill, in ten brackets of 10 points; the caller adds its own. */
    private JSONObject dailyStats(JSONObject in) throws JSONException {
        Map<String, Double> best = dailyBest.computeIfAbsent(in.optInt("daily_id"), k -> new HashMap<>());
        String phone = in.optString("phone_id");
        double score = in.optDouble("score", 0);
        double myBest = Math.max(score, in.optDouble("best_score", 0));
        if (best.containsKey(phone)) {
            myBest = Math.max(myBest, best.get(phone));
        }
        best.put(phone, myBest);
        JSONArray brackets = new JSONArray();
        int[] counts = new int[10];
        for (int i = 0; i < 10; i++) {
            brackets.put((i + 1) * 10);
        }
        int below = 0, belowBest = 0;
        for (Map.Entry<String, Double> entry : best.entrySet()) {
            double s = entry.getValue();
            counts[Math.min(9, Math.max(0, (int) Math.ceil(s / 10) - 1))] += phone.equals(entry.getKey()) ? 0 : 1;
            below += s < score ? 1 : 0;
            belowBest += s < myBest ? 1 : 0;
        }
        JSONArray stats = new JSONArray();
        for (int c : counts) {
            stats.put(c);
        }
        return ok().put("stats", stats).put("brackets", brackets).put("total", best.size() - 1)
                .put("score", score).put("percentile", 100 * below / best.size())
                .put("best_score", myBest).put("best_percentile", 100 * belowBest / best.size());
    }

    private JSONObject battle(String endpoint, JSONObject in) throws JSONException {
        if (battle == null) {
            return ok();
        }
        if (endpoint.endsWith("add_session")) {
            if (in.optBoolean("team1")) {
                battle.put("team1_shooters", battle.optInt("team1_shooters") + 1);
            } else if (in.optBoolean("team2")) {
                battle.put("team2_shooters", battle.optInt("team2_shooters") + 1);
            }
        }
        return ok().put("battle", battle);
    }
}
