/*
 * Stands in for the app's own BBS API server (bbs.example, forum.example, poembbs.example and the
 * image host img.example), which cannot be had. A small HTTP server on the loopback address (JDK
 * com.sun.net.httpserver); all state in memory, loaded from a JSON seed file (stubs/server/seed.json)
 * or set up by the caller. The app reaches it through the system property "poemteahouse.api",
 * which rewrites the scheme and host of every URL.
 *
 * Every answer is JSON {"status": 200, "message": "...", "data": ...}; 200 is success, -596 a group
 * that does not exist, 401 a guest where a signed-in user is needed, 403 not allowed, 404 no such
 * user or topic, 400 a request that does not apply. The caller is the request header "uid" (none:
 * a guest). Caller role in a group: -2 guest, -1 not a member, 0 member, 1 the creator. Follow
 * status as the caller sees a user: 0 self, 1 none, 2 following, 3 followed by, 4 both.
 * Any path under /img/ answers a small solid-colour PNG, its colour derived from the path.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.rong.imlib.ImServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    static class User { String userId, nickname, portrait, sportrait; }

    static class Group {
        String groupId, name, img, description, createdUserId;
        long createdTime, lastReplyTime;
        boolean chat; // the group has a group chat
        List<String> members = new ArrayList<>(); // the creator first, then in joining order
    }

    static class Topic { String topicId, title, content, groupId, createdUserId; int type; long createdTime; }

    static class Banner { String title, img, target; int targetType; }

    /** The seed file: lists of the above; follows as [follower, followee] pairs. */
    static class Seed { List<User> users; List<Group> groups; List<Topic> topics; List<Banner> banners; List<List<String>> follows; }

    /** The paths that need a signed-in caller (a guest gets 401). */
    private static final Set<String> SIGNED_IN_PATHS = Set.of("api/im/joinGroup.do", "api/im/quitGroup.do",
            "api/im/kickGroup.do", "api/im/getToken.do", "api/profile/heartbeat.do", "api/im/getMemberGroups.do",
            "api/profile/follow.do", "api/profile/unfollow.do");

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final List<Banner> banners = new ArrayList<>();
    private final Map<String, Set<String>> following = new HashMap<>(); // follower -> followees
    private final Map<String, Integer> heartbeats = new HashMap<>();    // uid -> 2 online, 1 offline
    private HttpServer server;

    // ---- start and stop ----

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops outside the lock, so that a request still being handled can finish. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** Separate run: {@code ApiServer [port [seedFile]]}, defaults 8765 and stubs/server/seed.json. */
    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer();
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        if (Files.exists(seed)) {
            api.loadSeed(seed);
        }
        int port = api.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ApiServer on http://127.0.0.1:" + port);
    }

    // ---- state set-up for tests and the seed ----

    /** Adds the seed's content to the current state (missing fields get defaults). */
    public synchronized void loadSeed(Reader reader) {
        Seed seed = gson.fromJson(reader, Seed.class);
        if (seed.users != null) seed.users.forEach(this::putUser);
        if (seed.groups != null) seed.groups.forEach(this::putGroup);
        if (seed.topics != null) seed.topics.forEach(t -> topics.put(t.topicId, t));
        if (seed.banners != null) banners.addAll(seed.banners);
        if (seed.follows != null) seed.follows.forEach(p -> addFollow(p.get(0), p.get(1)));
    }

    public void loadSeed(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            loadSeed(reader);
        }
    }

    public synchronized void clear() {
        users.clear(); groups.clear(); topics.clear(); banners.clear(); following.clear(); heartbeats.clear();
    }

    /** A user with portrait path avatar/&lt;id&gt;.png and a small-portrait URL. */
    public synchronized void addUser(String userId, String nickname) {
        User u = new User();
        u.userId = userId;
        u.nickname = nickname;
        putUser(u);
    }

    /** A group with a group chat; its creator is its first member. */
    public synchronized void addGroup(String groupId, String name, String creatorId) {
        Group g = new Group();
        g.groupId = groupId;
        g.name = name;
        g.createdUserId = creatorId;
        g.chat = true;
        putGroup(g);
    }

    public synchronized void addMember(String groupId, String uid) {
        List<String> m = groups.get(groupId).members;
        if (!m.contains(uid)) m.add(uid);
    }

    public synchronized void addFollow(String follower, String followee) {
        following.computeIfAbsent(follower, k -> new LinkedHashSet<>()).add(followee);
    }

    /** The last heartbeat of a user: 2 online, 1 offline, null none. */
    public synchronized Integer getHeartbeat(String uid) {
        return heartbeats.get(uid);
    }

    public synchronized boolean isMember(String groupId, String uid) {
        Group g = groups.get(groupId);
        return g != null && g.members.contains(uid);
    }

    public synchronized boolean isFollowing(String follower, String followee) {
        return follower != null && followee != null && following.getOrDefault(follower, Set.of()).contains(followee);
    }

    private void putUser(User u) {
        if (u.portrait == null) u.portrait = "avatar/" + u.userId + ".png";
        if (u.sportrait == null) u.sportrait = "http://img.example/img/avatar/" + u.userId + "_s.png";
        users.put(u.userId, u);
    }

    private void putGroup(Group g) {
        if (g.img == null) g.img = "group/" + g.groupId + ".png";
        if (g.description == null) g.description = "";
        if (g.members == null) g.members = new ArrayList<>();
        if (g.createdUserId != null && !g.members.contains(g.createdUserId)) g.members.add(0, g.createdUserId);
        groups.put(g.groupId, g);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the raw target: a doubled slash ("//api/..") would otherwise parse as an authority
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
            String uid = ex.getRequestHeaders().getFirst("uid");
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(path.substring(1), q, uid == null || uid.isEmpty() ? null : uid);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", gson.toJson(result(404, "no such path", null)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(result(500, e.toString(), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> q, String uid) {
        if (uid != null && !users.containsKey(uid)) addUser(uid, uid); // a caller the seed does not know
        Group g = groups.get(q.getOrDefault("groupId", ""));
        switch (path) {
            case "api/group/get.do":
            case "api/im/getGroupInfo.do":
                return g == null ? noGroup() : ok(groupJson(g, uid));
            case "api/group/list.do": {
                List<Object> list = new ArrayList<>();
                for (Group each : groups.values()) list.add(groupJson(each, uid));
                return ok(page(list, q));
            }
            case "api/im/getHotGroupList.do": {
                List<Group> chats = new ArrayList<>();
                for (Group each : groups.values()) if (each.chat) chats.add(each);
                chats.sort(Comparator.comparingInt((Group each) -> each.members.size()).reversed());
                List<Object> list = new ArrayList<>();
                for (Group each : chats.subList(0, Math.min(chats.size(), intParam(q, "size", 10)))) list.add(groupJson(each, uid));
                return ok(list);
            }
            case "api/im/getGroupMembers.do": {
                if (g == null) return noGroup();
                List<Object> list = new ArrayList<>();
                for (String member : g.members) list.add(userJson(member, uid));
                Map<String, Object> r = ok(page(list, q));
                r.put("memberTotalCount", g.members.size());
                return r;
            }
            case "api/profile/userInfo.do": {
                String fuid = q.getOrDefault("fuid", uid);
                if (fuid == null || !users.containsKey(fuid)) return result(404, "用户不存在", null);
                Map<String, Object> u = userJson(fuid, uid);
                u.put("fansCount", fans(fuid).size());
                u.put("followCount", following.getOrDefault(fuid, Set.of()).size());
                return ok(u);
            }
            case "api/profile/fans.do":
            case "api/profile/follows.do": { // a user's fans or follows; no uid: the caller's
                String owner = q.getOrDefault("uid", uid);
                if (owner == null) return result(401, "请先登录", null);
                if (!users.containsKey(owner)) return result(404, "用户不存在", null);
                List<Object> list = new ArrayList<>();
                for (String id : path.endsWith("/fans.do") ? fans(owner) : following.getOrDefault(owner, Set.of())) list.add(userJson(id, uid));
                return ok(page(list, q));
            }
            case "api/topic/banners.do":
                return ok(banners);
            case "api/topic/list.do": {
                List<Topic> sorted = new ArrayList<>(topics.values());
                sorted.sort(Comparator.comparingLong((Topic t) -> t.createdTime).reversed());
                List<Object> list = new ArrayList<>();
                String groupId = q.get("groupId");
                for (Topic t : sorted) if (groupId == null || groupId.equals(t.groupId)) list.add(topicJson(t));
                return ok(page(list, q));
            }
            case "api/topic/get.do": {
                Topic t = topics.get(q.getOrDefault("topicId", ""));
                return t == null ? result(404, "帖子不存在", null) : ok(topicJson(t));
            }
            default:
                break;
        }
        if (!SIGNED_IN_PATHS.contains(path)) return null;
        if (uid == null) return result(401, "请先登录", null);
        switch (path) {
            case "api/im/joinGroup.do":
                if (g == null) return noGroup();
                if (!g.chat) return result(400, "该频道没有群聊", null);
                if (!g.members.contains(uid)) g.members.add(uid);
                return ok(groupJson(g, uid));
            case "api/im/quitGroup.do":
                if (g == null) return noGroup();
                if (uid.equals(g.createdUserId)) return result(400, "群主不能退出群聊", null);
                if (!g.members.remove(uid)) return result(400, "你不在该群聊中", null);
                return ok(groupJson(g, uid));
            case "api/im/kickGroup.do": {
                if (g == null) return noGroup();
                if (!uid.equals(g.createdUserId)) return result(403, "只有群主可以移除成员", null);
                String kicked = q.getOrDefault("uid", "");
                if (kicked.equals(g.createdUserId)) return result(400, "不能移除群主", null);
                if (!g.members.remove(kicked)) return result(400, "该用户不在群聊中", null);
                return ok(groupJson(g, uid));
            }
            case "api/im/getToken.do": {
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("token", ImServer.issueToken(uid));
                return ok(token);
            }
            case "api/profile/heartbeat.do": {
                int off = intParam(q, "off", 0);
                if (off != 1 && off != 2) return result(400, "off 只能是 1 或 2", null);
                heartbeats.put(uid, off);
                return ok(null);
            }
            case "api/im/getMemberGroups.do": {
                List<String> ids = new ArrayList<>();
                for (Group each : groups.values()) if (each.chat && each.members.contains(uid)) ids.add(each.groupId);
                return ok(ids);
            }
            case "api/profile/follow.do":
            case "api/profile/unfollow.do": {
                String target = q.getOrDefault("uid", "");
                if (!users.containsKey(target)) return result(404, "用户不存在", null);
                if (target.equals(uid)) return result(400, "不能关注自己", null);
                if (path.endsWith("/follow.do")) addFollow(uid, target);
                else following.getOrDefault(uid, new LinkedHashSet<>()).remove(target);
                return ok(userJson(target, uid));
            }
            default:
                return null;
        }
    }

    // ---- answer shapes ----

    private Map<String, Object> groupJson(Group g, String caller) {
        User creator = users.get(g.createdUserId);
        int topicCount = 0;
        for (Topic t : topics.values()) if (g.groupId.equals(t.groupId)) topicCount++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("groupId", g.groupId);
        m.put("name", g.name);
        m.put("img", g.img);
        m.put("description", g.description);
        m.put("createdUserId", g.createdUserId);
        m.put("createdNickname", creator == null ? null : creator.nickname);
        m.put("createdPortrait", creator == null ? null : creator.portrait);
        m.put("createdSportrait", creator == null ? null : creator.sportrait);
        m.put("createdTime", g.createdTime);
        m.put("topicCount", topicCount);
        m.put("memberCount", g.members.size());
        m.put("lastReplyTime", g.lastReplyTime);
        m.put("role", caller == null ? -2 : caller.equals(g.createdUserId) ? 1 : g.members.contains(caller) ? 0 : -1);
        return m;
    }

    private Map<String, Object> userJson(String userId, String caller) {
        User u = users.get(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", userId);
        m.put("nickname", u == null ? userId : u.nickname);
        m.put("portrait", u == null ? null : u.portrait);
        m.put("sportrait", u == null ? null : u.sportrait);
        boolean to = isFollowing(caller, userId), from = isFollowing(userId, caller);
        m.put("followStatus", userId.equals(caller) ? 0 : to && from ? 4 : to ? 2 : from ? 3 : 1);
        return m;
    }

    private Map<String, Object> topicJson(Topic t) {
        User creator = users.get(t.createdUserId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topicId", t.topicId);
        m.put("type", t.type);
        m.put("title", t.title);
        m.put("content", t.content);
        m.put("groupId", t.groupId);
        m.put("createdUserId", t.createdUserId);
        m.put("createdNickname", creator == null ? null : creator.nickname);
        m.put("createdPortrait", creator == null ? null : creator.portrait);
        m.put("createdTime", t.createdTime);
        return m;
    }

    private List<String> fans(String userId) {
        List<String> list = new ArrayList<>();
        for (String id : users.keySet()) if (isFollowing(id, userId)) list.add(id);
        return list;
    }

    /** pageNo from 1, pageSize default 20; a page past the end is empty. */
    private static List<Object> page(List<Object> list, Map<String, String> q) {
        int size = Math.max(1, intParam(q, "pageSize", 20)), from = (Math.max(1, intParam(q, "pageNo", 1)) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> ok(Object data) {
        return result(200, "成功", data);
    }

    private static Map<String, Object> noGroup() {
        return result(-596, "频道不存在", null);
    }

    private static Map<String, Object> result(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 32x32 PNG of one colour taken from the path's hash, written by hand (RGB, 8 bits). */
    static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF, side = 32;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater())) {
            for (int y = 0; y < side; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < side; x++) {
                    z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(side); h.writeInt(side); h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
