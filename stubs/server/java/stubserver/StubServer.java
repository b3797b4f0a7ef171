/*
 * Stand-in for the app's backend servers, written for this project (see SERVER.md). One small
 * HTTP server on 127.0.0.1 that the JVM reaches through its proxy setting (http.proxyHost and
 * http.proxyPort): it answers proxy-style requests, dispatches on the path alone whatever the
 * host, and does the servers' work from the files in stubs/data (posts.json, articles.json,
 * config.json, pages/). It pages, searches, filters by date and category, draws pictures, and
 * keeps logins, favorites and counters in memory. Unknown paths get 404.
 *
 * Robolectric loads classes once per sandbox, so the running server and all mutable state live
 * in System.getProperties(): "stubserver.server" (the HttpServer) and "stubserver.state" (the map
 * returned by state()). Keys of state():
 *   "favo:{news_id}"         Integer  favorite count of a post (favoNumInc)
 *   "share:{news_id}"        Integer  share count of a post (shareNumInc)
 *   "sync"                   List<Map<String,String>>  every sync.php form received, in order
 *   "users"                  Map<String,String>  plat_name + ":" + plat_uid -> user_uuid
 *   "favorites:{user_uuid}"  List<Map<String,String>>  the user's favorite posts, oldest first
 *   "logins"                 List<String>  statuses answered by login ("reg" / "login")
 *   "requests"               List<String>  decoded path, plus "?" and the raw query if any, of
 *                            every request received
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    static final String SERVER_KEY = "stubserver.server";
    static final String STATE_KEY = "stubserver.state";

    /** Starts the server once per JVM (a running one is reused) and points the proxy at it. */
    public static synchronized int start() {
        Properties props = System.getProperties();
        synchronized (props) {
            HttpServer server = (HttpServer) props.get(SERVER_KEY);
            if (server == null) {
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                server.createContext("/", new Handler(new File("stubs/data")));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread, so that its dispatcher thread (which inherits
                // that) does not keep the JVM alive
                final HttpServer s = server;
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                props.put(SERVER_KEY, server);
            }
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            return port;
        }
    }

    /** Stops the server; the proxy setting stays, so requests fail as with no network. */
    public static synchronized void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            HttpServer server = (HttpServer) props.remove(SERVER_KEY);
            if (server != null) {
                server.stop(0);
                ((ExecutorService) server.getExecutor()).shutdown();
            }
        }
    }

    /** The JVM-wide mutable state (keys listed at the top of this file). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        Properties props = System.getProperties();
        synchronized (props) {
            Map<String, Object> s = (Map<String, Object>) props.get(STATE_KEY);
            if (s == null) {
                s = new ConcurrentHashMap<String, Object>();
                s.put("sync", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
                s.put("users", new ConcurrentHashMap<String, String>());
                s.put("logins", Collections.synchronizedList(new ArrayList<String>()));
                s.put("requests", Collections.synchronizedList(new ArrayList<String>()));
                props.put(STATE_KEY, s);
            }
            return s;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String key) {
        return (T) state().get(key);
    }

    static class Handler implements HttpHandler {
        static final int PAGE = 20;
        static final int ARTICLE_PAGE = 10;
        static final String[] MONTHS_CN = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        static final String[] MONTHS_EN = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        static final String[] WEEK_CN = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
                "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
                "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

        final File dataDir;
        final List<Map<String, Object>> posts;
        final List<Map<String, Object>> articles;
        final Map<String, Object> config;

        @SuppressWarnings("unchecked")
        Handler(File dataDir) {
            this.dataDir = dataDir;
            posts = (List<Map<String, Object>>) ((Map<String, Object>) read("posts.json")).get("posts");
            articles = (List<Map<String, Object>>) ((Map<String, Object>) read("articles.json")).get("articles");
            config = (Map<String, Object>) read("config.json");
        }

        Object read(String name) {
            try {
                return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + new File(dataDir, name).getAbsolutePath(), e);
            }
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = decode(ex.getRequestURI().getRawPath(), false);
                String rawQuery = ex.getRequestURI().getRawQuery();
                List<String> requests = get("requests");
                requests.add(rawQuery == null ? path : path + "?" + rawQuery);
                Map<String, String> params = parseForm(rawQuery);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    params.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
                }
                dispatch(ex, path, params);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", "error");
            } finally {
                ex.close();
            }
        }

        void dispatch(HttpExchange ex, String path, Map<String, String> p) throws IOException {
            String api = "/index.php/NewApi399/";
            if (path.startsWith(api)) {
                String[] seg = path.substring(api.length()).split("/");
                String name = seg[0];
                if (name.equals("index")) home(ex, seg);
                else if (name.equals("getToday")) today(ex);
                else if (name.equals("favoNumInc")) favoNumInc(ex, p);
                else if (name.equals("shareNumInc")) shareNumInc(ex, p);
                else if (name.equals("checkOnlineConfig")) onlineConfig(ex);
                else if (name.equals("checkUpdate")) json(ex, config.get("update"));
                else if (name.equals("checkOtherApp")) json(ex, config.get("other_app"));
                else notFound(ex);
            } else if (path.equals("/index.php/AndroidUser/login")) {
                login(ex, p);
            } else if (path.equals("/yulu/qm/news37.php")) {
                articleList(ex, p);
            } else if (path.equals("/yulu/qm/news_page.php")) {
                articlePage(ex, p);
            } else if (path.equals("/qm_favo/sync.php")) {
                sync(ex, p);
            } else if (path.equals("/qm_favo/localToServer.php")) {
                localToServer(ex, p);
            } else if (path.equals("/qm_favo/serverToLocal.php")) {
                serverToLocal(ex, p);
            } else if (path.matches("/pic/\\d{1,4}/\\d{1,4}\\.png")) {
                String[] seg = path.split("/");
                int w = Integer.parseInt(seg[2]);
                int h = Integer.parseInt(seg[3].substring(0, seg[3].length() - 4));
                if (w < 1 || h < 1 || w > 2000 || h > 2000) notFound(ex);
                else png(ex, w, h, path);
            } else if (path.matches("/icons/[\\w.-]+\\.png")) {
                png(ex, 128, 128, path);
            } else if (path.matches("/qmsj/sign/.+\\.png")) {
                signPng(ex, path.substring(11, path.length() - 4));
            } else if (path.equals("/app/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", updatePackage());
            } else if (path.equals("/help/andriod/user_agreement.html")) {
                page(ex, "user_agreement.html");
            } else if (path.equals("/help/andriod/privacy_agreement.html")) {
                page(ex, "privacy_agreement.html");
            } else if (path.equals("/qmsj/qm.html")) {
                page(ex, "qm.html");
            } else if (path.equals("/qianming/url.php")) {
                page(ex, "url.html");
            } else if (path.equals("/c.php")) {
                sharePage(ex, p);
            } else {
                notFound(ex);
            }
        }

        // ---- home: /index.php/NewApi399/index/{key}/{value}/...
        void home(HttpExchange ex, String[] seg) throws IOException {
            Map<String, String> a = new LinkedHashMap<String, String>();
            for (int k = 1; k + 1 < seg.length; k += 2) a.put(seg[k], seg[k + 1]);
            if (a.containsKey("keyword")) {
                search(ex, a.get("keyword"), toInt(a.get("p")), a.get("lastId"));
            } else if (a.containsKey("date")) {
                byDate(ex, a.get("date"));
            } else if (a.containsKey("lastId")) {
                List<Map<String, Object>> rows = limit(olderThan(posts, toLong(a.get("lastId"))), PAGE);
                if (rows.isEmpty()) text(ex, "nodata");
                else json(ex, rows);
            } else if (a.containsKey("markId")) {
                long markId = toLong(a.get("markId"));
                List<Object> rows = new ArrayList<Object>();
                if (markId == 0) {
                    rows.addAll(limit(posts, PAGE));
                    // the two ad slots of the home page
                    if (rows.size() > 4) rows.add(4, adSlot("100000001"));
                    if (rows.size() > 13) rows.add(13, adSlot("100000002"));
                } else {
                    rows.addAll(limit(olderThan(posts, markId + 1), PAGE));
                }
                if (rows.isEmpty()) {
                    text(ex, "nodata");
                    return;
                }
                Map<String, Object> out = new LinkedHashMap<String, Object>();
                out.put("totalRow", posts.size());
                out.put("rows", rows);
                out.putAll(map(config.get("home")));
                json(ex, out);
            } else {
                notFound(ex);
            }
        }

        Map<String, Object> adSlot(String id) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", id);
            m.put("title", "");
            return m;
        }

        void search(HttpExchange ex, String keyword, int page, String lastId) throws IOException {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            String kw = keyword == null ? "" : keyword.toLowerCase();
            for (Map<String, Object> post : posts) {
                boolean hit;
                if (kw.matches("cate[1-6]")) hit = String.valueOf(post.get("cate_id")).equals("10" + kw.charAt(4));
                else hit = !kw.isEmpty() && String.valueOf(post.get("title")).toLowerCase().contains(kw);
                if (hit) found.add(post);
            }
            List<Map<String, Object>> rows;
            if (lastId != null) rows = limit(olderThan(found, toLong(lastId)), PAGE);
            else rows = found.subList(Math.min(found.size(), page * PAGE), Math.min(found.size(), page * PAGE + PAGE));
            if (rows.isEmpty()) {
                text(ex, "nodata");
            } else if (page == 0) {
                Map<String, Object> out = new LinkedHashMap<String, Object>();
                out.put("totalRow", found.size());
                out.put("rows", rows);
                json(ex, out);
            } else {
                json(ex, rows);
            }
        }

        void byDate(HttpExchange ex, String date) throws IOException {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            String shown = date;
            if (date.equals("random_tab")) {
                rows.addAll(posts);
                Collections.shuffle(rows);
                rows = limit(rows, PAGE);
                shown = "随机";
            } else {
                String[] ymd = date.split("-");
                String day;
                try {
                    day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).toString();
                } catch (RuntimeException e) {
                    text(ex, "nodata");
                    return;
                }
                for (Map<String, Object> post : posts) {
                    if (String.valueOf(post.get("cTime")).startsWith(day)) rows.add(post);
                }
            }
            if (rows.isEmpty()) {
                text(ex, "nodata");
                return;
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("totalRow", rows.size());
            out.put("rows", rows);
            out.put("date", shown);
            json(ex, out);
        }

        // ---- daily card
        @SuppressWarnings("unchecked")
        void today(HttpExchange ex) throws IOException {
            LocalDate d = LocalDate.now();
            Map<String, Object> t = map(config.get("today"));
            String lunar = null;
            for (Object o : (List<Object>) t.get("lunar_months")) {
                List<Object> m = (List<Object>) o;
                LocalDate start = LocalDate.parse(String.valueOf(m.get(0)));
                if (start.isAfter(d)) break;
                long n = ChronoUnit.DAYS.between(start, d);
                lunar = n < 30 ? m.get(1) + LUNAR_DAYS[(int) n] : null;
            }
            if (lunar == null) lunar = pick((List<Object>) t.get("lunar"), d);
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("lunar", lunar);
            out.put("month", MONTHS_CN[d.getMonthValue() - 1]);
            out.put("month_en", MONTHS_EN[d.getMonthValue() - 1]);
            out.put("week", WEEK_CN[d.getDayOfWeek().getValue() - 1]);
            out.put("day", String.valueOf(d.getDayOfMonth()));
            out.put("should", pick((List<Object>) t.get("should"), d));
            out.put("title", pick((List<Object>) t.get("title"), d));
            out.put("ymd", d.getYear() + "/" + d.getMonthValue() + "/" + d.getDayOfMonth());
            out.put("month_num", d.getMonthValue());
            json(ex, out);
        }

        String pick(List<Object> list, LocalDate d) {
            return String.valueOf(list.get((int) (d.toEpochDay() % list.size())));
        }

        // ---- counters
        void favoNumInc(HttpExchange ex, Map<String, String> p) throws IOException {
            String id = p.get("news_id");
            final String type = p.get("type");
            if (id == null || id.isEmpty()) {
                send(ex, 400, "text/plain; charset=utf-8", "error");
                return;
            }
            Object n = state().compute("favo:" + id, (k, v) -> {
                int c = v == null ? 0 : (Integer) v;
                if ("add".equals(type)) c++;
                if ("del".equals(type) && c > 0) c--;
                return c;
            });
            text(ex, String.valueOf(n));
        }

        void shareNumInc(HttpExchange ex, Map<String, String> p) throws IOException {
            String id = p.get("news_id");
            if (id == null || id.isEmpty()) {
                send(ex, 400, "text/plain; charset=utf-8", "error");
                return;
            }
            Object n = state().compute("share:" + id, (k, v) -> v == null ? 1 : (Integer) v + 1);
            text(ex, String.valueOf(n));
        }

        void onlineConfig(HttpExchange ex) throws IOException {
            Map<String, Object> online = map(config.get("online"));
            if (online == null || online.isEmpty()) text(ex, "no");
            else json(ex, online);
        }

        // ---- users and favorites
        void login(HttpExchange ex, Map<String, String> p) throws IOException {
            String platName = p.get("plat_name");
            String platUid = p.get("plat_uid");
            if (platName == null || platName.isEmpty() || platUid == null || platUid.isEmpty()) {
                send(ex, 400, "text/plain; charset=utf-8", "error");
                return;
            }
            Map<String, String> users = get("users");
            String uuid;
            String status;
            synchronized (users) {
                uuid = users.get(platName + ":" + platUid);
                status = uuid == null ? "reg" : "login";
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString().replace("-", "");
                    users.put(platName + ":" + platUid, uuid);
                }
            }
            List<String> logins = get("logins");
            logins.add(status);
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("status", status);
            out.put("user_uuid", uuid);
            out.put("user_uup", UUID.nameUUIDFromBytes(("uup:" + uuid).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            out.put("plat_name", platName);
            out.put("plat_uid", platUid);
            out.put("nick_name", nz(p.get("nick_name")));
            out.put("profile_img", nz(p.get("profile_img")));
            out.put("gender", nz(p.get("gender")));
            json(ex, out);
        }

        List<Map<String, String>> favorites(String uuid) {
            return castList(state().computeIfAbsent("favorites:" + uuid,
                    k -> Collections.synchronizedList(new ArrayList<Map<String, String>>())));
        }

        @SuppressWarnings("unchecked")
        List<Map<String, String>> castList(Object o) {
            return (List<Map<String, String>>) o;
        }

        /** Adds the post, or replaces the one with the same id in place. */
        void putFavorite(List<Map<String, String>> list, Map<String, String> post, boolean replace) {
            synchronized (list) {
                for (int k = 0; k < list.size(); k++) {
                    if (list.get(k).get("id").equals(post.get("id"))) {
                        if (replace) list.set(k, post);
                        return;
                    }
                }
                list.add(post);
            }
        }

        void sync(HttpExchange ex, Map<String, String> p) throws IOException {
            List<Map<String, String>> syncs = get("sync");
            syncs.add(new LinkedHashMap<String, String>(p));
            String uuid = p.get("user_uuid");
            String id = p.get("news_id");
            String type = p.get("sync_type");
            if (uuid == null || uuid.isEmpty() || id == null || id.isEmpty()) {
                send(ex, 400, "text/plain; charset=utf-8", "error");
                return;
            }
            List<Map<String, String>> list = favorites(uuid);
            if ("add".equals(type)) {
                Map<String, String> post = new LinkedHashMap<String, String>();
                post.put("id", id);
                for (Map.Entry<String, String> e : p.entrySet()) {
                    String k = e.getKey();
                    if (!k.equals("user_uuid") && !k.equals("sync_type") && !k.equals("news_id")) post.put(k, e.getValue());
                }
                if (!post.containsKey("cate_id")) post.put("cate_id", "1");
                putFavorite(list, post, true);
            } else if ("del".equals(type)) {
                synchronized (list) {
                    list.removeIf(m -> id.equals(m.get("id")));
                }
            } else {
                send(ex, 400, "text/plain; charset=utf-8", "error");
                return;
            }
            text(ex, "suc");
        }

        void localToServer(HttpExchange ex, Map<String, String> p) throws IOException {
            String uuid = p.get("user_uuid");
            Object data;
            try {
                data = Json.parse(nz(p.get("favo_data")));
            } catch (RuntimeException e) {
                data = null;
            }
            if (uuid == null || uuid.isEmpty() || !(data instanceof List)) {
                send(ex, 400, "text/plain; charset=utf-8", "error");
                return;
            }
            List<Map<String, String>> list = favorites(uuid);
            int added = 0;
            for (Object o : (List<?>) data) {
                if (!(o instanceof Map)) continue;
                Map<String, String> post = new LinkedHashMap<String, String>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) post.put(String.valueOf(e.getKey()), str(e.getValue()));
                if (post.get("id") == null || post.get("id").isEmpty()) continue;
                if (!post.containsKey("cate_id")) post.put("cate_id", post.containsKey("category") ? post.get("category") : "1");
                int before = list.size();
                putFavorite(list, post, false);
                if (list.size() > before) added++;
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("status", "suc");
            out.put("added", added);
            out.put("total", list.size());
            json(ex, out);
        }

        void serverToLocal(HttpExchange ex, Map<String, String> p) throws IOException {
            String uuid = p.get("user_uuid");
            List<Map<String, String>> list = uuid == null ? null : castList(get("favorites:" + uuid));
            List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
            if (list != null) {
                synchronized (list) {
                    copy.addAll(list);
                }
            }
            json(ex, copy);
        }

        // ---- articles
        void articleList(HttpExchange ex, Map<String, String> p) throws IOException {
            List<Map<String, Object>> rows;
            if (p.containsKey("id")) {
                rows = limit(olderThan(articles, toLong(p.get("id"))), ARTICLE_PAGE);
                if (rows.isEmpty()) {
                    text(ex, "nodata");
                    return;
                }
            } else if (p.containsKey("bookmarkId")) {
                rows = limit(olderThan(articles, toLong(p.get("bookmarkId")) + 1), ARTICLE_PAGE);
            } else {
                rows = limit(articles, ARTICLE_PAGE);
            }
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> a : rows) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", a.get("id"));
                m.put("title", a.get("title"));
                m.put("pic", a.get("pic"));
                m.put("cTime", a.get("cTime"));
                out.add(m);
            }
            json(ex, out);
        }

        void articlePage(HttpExchange ex, Map<String, String> p) throws IOException {
            Map<String, Object> a = byId(articles, p.get("id"));
            if (a == null) {
                notFound(ex);
                return;
            }
            html(ex, String.valueOf(a.get("title")),
                    "<p><img style=\"max-width:100%\" src=\"" + esc(a.get("pic")) + "\"></p>"
                            + "<p>" + esc(a.get("cTime")) + "</p><p>" + esc(a.get("content")) + "</p>");
        }

        void sharePage(HttpExchange ex, Map<String, String> p) throws IOException {
            Map<String, Object> post = byId(posts, p.get("id"));
            if (post == null) {
                notFound(ex);
                return;
            }
            html(ex, String.valueOf(post.get("title")),
                    "<p><img style=\"max-width:100%\" src=\"" + esc(post.get("pic")) + "\"></p>"
                            + "<p>" + esc(post.get("uname")) + " · " + esc(post.get("timeStr")) + "</p>");
        }

        // ---- pictures and files
        void png(HttpExchange ex, int w, int h, String path) throws IOException {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int hash = path.hashCode();
            g.setColor(new Color(96 + (hash & 0x7f), 96 + ((hash >> 8) & 0x7f), 96 + ((hash >> 16) & 0x7f)));
            g.fillRect(0, 0, w, h);
            g.dispose();
            sendPng(ex, img);
        }

        void signPng(HttpExchange ex, String text) throws IOException {
            if (text == null || text.isEmpty()) {
                notFound(ex);
                return;
            }
            BufferedImage img = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 600, 300);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(50, 70, 86));
            try {
                // the project's font holds the Chinese glyphs that the JVM's own fonts lack here
                g.setFont(Font.createFont(Font.TRUETYPE_FONT,
                        new File("src/main/assets/fonts/jiangxizhuokai-Regular.ttf")).deriveFont(36f));
            } catch (java.awt.FontFormatException e) {
                throw new IOException(e);
            }
            FontMetrics fm = g.getFontMetrics();
            g.drawString(text, Math.max(10, (600 - fm.stringWidth(text)) / 2), 150 + fm.getAscent() / 2);
            g.dispose();
            sendPng(ex, img);
        }

        void sendPng(HttpExchange ex, BufferedImage img) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        }

        /** A small stand-in package file (a zip with one text entry). */
        byte[] updatePackage() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Stand-in update package " + map(config.get("update")).get("version")
                    + ", served by the stand-in backend server.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        }

        void page(HttpExchange ex, String name) throws IOException {
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(new File(dataDir, "pages"), name).toPath()));
        }

        void html(HttpExchange ex, String title, String body) throws IOException {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                    + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
        }

        // ---- helpers
        static List<Map<String, Object>> olderThan(List<Map<String, Object>> list, long id) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : list) {
                if (toLong(String.valueOf(m.get("id"))) < id) out.add(m);
            }
            return out;
        }

        static <T> List<T> limit(List<T> list, int n) {
            return new ArrayList<T>(list.subList(0, Math.min(n, list.size())));
        }

        static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
            for (Map<String, Object> m : list) {
                if (String.valueOf(m.get("id")).equals(id)) return m;
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> map(Object o) {
            return (Map<String, Object>) o;
        }

        static long toLong(String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (RuntimeException e) {
                return -1;
            }
        }

        static int toInt(String s) {
            return s == null ? 0 : (int) Math.max(0, toLong(s));
        }

        static String nz(String s) {
            return s == null ? "" : s;
        }

        static String str(Object v) {
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            if (v instanceof Map || v instanceof List) return Json.write(v);
            return v == null ? "" : String.valueOf(v);
        }

        static String esc(Object o) {
            return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        /** Percent-decodes UTF-8 text; non-ASCII characters sent unencoded are kept. */
        static String decode(String s, boolean plusIsSpace) {
            if (s == null) return null;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '%' && k + 2 < s.length()) {
                    try {
                        b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                        k += 2;
                        continue;
                    } catch (NumberFormatException e) {
                        // a lone '%' is kept as it is
                    }
                }
                if (c == '+' && plusIsSpace) b.write(' ');
                else if (c < 0x80) b.write(c);
                else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            if (raw == null || raw.isEmpty()) return m;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                if (eq < 0) m.put(decode(pair, true), "");
                else m.put(decode(pair.substring(0, eq), true), decode(pair.substring(eq + 1), true));
            }
            return m;
        }

        void json(HttpExchange ex, Object v) throws IOException {
            send(ex, 200, "application/json; charset=utf-8", Json.write(v));
        }

        void text(HttpExchange ex, String s) throws IOException {
            send(ex, 200, "text/plain; charset=utf-8", s);
        }

        void notFound(HttpExchange ex) throws IOException {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        }

        void send(HttpExchange ex, int status, String type, String body) throws IOException {
            send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
