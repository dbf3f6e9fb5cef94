// Stand-in for the app's API server, used by the tests and the start command.
// It keeps all state in memory, seeded from stubs/stubserver/seed.json at start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ApiServer implements HttpHandler {

    public static class Place { public int id; public String name; public String announcement; }
    public static class PostType { public int id; public String type; public String hex; public int price; }
    public static class LikeType { public int id; public String type; public int add_likes; public int price; }
    public static class Product { public int id; public String store_identifier; public String name; public int credits; public String price; }
    public static class Post { public int id; public int place_id; public Integer type_id; public String entry; public String photo; public String posted_at; public int like_count; }
    public static class Comment { public int id; public int post_id; public int phone_id; public String entry; public String posted_at; }

    public static class Phone {
        public int id;
        public String uuid;
        public int balance;
        public String device;
        public String version;
        public final Set<Integer> blocked = new HashSet<Integer>();
        public final Set<Integer> favorites = new HashSet<Integer>();
    }

    /** The shape of seed.json. */
    public static class Seed {
        public List<Place> places = new ArrayList<Place>();
        public List<PostType> post_types = new ArrayList<PostType>();
        public List<LikeType> like_types = new ArrayList<LikeType>();
        public List<Product> products = new ArrayList<Product>();
        public List<Post> posts = new ArrayList<Post>();
        public List<Comment> comments = new ArrayList<Comment>();
    }

    static final String BASE = "/api/v1/";
    static final int PAGE_SIZE = 10;
    static final String NO_CREDIT = "Bu işlem için yeterli krediniz yok.";

    public final List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Integer> reports = Collections.synchronizedList(new ArrayList<Integer>());
    /** Each request as "METHOD /path?query", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public final Seed data;
    private final Map<String, Phone> phones = new HashMap<String, Phone>();
    private final List<byte[]> photos = new ArrayList<byte[]>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;

    private ApiServer(Seed data) {
        this.data = data;
    }

    public static ApiServer start(int port) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(new File("stubs/stubserver/seed.json")), StandardCharsets.UTF_8);
        Seed seed;
        try {
            seed = new Gson().fromJson(in, Seed.class);
        } finally {
            in.close();
        }
        ApiServer s = new ApiServer(seed);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Phone phone(String uuid) {
        Phone p = phones.get(uuid);
        if (p == null) {
            p = new Phone();
            p.id = phones.size() + 1;
            p.uuid = uuid;
            phones.put(uuid, p);
        }
        return p;
    }

    /** Thrown for an unknown path, unknown id or wrong method; answered with status 404. */
    static class NotFound extends Exception {
        private static final long serialVersionUID = 1L;
        NotFound(String message) { super(message); }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            String method = ex.getRequestMethod();
            requests.add(method + " " + ex.getRequestURI());
            String uuid = ex.getRequestHeaders().getFirst("uuid");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> fields = form("POST".equals(method) ? readAll(ex.getRequestBody()) : null);
            Object out;
            synchronized (this) {
                out = route(method, ex.getRequestURI().getPath(), uuid == null ? "" : uuid, query, fields);
            }
            if (out instanceof byte[]) {
                body = (byte[]) out;
                contentType = "image/jpeg";
            } else {
                body = gson.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            status = 404;
            body = gson.toJson(error(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(error("Sunucu hatası.")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Object route(String method, String path, String uuid, Map<String, String> q, Map<String, String> f) throws NotFound {
        if (!path.startsWith(BASE)) throw new NotFound("Sayfa bulunamadı.");
        String[] p = path.substring(BASE.length()).split("/");
        int n = p.length;
        Phone me = phone(uuid);

        if ("GET".equals(method)) {
            if (n == 1 && p[0].equals("post_types")) {
                JsonArray arr = new JsonArray();
                for (PostType t : data.post_types) arr.add(typeJson(t));
                return payload(arr);
            }
            if (n == 1 && p[0].equals("like_types")) {
                JsonArray arr = new JsonArray();
                for (LikeType t : data.like_types) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", t.id);
                    o.addProperty("type", t.type);
                    o.addProperty("add_likes", t.add_likes);
                    arr.add(o);
                }
                return payload(arr);
            }
            if (n == 1 && p[0].equals("places")) {
                JsonArray arr = new JsonArray();
                for (Place pl : data.places) {
                    JsonObject o = placeJson(pl);
                    o.addProperty("announcement", pl.announcement);
                    arr.add(o);
                }
                return payload(arr);
            }
            if (n == 1 && p[0].equals("trending_posts")) {
                return paged(trending(visible(me, 0, null)), "trending_posts", q);
            }
            if (n == 1 && p[0].equals("search")) {
                String term = q.get("term") == null ? "" : q.get("term").trim();
                if (term.isEmpty()) return error("Aranacak bir kelime yazınız.");
                return paged(visible(me, 0, fold(term)), "search", q);
            }
            if (n == 1 && p[0].equals("favorites")) {
                JsonArray arr = new JsonArray();
                for (Post post : visible(me, 0, null)) {
                    if (me.favorites.contains(post.id)) arr.add(postJson(post));
                }
                return payload(arr);
            }
            if (n == 1 && p[0].equals("phone")) {
                JsonObject o = new JsonObject();
                o.addProperty("balance", me.balance);
                return payload(o);
            }
            if (n == 2 && p[0].equals("iap") && p[1].equals("products")) {
                return payload(gson.toJsonTree(data.products));
            }
            if (n == 2 && p[0].equals("photos") && p[1].endsWith(".jpg")) {
                int k = number(p[1].substring(0, p[1].length() - 4));
                if (k < 1 || k > photos.size()) throw new NotFound("Fotoğraf bulunamadı.");
                return photos.get(k - 1);
            }
            if (n == 3 && p[0].equals("places") && p[2].equals("posts")) {
                Place pl = findPlace(p[1]);
                return paged(visible(me, pl.id, null), "places/" + pl.id + "/posts", q);
            }
            if (n == 4 && p[0].equals("places") && p[2].equals("posts") && p[3].equals("trending")) {
                Place pl = findPlace(p[1]);
                return paged(trending(visible(me, pl.id, null)), "places/" + pl.id + "/posts/trending", q);
            }
            if (n == 3 && p[0].equals("posts") && p[2].equals("comments")) {
                Post post = findPost(p[1]);
                JsonArray arr = new JsonArray();
                for (Comment c : data.comments) {
                    if (c.post_id == post.id) arr.add(gson.toJsonTree(c));
                }
                return payload(arr);
            }
        } else if ("POST".equals(method)) {
            if (n == 2 && p[0].equals("phone") && p[1].equals("register")) {
                if (f.containsKey("device")) me.device = f.get("device");
                if (f.containsKey("version")) me.version = f.get("version");
                JsonObject o = new JsonObject();
                o.addProperty("id", me.id);
                o.addProperty("uuid", me.uuid);
                o.addProperty("balance", me.balance);
                o.addProperty("device", me.device);
                o.addProperty("version", me.version);
                JsonObject res = new JsonObject();
                res.add("data", o);
                return res;
            }
            if (n == 2 && p[0].equals("iap") && p[1].equals("purchase")) {
                // The store can't be asked here: a purchase is recorded, processed when it names a
                // seeded product and has an invoice and a token, never verified, and adds no credits.
                purchases.add(new LinkedHashMap<String, String>(f));
                boolean processed = false;
                for (Product product : data.products) {
                    processed |= product.store_identifier.equals(f.get("store_identifier"));
                }
                String invoice = f.get("invoice"), token = f.get("token");
                processed &= invoice != null && !invoice.isEmpty() && token != null && !token.isEmpty();
                JsonObject flags = new JsonObject();
                flags.addProperty("is_processed", processed);
                flags.addProperty("is_verified", false);
                JsonObject result = new JsonObject();
                result.add("flags", flags);
                JsonObject o = new JsonObject();
                o.add("result", result);
                return payload(o);
            }
            if (n == 1 && p[0].equals("posts")) {
                return newPost(me, f);
            }
            if (n == 3 && p[0].equals("posts")) {
                Post post = findPost(p[1]);
                String action = p[2];
                if (action.equals("comments")) {
                    String entry = f.get("entry");
                    if (entry == null || entry.trim().isEmpty()) return error("Yorum boş olamaz.");
                    Comment c = new Comment();
                    c.id = 1;
                    for (Comment o : data.comments) c.id = Math.max(c.id, o.id + 1);
                    c.post_id = post.id;
                    c.phone_id = me.id;
                    c.entry = entry;
                    c.posted_at = now();
                    data.comments.add(c);
                    return success("Yorumunuz eklendi.");
                }
                if (action.equals("block")) {
                    me.blocked.add(post.id);
                    return success("Gönderi engellendi.");
                }
                if (action.equals("report")) {
                    reports.add(post.id);
                    return success("Şikayetiniz alındı.");
                }
                if (action.equals("favorite")) {
                    if (me.favorites.remove(post.id)) return success("Favorilerden çıkarıldı.");
                    me.favorites.add(post.id);
                    return success("Favorilere eklendi.");
                }
                if (action.equals("like")) {
                    LikeType lt = null;
                    for (LikeType t : data.like_types) {
                        if (String.valueOf(t.id).equals(f.get("like_type_id"))) lt = t;
                    }
                    if (lt == null) return error("Böyle bir beğeni türü yok.");
                    if (lt.price > me.balance) return error(NO_CREDIT);
                    me.balance -= lt.price;
                    post.like_count += lt.add_likes;
                    return success("Beğeniniz gönderildi.");
                }
            }
        }
        throw new NotFound("Sayfa bulunamadı.");
    }

    private JsonObject newPost(Phone me, Map<String, String> f) {
        String entry = f.get("entry");
        if (entry == null || entry.trim().isEmpty()) return error("Gönderi boş olamaz.");
        Place place = null;
        for (Place pl : data.places) {
            if (String.valueOf(pl.id).equals(f.get("place_id"))) place = pl;
        }
        if (place == null) return error("Böyle bir mekan yok.");
        PostType type = null;
        for (PostType t : data.post_types) {
            if (String.valueOf(t.id).equals(f.get("type_id"))) type = t;
        }
        if (type == null) return error("Böyle bir gönderi türü yok.");
        if (type.price > me.balance) return error(NO_CREDIT);
        byte[] photo = null;
        String encoded = f.get("photo");
        if (encoded != null && !encoded.isEmpty()) {
            try {
                photo = Base64.getMimeDecoder().decode(encoded);
            } catch (IllegalArgumentException e) {
                photo = new byte[0];
            }
            if (photo.length == 0) return error("Fotoğraf okunamadı.");
        }
        me.balance -= type.price;
        Post post = new Post();
        post.id = 1;
        for (Post o : data.posts) post.id = Math.max(post.id, o.id + 1);
        post.place_id = place.id;
        post.type_id = type.id;
        post.entry = entry;
        post.posted_at = now();
        if (photo != null) {
            photos.add(photo);
            post.photo = baseUrl() + "photos/" + photos.size() + ".jpg";
        }
        data.posts.add(post);
        return success("Gönderiniz paylaşıldı.");
    }

    /** Posts this phone has not blocked, newest first, optionally of one place or matching a folded term. */
    private List<Post> visible(Phone me, int placeId, String term) {
        List<Post> out = new ArrayList<Post>();
        for (Post p : data.posts) {
            if (me.blocked.contains(p.id)) continue;
            if (placeId != 0 && p.place_id != placeId) continue;
            if (term != null && !fold(p.entry).contains(term)) continue;
            out.add(p);
        }
        Collections.sort(out, new Comparator<Post>() {
            public int compare(Post a, Post b) { return b.id - a.id; }
        });
        return out;
    }

    /** Highest like count first; the list is already newest first and the sort is stable. */
    private static List<Post> trending(List<Post> posts) {
        Collections.sort(posts, new Comparator<Post>() {
            public int compare(Post a, Post b) { return b.like_count - a.like_count; }
        });
        return posts;
    }

    private JsonObject paged(List<Post> posts, String path, Map<String, String> q) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.get("page")));
        } catch (NumberFormatException e) {
            // no or bad page: the first page
        }
        long start = (page - 1L) * PAGE_SIZE;
        JsonArray arr = new JsonArray();
        for (long i = start; i < posts.size() && i < start + PAGE_SIZE; i++) arr.add(postJson(posts.get((int) i)));
        JsonObject o = new JsonObject();
        o.add("data", arr);
        if (start + PAGE_SIZE < posts.size()) o.addProperty("next_page_url", baseUrl() + path + "?page=" + (page + 1));
        else o.add("next_page_url", JsonNull.INSTANCE);
        return payload(o);
    }

    private JsonObject postJson(Post p) {
        int comments = 0;
        for (Comment c : data.comments) {
            if (c.post_id == p.id) comments++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("entry", p.entry);
        o.addProperty("photo", p.photo);
        o.addProperty("posted_at", p.posted_at);
        o.addProperty("comment_count", String.valueOf(comments));
        o.addProperty("like_count", String.valueOf(p.like_count));
        JsonElement place = JsonNull.INSTANCE;
        for (Place pl : data.places) {
            if (pl.id == p.place_id) place = placeJson(pl);
        }
        o.add("place", place);
        JsonElement type = JsonNull.INSTANCE;
        for (PostType t : data.post_types) {
            if (p.type_id != null && t.id == p.type_id) type = typeJson(t);
        }
        o.add("type", type);
        return o;
    }

    private static JsonObject placeJson(Place pl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pl.id);
        o.addProperty("name", pl.name);
        return o;
    }

    private static JsonObject typeJson(PostType t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("type", t.type);
        o.addProperty("hex", t.hex);
        return o;
    }

    private Place findPlace(String id) throws NotFound {
        int k = number(id);
        for (Place pl : data.places) {
            if (pl.id == k) return pl;
        }
        throw new NotFound("Mekan bulunamadı.");
    }

    private Post findPost(String id) throws NotFound {
        int k = number(id);
        for (Post p : data.posts) {
            if (p.id == k) return p;
        }
        throw new NotFound("Gönderi bulunamadı.");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Case-insensitive form for search; the Turkish dotted and dotless i are treated alike. */
    private static String fold(String s) {
        return s.replace('İ', 'i').replace('I', 'i').replace('ı', 'i').toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JsonObject payload(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("payload", e);
        return o;
    }

    private static JsonObject success(String message) {
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        JsonObject s = new JsonObject();
        s.add("success", m);
        return payload(s);
    }

    private static JsonObject error(String message) {
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", m);
        return o;
    }

    /** Parses application/x-www-form-urlencoded text (also used for the query), skipping empty pieces. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null) return m;
        for (String piece : s.split("&")) {
            if (piece.isEmpty()) continue;
            int i = piece.indexOf('=');
            m.put(decode(i < 0 ? piece : piece.substring(0, i)), decode(i < 0 ? "" : piece.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
