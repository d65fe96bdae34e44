// Stand-in for the app's PHP backend (the server behind CallingWebService.CommonWebApi), which
// can't be had here. It answers the POSTs of retrofit/ApiInterface at /<name>.php with JSON in the
// shape of the pojoClasses, keeps members, posts, follows, chats and groups in memory, and serves
// uploaded files back by GET. Reference lists (places, tags, the admin and its posts) come from
// data.json beside this file. Start: StubServer.start(port) in tests, main() from the README.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    // Page sizes of the screens that send OFFSET: HomeFragment, SearchFragment, ChatFragment.
    static final int POST_PAGE = 10, SEARCH_PAGE = 20, CHAT_PAGE = 50;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Member {
        String id, naileditId, fullname, mobile, email, gender, password, city, state, country, csId, tehsil, village;
        String isAdmin = "0", requestAccepted = "0";
        boolean picture;
    }

    static class Post {
        String id, userId, text, tag, fileType, file, datetime, isAdmin, sharedOf = "";
        Map<String, String> likes = new LinkedHashMap<>();
    }

    static class Comment {
        String id, postId, userId, text;
        long time = System.currentTimeMillis();
        Set<String> likes = new HashSet<>();
        List<String[]> replies = new ArrayList<>(); // {user id, text}
    }

    static class Notice {
        String id, to, from, flag, postId, datetime;
    }

    static class Msg {
        String id, sender, receiver, group, text, fileType, file, datetime;
        Set<String> readBy = new HashSet<>(), hiddenFor = new HashSet<>();
    }

    static class Group {
        String id, name, image = "";
        Map<String, Boolean> members = new LinkedHashMap<>(); // member id -> group admin
    }

    static class Upload {
        String name;
        byte[] data;
    }

    private final Object lock = new Object();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final ExecutorService pool;
    private final Path files;
    private final JsonObject data;

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Notice> notices = new LinkedHashMap<>();
    private final Map<String, Msg> messages = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> follows = new HashSet<>(), blocks = new HashSet<>(); // "a>b"
    private final Map<String, Integer> seqs = new HashMap<>(); // last id given, per kind
    private final Set<String> failing = new HashSet<>(); // endpoints that answer 500, for tests

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.getInteger("stub.port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stub server of the app's PHP backend at " + s.url());
        Thread.currentThread().join();
    }

    private StubServer(int port) throws IOException {
        data = loadData();
        files = Files.createTempDirectory("stubserver");
        Member admin = newMember(data.getAsJsonObject("admin"));
        admin.isAdmin = "1";
        admin.requestAccepted = "1";
        for (JsonElement e : data.getAsJsonArray("admin_posts")) {
            JsonObject o = e.getAsJsonObject();
            newPost(admin, str(o, "post_comment"), str(o, "tag_name"), "0", "", "1").datetime = str(o, "post_datetime");
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** The named endpoints answer HTTP 500 from now on; a call with no names ends that. */
    public void failing(String... names) {
        synchronized (lock) {
            failing.clear();
            Collections.addAll(failing, names);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            Files.walk(files).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // The data file: -Dstub.data=PATH, else stubs/server/stubserver/data.json under the working
    // directory (the project root for mvn), else data.json beside this class on the class path.
    private static JsonObject loadData() throws IOException {
        Path path = Paths.get(System.getProperty("stub.data", "stubs/server/stubserver/data.json"));
        InputStream in = Files.exists(path) ? Files.newInputStream(path) : StubServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("data file not found: " + path.toAbsolutePath());
        }
        try (Reader r = new InputStreamReader(in, UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".php") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> f = new HashMap<>();
                Upload up = readBody(ex, f);
                Object answer;
                synchronized (lock) {
                    String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
                    answer = failing.contains(name) ? "" : answer(name, f, up);
                }
                if ("".equals(answer)) {
                    send(ex, 500, "text/plain", "failing".getBytes(UTF_8));
                } else if (answer == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
                }
            } else {
                Path p = files.resolve(path.substring(1)).normalize();
                if (ex.getRequestMethod().equals("GET") && p.startsWith(files) && Files.isRegularFile(p)) {
                    send(ex, 200, contentType(p.toString()), Files.readAllBytes(p));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a")) return "audio/mp4";
        return "application/octet-stream";
    }

    // Form fields into f; of a multipart body, text parts into f and the part with a file name
    // (the part named "file") returned as the upload.
    private static Upload readBody(HttpExchange ex, Map<String, String> f) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Upload up = null;
            String boundary = attr(type, "boundary", false);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String fileName = attr(head, "filename", true);
                if (fileName != null) {
                    up = new Upload();
                    up.name = fileName;
                    up.data = content.getBytes(ISO_8859_1);
                } else {
                    f.put(attr(head, "name", true), new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
            return up;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return null;
    }

    private static String attr(String header, String key, boolean quoted) {
        Matcher m = Pattern.compile("[; ]" + key + (quoted ? "=\"([^\"]*)\"" : "=\"?([^\";]+)\"?")).matcher(header);
        return m.find() ? m.group(1) : null;
    }

    // The name the app gives an upload: its text part "file", else the file part's own name.
    private static String fileName(Map<String, String> f, Upload up) {
        String name = f.getOrDefault("file", "").trim();
        return name.isEmpty() ? up.name : name;
    }

    // Stores an upload under folder/name in the files directory and returns "folder/name".
    private String store(String folder, String name, Upload up) throws IOException {
        name = name.isEmpty() ? "file" : Paths.get(name).getFileName().toString();
        Path p = files.resolve(folder).resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, up.data);
        return folder + "/" + name;
    }

    // ---- helpers ----

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> msg(String code) {
        return m("msg", code);
    }

    // msg "1" with the records, or the given code with an empty list.
    private static Map<String, Object> list(List<?> records, String emptyCode) {
        return m("msg", records.isEmpty() ? emptyCode : "1", "records", records);
    }

    private static Map<String, Object> result(boolean success, String message) {
        return m("success", success, "message", message);
    }

    private static <T> List<T> page(List<T> all, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String age(long time) {
        long s = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        return s < 60 ? s + "s" : s < 3600 ? s / 60 + "m" : s < 86400 ? s / 3600 + "h" : s / 86400 + "d";
    }

    private String next(String kind) {
        seqs.merge(kind, 1, Integer::sum);
        return String.valueOf(seqs.get(kind));
    }

    private boolean follows(String a, String b) {
        return follows.contains(a + ">" + b);
    }

    private Member byLogin(String login) {
        for (Member x : members.values()) {
            if (!login.isEmpty() && (login.equals(x.mobile) || login.equalsIgnoreCase(x.email))) return x;
        }
        return null;
    }

    private Member newMember(JsonObject o) {
        Member x = new Member();
        x.id = String.valueOf(members.size() + 1);
        x.fullname = str(o, "fullname");
        x.naileditId = o.has("nailedit_id") ? str(o, "nailedit_id") : x.fullname.toLowerCase().replaceAll("[^a-z0-9]", "") + x.id;
        x.mobile = str(o, "mobileno");
        x.email = str(o, "emailid");
        x.gender = str(o, "gender");
        x.password = str(o, "password");
        x.csId = str(o, "cs_id");
        x.tehsil = str(o, "tehsil_name");
        x.village = str(o, "village_name");
        x.city = str(o, "city");
        x.state = str(o, "state");
        x.country = str(o, "country");
        for (JsonElement c : data.getAsJsonArray("cities")) {
            if (x.city.isEmpty() && str(c.getAsJsonObject(), "cs_id").equals(x.csId)) {
                x.city = str(c.getAsJsonObject(), "city");
                x.state = str(c.getAsJsonObject(), "state");
                x.country = str(c.getAsJsonObject(), "country");
            }
        }
        x.requestAccepted = o.has("request_accepted") ? str(o, "request_accepted") : "0";
        members.put(x.id, x);
        return x;
    }

    private Post newPost(Member u, String text, String tag, String fileType, String file, String isAdmin) {
        Post p = new Post();
        p.id = next("post");
        p.userId = u.id;
        p.text = text;
        p.tag = tag;
        p.fileType = fileType;
        p.file = file;
        p.isAdmin = u.isAdmin.equals("1") || isAdmin.equals("1") ? "1" : "0";
        p.datetime = now();
        posts.put(p.id, p);
        return p;
    }

    private Map<String, Object> memberRecord(Member x) {
        return m("u_id", x.id, "nailedit_id", x.naileditId, "fullname", x.fullname, "mobileno", x.mobile, "emailid", x.email,
                "gender", x.gender, "city", x.city, "state", x.state, "country", x.country, "cs_id", x.csId,
                "tehsil_name", x.tehsil, "village_name", x.village, "password", x.password, "is_admin", x.isAdmin,
                "request_accepted", x.requestAccepted);
    }

    private Map<String, Object> userRow(Member x, String viewer) {
        return m("u_id", x.id, "nailedit_id", x.naileditId, "fullname", x.fullname, "img_name", x.picture ? "IMG_" + x.id + "_PROFILE.jpg" : "",
                "city", x.city, "state", x.state, "country", x.country, "follow_status", follows(viewer, x.id) ? "1" : "0");
    }

    private int count(String of, boolean followers) {
        int n = 0;
        for (String f : follows) {
            if (followers ? f.endsWith(">" + of) : f.startsWith(of + ">")) n++;
        }
        return n;
    }

    private int postCount(String userId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.userId.equals(userId)) n++;
        }
        return n;
    }

    // A timeline row (also the notify_details record). A shared copy shows the original's text,
    // tag and file, names the original poster in share_*, and keeps its own likes and comments.
    private Map<String, Object> postRecord(Post p, String viewer) {
        Post o = original(p);
        Member u = members.get(p.userId), ou = members.get(o.userId);
        int copies = 0, commentCount = 0, followers = 0;
        boolean viewerShared = false;
        for (Post c : posts.values()) {
            if (c.sharedOf.equals(o.id)) {
                copies++;
                viewerShared |= c.userId.equals(viewer);
            }
        }
        for (Comment c : comments.values()) {
            if (c.postId.equals(p.id)) commentCount++;
        }
        for (Member x : members.values()) {
            if (!x.id.equals(viewer) && follows(x.id, p.userId)) followers++;
        }
        boolean liked = p.likes.containsKey(viewer);
        return m("tmp_id", p.id, "is_admin", Integer.parseInt(p.isAdmin), "user_id", u.id, "fullname", u.fullname,
                "nailedit_id", u.naileditId, "img_name", u.picture ? "IMG_" + u.id + "_PROFILE.jpg" : "",
                "post_comment", o.text, "posted_file_name", o.file, "post_datetime", p.datetime, "tag_name", o.tag,
                "file_type", o.fileType, "like_count", p.likes.size() - (liked ? 1 : 0), "comment_count", commentCount,
                "share_count", String.valueOf(copies), "loginuser_like_status", liked ? "1" : "0", "followers_count", followers,
                "self_following_status", follows(viewer, p.userId) ? "1" : "0", "shared_temp_id", p.sharedOf,
                "share_fullname", p.sharedOf.isEmpty() ? "" : ou.fullname, "share_nailedit_id", p.sharedOf.isEmpty() ? "" : ou.naileditId,
                "shared_count", viewerShared ? "1" : "0");
    }

    private Post original(Post p) {
        return p.sharedOf.isEmpty() ? p : posts.get(p.sharedOf);
    }

    private List<Object> postRecords(List<Post> list, String viewer) {
        List<Object> out = new ArrayList<>();
        for (Post p : list) {
            out.add(postRecord(p, viewer));
        }
        return out;
    }

    private List<Post> newestPosts() {
        List<Post> list = new ArrayList<>(posts.values());
        Collections.reverse(list);
        return list;
    }

    private void removePost(Post p) {
        posts.remove(p.id);
        comments.values().removeIf(c -> c.postId.equals(p.id));
        notices.values().removeIf(n -> n.postId.equals(p.id));
        for (Post c : new ArrayList<>(posts.values())) {
            if (c.sharedOf.equals(p.id)) removePost(c);
        }
    }

    private void notify(Post p, String from, String flag) {
        if (p.userId.equals(from)) return;
        Notice n = new Notice();
        n.id = next("notice");
        n.to = p.userId;
        n.from = from;
        n.flag = flag;
        n.postId = p.id;
        n.datetime = now();
        notices.put(n.id, n);
    }

    private Map<String, Object> otp(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, code);
        return m("msg", "1", "user_otp", code);
    }

    /** The OTP last sent to the mobile, as the SMS to it would carry it (no SMS goes out here). */
    public String otpSentTo(String mobile) {
        synchronized (lock) {
            return otps.get(mobile);
        }
    }

    // ---- chat ----

    private boolean visible(Msg x, String viewer) {
        if (x.hiddenFor.contains(viewer)) return false;
        if (!x.group.equals("0")) {
            Group g = groups.get(x.group);
            return g != null && g.members.containsKey(viewer);
        }
        return x.sender.equals(viewer) || x.receiver.equals(viewer);
    }

    // The messages of one conversation in order: a group's, or the two members' own.
    private List<Msg> conversation(String viewer, String other, String group) {
        List<Msg> out = new ArrayList<>();
        for (Msg x : messages.values()) {
            boolean in = group.equals("0") ? x.group.equals("0") && (x.sender.equals(other) && x.receiver.equals(viewer)
                    || x.sender.equals(viewer) && x.receiver.equals(other)) : x.group.equals(group);
            if (in && visible(x, viewer)) out.add(x);
        }
        return out;
    }

    private Map<String, Object> msgRecord(Msg x) {
        Member s = members.get(x.sender);
        boolean read = x.readBy.size() > (x.readBy.contains(x.sender) ? 1 : 0);
        return m("message_id", x.id, "sender_id", x.sender, "receiver_id", x.receiver, "nailedit_id", s.naileditId,
                "fullname", s.fullname, "is_admin", s.isAdmin, "chat_message", x.text, "chat_file", x.file,
                "file_type", x.fileType, "message_datetime", x.datetime, "read_status", read ? "1" : "0", "group_index", x.group);
    }

    private Map<String, Object> chatMessages(String viewer, String other, String group) {
        if (!group.equals("0") && (!groups.containsKey(group) || !groups.get(group).members.containsKey(viewer))) {
            return list(new ArrayList<>(), "0");
        }
        List<Object> out = new ArrayList<>();
        for (Msg x : conversation(viewer, other, group)) {
            x.readBy.add(viewer);
            out.add(msgRecord(x));
        }
        return list(out, "0");
    }

    private Map<String, Object> sendMessage(Map<String, String> f, String text, String fileType, Upload up) throws IOException {
        Member s = members.get(f.getOrDefault("sender_id", ""));
        String to = f.getOrDefault("receiver_id", ""), group = f.getOrDefault("group_index", "0");
        group = group.isEmpty() ? "0" : group;
        if (s == null) return msg("0");
        if (group.equals("0")) {
            if (!members.containsKey(to)) return msg("0");
            if (blocks.contains(to + ">" + s.id) || blocks.contains(s.id + ">" + to)) return msg("2");
        } else if (!groups.containsKey(group) || !groups.get(group).members.containsKey(s.id)) {
            return msg("0");
        }
        Msg x = new Msg();
        x.id = next("msg");
        x.sender = s.id;
        x.receiver = to;
        x.group = group;
        x.text = text;
        x.fileType = fileType;
        x.file = up == null ? "" : store("chat_files", x.id + "_" + up.name, up);
        x.datetime = now();
        x.readBy.add(s.id);
        messages.put(x.id, x);
        return msg("1");
    }

    private Map<String, Object> chatRow(Member x, Group g, String viewer) {
        List<Msg> conv = g == null ? conversation(viewer, x.id, "0") : conversation(viewer, "", g.id);
        Msg last = conv.isEmpty() ? null : conv.get(conv.size() - 1);
        int unread = 0;
        for (Msg c : conv) {
            if (!c.readBy.contains(viewer)) unread++;
        }
        String id = g == null ? x.id : g.id, name = g == null ? x.naileditId : g.name;
        return m("u_id", id, "nailedit_id", name, "fullname", g == null ? x.fullname : g.name,
                "mobileno", g == null ? x.mobile : "", "emailid", g == null ? x.email : "", "city", g == null ? x.city : "",
                "state", g == null ? x.state : "", "country", g == null ? x.country : "",
                "chat_message", last == null ? "" : last.text, "unread_count", unread,
                "message_datetime", last == null ? "" : last.datetime, "group_index", g == null ? "0" : g.id,
                "is_admin", g == null ? x.isAdmin : "0", "profile_image", g == null ? "" : g.image, "last", last == null ? 0 : Integer.parseInt(last.id));
    }

    // ---- groups ----

    private Group newGroup(Map<String, String> f, Upload up) throws IOException {
        Member c = members.get(f.getOrDefault("created_u_id", ""));
        String name = f.getOrDefault("group_name", "").trim();
        if (c == null || name.isEmpty()) return null;
        Group g = new Group();
        g.id = next("group");
        g.name = name;
        g.members.put(c.id, true);
        addMembers(g, f.getOrDefault("all_user_id", ""));
        if (up != null) {
            g.image = store("group_files", fileName(f, up), up);
        }
        groups.put(g.id, g);
        return g;
    }

    // Member ids as the app joins them: "2,3", "[2, 3]" and the like.
    private void addMembers(Group g, String ids) {
        for (String id : ids.split("[^0-9]+")) {
            if (members.containsKey(id) && !g.members.containsKey(id)) g.members.put(id, false);
        }
    }

    private boolean groupAdmin(Group g, String id) {
        return g != null && Boolean.TRUE.equals(g.members.get(id));
    }

    // ---- endpoints ----

    private Object answer(String name, Map<String, String> f, Upload up) throws IOException {
        String me = f.getOrDefault("login_user_id", f.getOrDefault("u_id", ""));
        Member meM = members.get(me);
        String off = f.getOrDefault("OFFSET", "").trim();
        int offset = off.isEmpty() ? 0 : Integer.parseInt(off);
        String mobile = f.getOrDefault("mobileno", "").trim();
        switch (name) {
            case "SendOTPVerify": {
                String email = f.getOrDefault("emailid", "").trim();
                if (mobile.isEmpty()) return msg("0");
                if (byLogin(mobile) != null) return msg("2");
                if (!email.isEmpty() && byLogin(email) != null) return msg("3");
                return otp(mobile);
            }
            case "ResendOTP":
                return mobile.isEmpty() ? msg("0") : otp(mobile);
            case "ForgotPassOTP":
                return byLogin(mobile) == null ? msg("0") : otp(mobile);
            case "mobile_is_exist":
                return msg(byLogin(mobile) != null ? "1" : "0");
            case "registration_group_login": {
                String email = f.getOrDefault("emailid", "").trim();
                if (mobile.isEmpty() || f.getOrDefault("password", "").isEmpty()) return msg("0");
                if (byLogin(mobile) != null) return msg("2");
                if (!email.isEmpty() && byLogin(email) != null) return msg("3");
                Member x = newMember(gson.toJsonTree(f).getAsJsonObject());
                return list(Collections.singletonList(memberRecord(x)), "0");
            }
            case "login": {
                Member x = byLogin(f.getOrDefault("emailid", "").trim());
                if (x == null || !x.password.equals(f.getOrDefault("password", ""))) return msg("0");
                return list(Collections.singletonList(memberRecord(x)), "0");
            }
            case "change_pass_by_mob": {
                Member x = byLogin(mobile);
                if (x == null || f.getOrDefault("new_password", "").isEmpty()) return msg("0");
                x.password = f.get("new_password");
                otps.remove(mobile);
                return msg("1");
            }
            case "change_password":
                if (meM == null || f.getOrDefault("new_password", "").isEmpty()) return msg("2");
                if (!meM.password.equals(f.getOrDefault("old_password", ""))) return msg("3");
                meM.password = f.get("new_password");
                return msg("1");
            case "logout_app":
                return msg(meM == null ? "0" : "1");
            case "city_state_country": {
                List<Object> out = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("cities")) {
                    JsonObject c = e.getAsJsonObject();
                    out.add(m("cs_id", str(c, "cs_id"), "city", str(c, "city"), "state", str(c, "state"), "country", str(c, "country")));
                }
                return list(out, "0");
            }
            case "get_tehsil_list":
            case "get_village_list": {
                boolean tehsils = name.equals("get_tehsil_list");
                List<Object> out = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("cities")) {
                    for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tehsils")) {
                        JsonObject to = t.getAsJsonObject();
                        if (tehsils && str(c.getAsJsonObject(), "cs_id").equals(f.get("cs_id"))) {
                            out.add(m("tehsil_id", str(to, "tehsil_id"), "tehsil_name", str(to, "tehsil_name")));
                        } else if (!tehsils && str(to, "tehsil_id").equals(f.get("tehsil_id"))) {
                            for (JsonElement v : to.getAsJsonArray("villages")) {
                                out.add(m("village_id", str(v.getAsJsonObject(), "village_id"), "village_name", str(v.getAsJsonObject(), "village_name")));
                            }
                        }
                    }
                }
                return list(out, "0");
            }
            case "get_tags": {
                List<Object> out = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("tags")) {
                    out.add(m("tag_id", str(e.getAsJsonObject(), "tag_id"), "tag_name", str(e.getAsJsonObject(), "tag_name")));
                }
                return list(out, "0");
            }

            // ---- posts ----
            case "create_new_text_post":
            case "create_new_post": {
                Member u = members.get(f.getOrDefault("user_id", ""));
                if (u == null) return result(false, "Unknown member");
                if (name.equals("create_new_post") && up == null) return result(false, "No file received");
                Post p = newPost(u, f.getOrDefault("post_comment", ""), f.getOrDefault("tag_name", ""),
                        up == null ? "0" : f.getOrDefault("file_type", "0"), "", f.getOrDefault("is_admin", "0"));
                if (up != null) p.file = store("post_files", p.id + "_" + up.name, up);
                return result(true, "Post uploaded");
            }
            case "GetAllPost": {
                List<Post> list = new ArrayList<>();
                for (Post p : newestPosts()) {
                    if (p.userId.equals(me) || follows(me, p.userId)) list.add(p);
                }
                return list(postRecords(page(list, offset, POST_PAGE), me), "0");
            }
            case "GetAllAdminPost":
            case "ffollower_timelinepost": {
                String of = f.getOrDefault("ffollower_user_id", "");
                List<Post> list = new ArrayList<>();
                for (Post p : newestPosts()) {
                    if (name.equals("GetAllAdminPost") ? p.isAdmin.equals("1") : p.userId.equals(of)) list.add(p);
                }
                return list(postRecords(list, me), "0");
            }
            case "notify_details": {
                Post p = posts.get(f.getOrDefault("tmp_id", ""));
                return p == null ? list(new ArrayList<>(), "2") : list(Collections.singletonList(postRecord(p, me)), "2");
            }
            case "group_like_status": {
                Post p = posts.get(f.getOrDefault("tmp_id", ""));
                if (p == null || meM == null) return msg("3");
                if (f.getOrDefault("like_status", "").equals("1")) {
                    if (!p.likes.containsKey(me)) {
                        p.likes.put(me, now());
                        notify(p, me, "0");
                    }
                } else {
                    p.likes.remove(me);
                    notices.values().removeIf(n -> n.postId.equals(p.id) && n.from.equals(me) && n.flag.equals("0"));
                }
                return msg("1");
            }
            case "post_liked_users": {
                Post p = posts.get(f.getOrDefault("tmp_id", ""));
                List<Object> out = new ArrayList<>();
                if (p != null) {
                    for (Map.Entry<String, String> e : p.likes.entrySet()) {
                        Member x = members.get(e.getKey());
                        out.add(m("u_id", x.id, "nailedit_id", x.naileditId, "fullname", x.fullname, "updated_datetime", e.getValue()));
                    }
                }
                return list(out, "2");
            }
            case "share_timeline_post": {
                Post p = posts.get(f.getOrDefault("tmp_id", ""));
                if (p == null || meM == null) return msg("3");
                newPost(meM, "", "", "0", "", "0").sharedOf = original(p).id;
                return msg("1");
            }
            case "remove_timeline_post": {
                Post p = posts.get(f.getOrDefault("tmp_id", ""));
                if (p == null || !p.userId.equals(f.getOrDefault("self_user", ""))) return msg("0");
                removePost(p);
                return msg("1");
            }

            // ---- comments ----
            case "create_new_comment":
            case "create_group_new_comment": {
                Post p = posts.get(f.getOrDefault("tmp_id", ""));
                String text = f.getOrDefault("comment_msg", "");
                if (p == null || meM == null || text.trim().isEmpty()) return msg("2");
                Comment c = new Comment();
                c.id = next("comment");
                c.postId = p.id;
                c.userId = me;
                c.text = text;
                comments.put(c.id, c);
                notify(p, me, "1");
                return name.equals("create_new_comment") ? msg("1")
                        : m("msg", "1", "comment_id", c.id, "nailedit_id", meM.naileditId, "fullname", meM.fullname);
            }
            case "post_comment_users": {
                List<Object> out = new ArrayList<>();
                for (Comment c : comments.values()) {
                    if (!c.postId.equals(f.getOrDefault("tmp_id", ""))) continue;
                    Member u = members.get(c.userId);
                    List<Object> replies = new ArrayList<>();
                    for (String[] r : c.replies) {
                        Member ru = members.get(r[0]);
                        replies.add(m("reply_u_id", ru.id, "reply_username", ru.naileditId, "reply_fullname", ru.fullname, "reply_msg", r[1]));
                    }
                    boolean liked = c.likes.contains(me);
                    out.add(m("comment_id", c.id, "u_id", u.id, "fullname", u.fullname, "username", u.naileditId,
                            "comment_msg", c.text, "updated_datetime", age(c.time), "loginuser_like_status", liked ? "1" : "0",
                            "countuser_like_status", String.valueOf(c.likes.size() - (liked ? 1 : 0)),
                            "msg_reply", replies.isEmpty() ? "0" : "1", "reply", replies));
                }
                return list(out, "0");
            }
            case "likeof_comment_status": {
                Comment c = comments.get(f.getOrDefault("comment_id", ""));
                if (c == null || meM == null) return msg("3");
                if (f.getOrDefault("like_status", "").equals("1")) c.likes.add(me); else c.likes.remove(me);
                return msg("1");
            }
            case "create_comment_reply": {
                Comment c = comments.get(f.getOrDefault("comment_id", ""));
                String text = f.getOrDefault("reply_msg", "");
                if (c == null || meM == null || text.trim().isEmpty()) return msg("2");
                c.replies.add(new String[]{me, text});
                return msg("1");
            }
            case "all_reply_comment": {
                Comment c = comments.get(f.getOrDefault("comment_id", ""));
                List<Object> out = new ArrayList<>();
                for (String[] r : c == null ? new ArrayList<String[]>() : c.replies) {
                    Member ru = members.get(r[0]);
                    out.add(m("u_id", ru.id, "reply_fullname", ru.fullname, "reply_msg", r[1]));
                }
                return list(out, "0");
            }

            // ---- notifications ----
            case "get_notifications": {
                List<Object> out = new ArrayList<>();
                List<Notice> all = new ArrayList<>(notices.values());
                Collections.reverse(all);
                for (Notice n : all) {
                    if (!n.to.equals(me)) continue;
                    Member s = members.get(n.from);
                    out.add(m("notify_id", n.id, "sender_id", s.id, "nailedit_id", s.naileditId, "fullname", s.fullname,
                            "sender_isadmin", s.isAdmin, "notify_title", n.flag.equals("0") ? "Like" : "Comment",
                            "notify_msg", original(posts.get(n.postId)).text, "notify_flag", n.flag, "notify_datetime", n.datetime,
                            "reference_id", n.postId));
                }
                return list(out, "0");
            }
            case "remove_notification":
                return msg(notices.remove(f.getOrDefault("notify_id", "")) != null ? "1" : "0");

            // ---- people ----
            case "group_follow_unfollow":
            case "block_unblock": {
                boolean follow = name.equals("group_follow_unfollow");
                String self = f.getOrDefault("self_user", ""), other = f.getOrDefault("other_user", "");
                if (!members.containsKey(self) || !members.containsKey(other) || self.equals(other)) return msg("2");
                Set<String> set = follow ? follows : blocks;
                if (f.getOrDefault(follow ? "follow_status" : "block_status", "").equals("1")) set.add(self + ">" + other);
                else set.remove(self + ">" + other);
                return msg("1");
            }
            case "get_search_users": {
                List<Object> out = new ArrayList<>();
                for (Member x : members.values()) {
                    if (!x.id.equals(me) && x.isAdmin.equals("0")) out.add(userRow(x, me));
                }
                return list(page(out, offset, SEARCH_PAGE), "2");
            }
            case "self_user_profile":
                if (meM == null) return list(new ArrayList<>(), "0");
                return list(Collections.singletonList(m("nailedit_id", meM.naileditId, "fullname", meM.fullname, "mobileno", meM.mobile,
                        "emailid", meM.email, "city", meM.city, "state", meM.state, "country", meM.country,
                        "posts", String.valueOf(postCount(me)), "followers_status", String.valueOf(count(me, true)),
                        "following_status", String.valueOf(count(me, false)))), "0");
            case "other_user_profile": {
                Member x = members.get(f.getOrDefault("other_user_id", ""));
                if (x == null) return list(new ArrayList<>(), "0");
                return list(Collections.singletonList(m("fullname", x.fullname, "village", x.village, "tehsil", x.tehsil,
                        "city", x.city, "state", x.state, "country", x.country, "posts", String.valueOf(postCount(x.id)),
                        "following_status", String.valueOf(count(x.id, false)), "followers_status", String.valueOf(count(x.id, true)),
                        "self_following_status", follows(me, x.id) ? "1" : "0", "self_followers_status", follows(x.id, me) ? "1" : "0")), "0");
            }
            case "get_ffollower_users": {
                String of = f.getOrDefault("other_user_id", "");
                boolean followers = f.getOrDefault("isffollower", "1").equals("1");
                List<Object> out = new ArrayList<>();
                for (Member x : members.values()) {
                    if (followers ? follows(x.id, of) : follows(of, x.id)) {
                        out.add(m("u_id", x.id, "nailedit_id", x.naileditId, "city", x.city, "state", x.state, "country", x.country));
                    }
                }
                return list(out, "2");
            }
            case "upload_image": {
                if (up == null) return result(false, "No file received");
                String file = store("uploaded_files", fileName(f, up), up);
                for (Member x : members.values()) {
                    if (file.equals("uploaded_files/IMG_" + x.id + "_PROFILE.jpg")) x.picture = true;
                }
                return result(true, "Profile picture updated");
            }

            // ---- chat ----
            case "get_group_chat_users": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Member x : members.values()) {
                    if (x.id.equals(me) || meM == null) continue;
                    boolean both = follows(me, x.id) && follows(x.id, me);
                    if (both || x.isAdmin.equals("1") || !conversation(me, x.id, "0").isEmpty()) rows.add(chatRow(x, null, me));
                }
                for (Group g : groups.values()) {
                    if (g.members.containsKey(me)) rows.add(chatRow(null, g, me));
                }
                rows.sort((a, b) -> (Integer) b.get("last") - (Integer) a.get("last"));
                for (Map<String, Object> r : rows) {
                    r.remove("last");
                }
                return list(page(rows, offset, CHAT_PAGE), "0");
            }
            case "personal_group_chat_messages":
                return chatMessages(f.getOrDefault("sender_id", ""), f.getOrDefault("receiver_id", ""),
                        f.getOrDefault("group_index", "0").isEmpty() ? "0" : f.get("group_index"));
            case "personal_admin_chat_messages":
                return chatMessages(f.getOrDefault("sender_id", ""), f.getOrDefault("receiver_id", ""), "0");
            case "create_group_chat_text_msg":
                if (f.getOrDefault("chat_message", "").trim().isEmpty()) return msg("0");
                return sendMessage(f, f.get("chat_message"), "6", null);
            case "share_attach_file":
                if (up == null) return msg("0");
                return sendMessage(f, f.getOrDefault("chat_message", ""), f.getOrDefault("file_type", "0"), up);
            case "remove_chat_msg": {
                String self = f.getOrDefault("self_user", "");
                boolean any = false;
                for (String id : f.getOrDefault("all_message_id", "").split("[^0-9]+")) {
                    Msg x = messages.get(id);
                    if (x == null || !visible(x, self)) continue;
                    any = true;
                    if (x.sender.equals(self)) messages.remove(id); else x.hiddenFor.add(self);
                }
                return msg(any ? "1" : "0");
            }

            // ---- groups ----
            case "create_new_group_no_image":
            case "create_new_group":
                if (name.equals("create_new_group") && up == null) return msg("0");
                return msg(newGroup(f, up) == null ? "0" : "1");
            case "get_group_members": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                if (g == null) return m("msg", "0", "self_admin", "0", "records", new ArrayList<>());
                List<Object> out = new ArrayList<>();
                for (Map.Entry<String, Boolean> e : g.members.entrySet()) {
                    Member x = members.get(e.getKey());
                    out.add(m("u_id", x.id, "nailedit_id", x.naileditId, "city", x.city, "state", x.state, "country", x.country,
                            "is_admin", e.getValue() ? "1" : "0"));
                }
                return m("msg", out.isEmpty() ? "2" : "1", "self_admin", groupAdmin(g, me) ? "1" : "0", "records", out);
            }
            case "get_users_for_group": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                List<Object> out = new ArrayList<>();
                for (Member x : members.values()) {
                    if (x.id.equals(me) || x.isAdmin.equals("1")) continue;
                    out.add(m("u_id", x.id, "nailedit_id", x.naileditId, "city", x.city, "state", x.state, "country", x.country,
                            // "0" marks one already in the group, as AdapterSelectUsersGroup reads it.
                            "exist_in_group", g != null && g.members.containsKey(x.id) ? "0" : "1"));
                }
                return list(out, "0");
            }
            case "add_members_in_group": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                if (!groupAdmin(g, f.getOrDefault("group_admin_id", ""))) return msg("0");
                addMembers(g, f.getOrDefault("all_user_id", ""));
                return msg("1");
            }
            case "remove_group_member": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                String by = f.getOrDefault("by_whome", ""), to = f.getOrDefault("to_whome", "");
                if (g == null || !g.members.containsKey(to) || !by.equals(to) && !groupAdmin(g, by)) return msg("0");
                g.members.remove(to);
                return msg("1");
            }
            case "groupadmin_addremove_status": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                String to = f.getOrDefault("to_whome", "");
                if (!groupAdmin(g, f.getOrDefault("by_whome", ""))) return msg("2");
                if (!g.members.containsKey(to)) return msg("3");
                g.members.put(to, f.getOrDefault("admin_status", "").equals("1"));
                return msg("1");
            }
            case "group_change_name": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                String newName = f.getOrDefault("group_name", "").trim();
                if (g == null || newName.isEmpty()) return msg("0");
                if (!g.members.containsKey(f.getOrDefault("user_id", ""))) return msg("2");
                g.name = newName;
                return msg("1");
            }
            case "group_image_change": {
                Group g = groups.get(f.getOrDefault("group_id", ""));
                if (g == null || !g.members.containsKey(f.getOrDefault("user_id", ""))) return result(false, "Not a member of the group");
                if (up == null) return result(false, "No file received");
                g.image = store("group_files", fileName(f, up), up);
                return result(true, "Group picture updated");
            }

            // Not called by the app.
            case "user_city":
            case "upload_to_server":
            case "upload_multiple_files":
            case "fcmtoken_appversion":
                return msg("0");
            default:
                return null;
        }
    }
}
