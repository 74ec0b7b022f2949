/*
 * Stand-in for the app's servers: the app's API (api.example), the plug-in's servers
 * (node., desk., qclx., service.app-backend.example), the statistics server (statistics.example)
 * and the file hosts the code names (files.example, download.example). One small HTTP server
 * (JDK com.sun.net.httpserver, no other dependency) that keeps real state in memory: members
 * with their balances, purchases, settings, SMS codes, uploaded pictures and signs,
 * and the statistics records. The catalogue (themes, lists, ad, notifications) and the files it
 * serves sit in the data directory beside it (stubs/server/data).
 *
 * The host names reach it through a hosts file: java -Djdk.net.hosts.file=stubs/hosts ...
 * Run alone from the project root: java stubs/server/java/stubs/server/ReplacementServer.java [port]
 *
 * JsonParser's blank "" keys are used as the code uses them: in theme_list the "" value is the
 * zip URL (which holds the zip's MD5, so the app's "md5 contains" checks pass), in the ad and
 * notification items it is the item id, in user_info it is the picture URL, and on failure it is
 * the error code (6666 = unknown member, register again; 20001 = wrong SMS code).
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class ReplacementServer {
    static final String FILES_HOST = "http://files.example";
    static final String DESK_HOST = "http://desk.app-backend.example";
    static final long DAY = 24L * 3600 * 1000;
    static final int UNKNOWN_MEMBER = 6666;
    static final int WRONG_CODE = 20001;

    /** One registered device. Balances live here, not in the app. */
    static class Member {
        long mid;
        long gold, charm, callCount;
        int settingVer;
        Map<String, Object> settings = new LinkedHashMap<>();
        Map<String, Long> owned = new LinkedHashMap<>(); // theme code -> expiry ms, 0 = for good
        String imgId, imgUrl;                             // own picture uploaded by the plug-in
    }

    /** A picture uploaded through the plug-in. */
    static class Picture {
        String imgId, url, contentType;
        long mid;
        byte[] data;
    }

    /** A member's call show: picture and sign, as set by the plug-in. */
    static class Show {
        String imgId, imgUrl, txt, ver;
    }

    /** A reply before it is written. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();
        boolean chunked;                        // sent without a Content-Length
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Object> catalogue;
    private final Map<String, Map<String, Object>> themes = new LinkedHashMap<>();
    private final Map<String, String> zipUrls = new HashMap<>();      // code -> url
    private final Map<String, File> zipFiles = new HashMap<>();       // "<md5>.zip" -> file

    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, Long> midByDevice = new HashMap<>();
    private final Map<String, Long> midByPhone = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Map<String, Object>> purchases = new ArrayList<>();
    private final Map<String, Picture> pictures = new HashMap<>();
    private final Map<String, Show> shows = new HashMap<>();          // user key -> show
    private final Map<Long, String> userKeyByMid = new HashMap<>();
    private final Map<String, List<String>> received = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextMid = 10001;
    private long nextImgId = 5001;
    private int nextShowVer = 1;
    private boolean filesChunked;

    private ReplacementServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        String text = new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        catalogue = obj(Json.parse(text));
        for (Object o : list(catalogue.get("themes"))) {
            Map<String, Object> t = obj(o);
            String code = str(t.get("CODE"));
            File zip = new File(dataDir, "themes/" + code + ".zip");
            String md5 = md5Hex(Files.readAllBytes(zip.toPath()));
            zipFiles.put(md5 + ".zip", zip);
            zipUrls.put(code, FILES_HOST + "/theme/" + md5 + ".zip");
            themes.put(code, t);
        }
        http = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.server.address", "127.0.0.1"), port), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- Java API

    public static ReplacementServer start(int port, File dataDir) throws IOException {
        return new ReplacementServer(port, dataDir);
    }

    /** The last SMS code made for that phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** What a real charge would do: adds gold to a member. */
    public synchronized void addGold(long mid, long gold) {
        Member m = members.get(mid);
        if (m == null) {
            throw new IllegalArgumentException("unknown member " + mid);
        }
        m.gold += gold;
    }

    /** What call rewards would do: adds charm to a member. */
    public synchronized void addCharm(long mid, long charm) {
        Member m = members.get(mid);
        if (m == null) {
            throw new IllegalArgumentException("unknown member " + mid);
        }
        m.charm += charm;
    }

    /** Bodies received per path (statistics bodies already un-gzipped), oldest first. */
    public synchronized List<String> received(String path) {
        List<String> l = received.get(path);
        return l == null ? Collections.<String>emptyList() : new ArrayList<>(l);
    }

    public synchronized long gold(long mid) {
        return members.containsKey(mid) ? members.get(mid).gold : -1;
    }

    public synchronized long charm(long mid) {
        return members.containsKey(mid) ? members.get(mid).charm : -1;
    }

    public synchronized long callCount(long mid) {
        return members.containsKey(mid) ? members.get(mid).callCount : -1;
    }

    /** Expiry of a member's purchase of a theme (0 = for good), or null when not bought. */
    public synchronized Long purchase(long mid, String code) {
        return members.containsKey(mid) ? members.get(mid).owned.get(code) : null;
    }

    /** Tests only: the statistics config offers its update to versions older than key ("true" = forced). */
    public synchronized void offerUpdate(String key, String forced) {
        Map<String, Object> update = obj(catalogue.get("update"));
        update.put("key", key);
        update.put("description", forced);
    }

    /** Tests only: files go out chunked, with no Content-Length, as many file hosts send them. */
    public synchronized void sendFilesChunked(boolean on) {
        filesChunked = on;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port, new File("stubs/server/data"));
        System.out.println("[server] replacement server on 127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                r = route(method, host, path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "text/plain; charset=utf-8", "error: " + e);
        }
        System.out.println("[server] " + method + " " + host + ex.getRequestURI() + " -> " + r.status);
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if ("HEAD".equals(method) || r.body.length == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.chunked ? 0 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
    }

    private Reply route(String method, String host, String path, Map<String, String> q, Headers headers,
                        byte[] body) throws IOException {
        if (path.startsWith("/doc/service/up/") || path.startsWith("/doc/service/down/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.equals("lazy_suit_img.json")) {
                return lazyImages(obj(parseBody(path, body)));
            }
            return json(api(name, obj(parseBody(path, body))));
        }
        if (path.startsWith("/statistics/") || host.startsWith("statistics.")) {
            return statistics(path, body);
        }
        if (path.startsWith("/doc/wap/")) {
            return page(path.substring("/doc/wap/".length()), q);
        }
        if (path.startsWith("/theme/")) {
            File zip = zipFiles.get(path.substring("/theme/".length()));
            return zip == null ? notFound() : file(zip, headers.getFirst("Range"));
        }
        if (path.startsWith("/upload/img/")) {
            String id = path.substring("/upload/img/".length()).replaceAll("\\..*$", "");
            Picture p = pictures.get(id);
            if (p == null) {
                return notFound();
            }
            Reply r = new Reply();
            r.type = p.contentType;
            r.body = p.data;
            return r;
        }
        if (path.startsWith("/upload/")) {
            return json(uploadPicture(path, headers.getFirst("Content-Type"), body));
        }
        String[] seg = path.substring(1).split("/");
        String last = URLDecoder.decode(seg[seg.length - 1], StandardCharsets.UTF_8);
        switch (seg[0]) {
            case "plugin":
                return json(appOrder(last));
            case "location":
                return json(area(seg, q));
            case "callshow":
                return json(callShow(last, q));
            case "callshows":
                return json(callShows(last, q));
            case "avatar":
                if ("POST".equals(method)) {
                    return json(setPicture(path, last, form(body)));
                }
                return json(picInfo(last));
            default:
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            File f = path.startsWith("/img/") ? new File(dataDir, "images/" + path.substring(5)) : null;
            if (f == null || !f.isFile()) {
                f = new File(dataDir, "files" + URLDecoder.decode(path, StandardCharsets.UTF_8));
            }
            if (f.isFile() && f.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                return file(f, headers.getFirst("Range"));
            }
        }
        if (host.endsWith("app-backend.example")) {
            return pluginByShape(method, path, last, q, headers, body);
        }
        return notFound();
    }

    /** A plug-in request on a path this server does not know: told apart by what it sends. */
    private Reply pluginByShape(String method, String path, String last, Map<String, String> q, Headers headers,
                                byte[] body) {
        String type = String.valueOf(headers.getFirst("Content-Type"));
        if ("POST".equals(method) && type.startsWith("multipart/")) {
            return json(uploadPicture(path, type, body));
        }
        if ("POST".equals(method) && type.startsWith("application/x-www-form-urlencoded")) {
            return json(setPicture(path, last, form(body)));
        }
        if ("POST".equals(method)) {
            return lazyImages(obj(parseBody(path, body)));
        }
        if (q.containsKey("MCC")) {
            String[] seg = path.substring(1).split("/");
            return json(area(seg, q));
        }
        if (q.containsKey("UK")) {
            return json(last.contains(",") ? callShows(last, q) : callShow(last, q));
        }
        if (q.containsKey("VER")) {
            return json(picInfo(last));
        }
        return json(appOrder(last));
    }

    // ---------------------------------------------------------------- app API (api.example)

    private Map<String, Object> api(String name, Map<String, Object> req) {
        switch (name) {
            case "init.json":
                return init(req);
            case "user_info.json":
                return userInfo(req);
            case "user_setting.json":
                return userSetting(req);
            case "genSMSCode.json":
                return genSmsCode(req);
            case "bind_phone.json":
                return bindPhone(req);
            case "addFeedback.json":
                return addFeedback(req);
            case "add_charm.json":
                return addCounter(req, "CHARM");
            case "add_call_count.json":
                return addCounter(req, "CALL_COUNT");
            case "theme_buy.json":
                return buyTheme(req);
            case "theme_list.json":
                return themeList(req);
            case "advertInfo.json":
                return newerItems("ads", req);
            case "notify.json":
                return newerItems("notifications", req);
            case "audit.json":
                return obj(catalogue.get("audit"));
            case "audit_jpsoft.json":
                return obj(catalogue.get("auditJpsoft"));
            default:
                return failure(1);
        }
    }

    private Map<String, Object> init(Map<String, Object> req) {
        String device = req.get("IMSI") + "/" + req.get("MAC");
        Long mid = midByDevice.get(device);
        if (mid == null) {
            Member m = new Member();
            m.mid = nextMid++;
            members.put(m.mid, m);
            midByDevice.put(device, m.mid);
            mid = m.mid;
        }
        return success(map("MID", mid));
    }

    private Map<String, Object> userInfo(Map<String, Object> req) {
        Member m = members.get(num(req.get("MID")));
        if (m == null) {
            return failure(UNKNOWN_MEMBER);
        }
        Map<String, Object> info = map("CHARM", m.charm, "GOLD", m.gold, "CSVER", m.settingVer,
                "CALL_COUNT", m.callCount, "THEME_COUNT", m.owned.size());
        for (String key : new String[]{"BIRTH", "CONSTELLATION", "SIGN", "FCOLOR"}) {
            if (m.settings.get(key) != null) {
                info.put(key, m.settings.get(key));
            }
        }
        String gender = str(m.settings.get("GENDER"));
        if (gender != null && gender.matches("\\d+")) {
            info.put("GENDER", Integer.parseInt(gender));
        }
        if (m.imgUrl != null) {
            info.put("IMGID", m.imgId);
            info.put("", m.imgUrl);
        }
        return success(info);
    }

    private Map<String, Object> userSetting(Map<String, Object> req) {
        Member m = members.get(num(req.get("MID")));
        if (m == null) {
            return failure(UNKNOWN_MEMBER);
        }
        // the first gender, birthday, constellation, colour and sign earn what the profile page adds
        String gender = str(m.settings.get("GENDER"));
        if ((gender == null || gender.matches("0?")) && String.valueOf(req.get("GENDER")).matches("[12]")) {
            m.charm += 30;
        }
        if (num(m.settings.get("BIRTH")) <= 0 && num(req.get("BIRTH")) > 0) {
            m.charm += 60;
        }
        for (String key : new String[]{"CONSTELLATION", "FCOLOR", "SIGN"}) {
            if (!filled(m.settings, key) && filled(req, key)) {
                m.charm += 30;
                if (key.equals("SIGN")) {
                    m.gold += 10;
                }
            }
        }
        for (String key : new String[]{"BIRTH", "CONSTELLATION", "FCOLOR", "GENDER", "SIGN"}) {
            if (req.containsKey(key)) {
                m.settings.put(key, req.get(key));
            }
        }
        m.settingVer = (int) Math.max(m.settingVer, num(req.get(""))) + 1;
        return success(map("", m.settingVer));
    }

    private Map<String, Object> genSmsCode(Map<String, Object> req) {
        String phone = str(req.get("PHONE"));
        if (phone == null || !phone.matches("1\\d{10}")) {
            return failure(1);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return success(null);
    }

    private Map<String, Object> bindPhone(Map<String, Object> req) {
        Member m = members.get(num(req.get("MID")));
        if (m == null) {
            return failure(UNKNOWN_MEMBER);
        }
        String phone = str(req.get("PHONE"));
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(str(req.get("CODE")))) {
            return failure(WRONG_CODE);
        }
        smsCodes.remove(phone);
        Long owner = midByPhone.get(phone);
        if (owner != null && owner != m.mid) {
            midByDevice.put(req.get("IMSI") + "/" + req.get("MAC"), owner); // this device now loads the owner
            Map<String, Object> r = success(null);
            r.put("MID", owner);                 // the phone belongs to another member
            return r;
        }
        midByPhone.put(phone, m.mid);
        m.gold += 20;                            // what the profile page adds for a bound phone
        return success(null);
    }

    private Map<String, Object> addFeedback(Map<String, Object> req) {
        if (num(req.get("MID")) <= 0 || str(req.get("COMMENT")) == null) {
            return failure(1);
        }
        return success(null);
    }

    /** add_charm / add_call_count: VERIFY = md5(mid + DATE), as JsonParser signs them. */
    private Map<String, Object> addCounter(Map<String, Object> req, String key) {
        long mid = num(req.get("MID"));
        Member m = members.get(mid);
        if (m == null) {
            return failure(UNKNOWN_MEMBER);
        }
        String date = str(req.get("DATE"));
        long add = num(req.get("ADD_NUM"));
        if (date == null || add < 0 || !md5Hex((mid + date).getBytes(StandardCharsets.UTF_8)).equals(req.get("VERIFY"))) {
            return failure(1);
        }
        if (key.equals("CHARM")) {
            m.charm += add;
            return success(map(key, m.charm));
        }
        m.callCount += add;
        return success(map(key, m.callCount));
    }

    /** BUY_TYPE 0 = free/price theme, 1 = charm exchange, 2 = gold coins. */
    private Map<String, Object> buyTheme(Map<String, Object> req) {
        Member m = members.get(num(req.get("MID")));
        if (m == null) {
            return failure(UNKNOWN_MEMBER);
        }
        Map<String, Object> t = themes.get(str(req.get("CODE")));
        long buyType = num(req.get("BUY_TYPE"));
        if (t == null) {
            return failure(1);
        }
        String code = str(t.get("CODE"));
        long type = num(t.get("TYPE"));
        long cost = num(t.get("COST"));
        long now = System.currentTimeMillis();
        Long had = m.owned.get(code);
        Map<String, Object> info = map("GOLD", m.gold, "CHARM", m.charm);
        if (had != null && had == 0) {           // bought for good before: nothing to pay again
            info.put("EXPIREDTIME", 0L);
            return success(info);
        }
        long expiry;
        if (buyType == 1) {
            long offerEnd = offerEnd(t);
            if (type != 1 || (offerEnd > 0 && now > offerEnd) || m.charm < num(t.get("MINCHARM"))) {
                return failure(1);
            }
            if (had != null && had > now) {
                info.put("EXPIREDTIME", had);
                return success(info);
            }
            expiry = now + num(t.get("FREEDAYS")) * DAY;
        } else if (buyType == 0 || buyType == 2) {
            if ((buyType == 0) != (type == 0) || m.gold < cost) {
                return failure(1);
            }
            m.gold -= cost;
            expiry = 0;
        } else {
            return failure(1);
        }
        m.owned.put(code, expiry);
        purchases.add(map("MID", m.mid, "CODE", code, "TITLE", t.get("TITLE"), "BUY_TYPE", buyType,
                "COST", buyType == 1 ? 0L : cost, "TIME", now, "EXPIREDTIME", expiry));
        info = map("GOLD", m.gold, "CHARM", m.charm, "EXPIREDTIME", expiry);
        return success(info);
    }

    private Map<String, Object> themeList(Map<String, Object> req) {
        Member m = members.get(num(req.get("MID")));
        if (m == null) {
            return failure(UNKNOWN_MEMBER);
        }
        Map<String, Object> info = map("MAXVER", num(catalogue.get("maxVer")));
        info.putAll(obj(catalogue.get("lists")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : themes.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : t.entrySet()) {
                if (!e.getKey().equals("OFFER_END")) {
                    item.put(e.getKey(), e.getValue());
                }
            }
            List<Object> images = new ArrayList<>();
            for (Object i : list(t.get("IMAGES"))) {
                images.add(fileUrl(str(i)));
            }
            item.put("IMAGES", images);
            String code = str(t.get("CODE"));
            item.put("ZIPLENS", new File(dataDir, "themes/" + code + ".zip").length());
            item.put("", zipUrls.get(code));
            Long expiry = m.owned.get(code);
            item.put("ISBUY", expiry == null ? 0 : 1);
            if (expiry != null) {
                item.put("EXPIREDTIME", expiry);
            }
            list.add(item);
        }
        info.put("THEMELIST", list);
        return success(info);
    }

    /** advertInfo / notify: the items newer than the version (EDITTIME) the app sends, newest first. */
    private Map<String, Object> newerItems(String key, Map<String, Object> req) {
        long since = num(req.get("EDITTIME"));
        long maxVer = since;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(catalogue.get(key))) {
            Map<String, Object> item = obj(o);
            long ver = num(item.get("ver"));
            maxVer = Math.max(maxVer, ver);
            if (ver > since) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                for (String k : new String[]{"imgUrl", "dialogBackPic"}) {
                    if (copy.get(k) != null) {
                        copy.put(k, fileUrl(str(copy.get(k))));
                    }
                }
                out.add(copy);
            }
        }
        out.sort((a, b) -> Long.compare(num(b.get("ver")), num(a.get("ver"))));
        out.forEach(copy -> copy.remove("ver"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("SUCCESS", true);
        r.put("INFO", map("DATALIST", out, "MAXVER", maxVer));
        return r;
    }

    // ---------------------------------------------------------------- web pages and files

    private Reply page(String name, Map<String, String> q) throws IOException {
        if (name.equals("record.html")) {
            long mid = num(q.get("mid"));
            StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>消费记录</title></head><body><h3>消费记录</h3>");
            Member m = members.get(mid);
            if (m == null) {
                sb.append("<p>没有这个用户</p>");
            } else {
                sb.append("<p>金币: ").append(m.gold).append(" 魅力: ").append(m.charm).append("</p><ul>");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (Map<String, Object> p : purchases) {
                    if (num(p.get("MID")) == mid) {
                        sb.append("<li>").append(f.format(new Date(num(p.get("TIME"))))).append(" ")
                                .append(html(str(p.get("TITLE")))).append(" ")
                                .append(num(p.get("BUY_TYPE")) == 1 ? "魅力兑换" : num(p.get("COST")) + " 金币")
                                .append("</li>");
                    }
                }
                sb.append("</ul>");
            }
            return text(200, "text/html; charset=utf-8", sb.append("</body></html>").toString());
        }
        File f = new File(dataDir, "wap/" + name);
        if (!name.matches("[\\w.-]+") || !f.isFile()) {
            return notFound();
        }
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    /** A file with a true Content-Length; a Range "bytes=N-" or "bytes=N-M" gets a 206. */
    private Reply file(File f, String range) throws IOException {
        byte[] data = Files.readAllBytes(f.toPath());
        Reply r = new Reply();
        String n = f.getName().toLowerCase();
        r.type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".zip") ? "application/zip" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        r.headers.put("Accept-Ranges", "bytes");
        r.chunked = filesChunked;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] p = range.substring(6).split("-", -1);
            int from = Integer.parseInt(p[0]);
            int to = p[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(p[1]), data.length - 1);
            if (from >= data.length || from > to) {
                r.status = 416;
                r.headers.put("Content-Range", "bytes */" + data.length);
                return r;
            }
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            r.body = part;
            return r;
        }
        r.body = data;
        return r;
    }

    // ---------------------------------------------------------------- statistics (statistics.example)

    /** LogFileSender posts its JSON gzipped. */
    private Reply statistics(String path, byte[] body) {
        String text = ungzip(body);
        if (text == null) {
            text = new String(body, StandardCharsets.UTF_8);
        }
        record(path, text);
        if (!path.contains("config") && !path.contains("update")) {
            return json(success(null));
        }
        Map<String, Object> r = success(catalogue.get("statisticsConfig"));
        Map<String, Object> update = obj(catalogue.get("update"));
        String version = null;
        try {
            Map<String, Object> req = obj(Json.parse(text));
            if (req.get("DATA") instanceof List && !((List<?>) req.get("DATA")).isEmpty()) {
                req = obj(((List<?>) req.get("DATA")).get(0));
            }
            for (String k : new String[]{"CVN", "AV", "VERSION_NAME", "versionName", "VERSION", "version", "VER"}) {
                if (req.get(k) != null && version == null) {
                    version = str(req.get(k));
                }
            }
        } catch (RuntimeException e) {
            // not JSON: no version to compare, no update offered
        }
        if (update != null && version != null && compareVersions(version, str(update.get("key"))) < 0) {
            r.put("UPDATE", update);
        }
        return json(r);
    }

    // ---------------------------------------------------------------- plug-in API (node./desk./qclx./service.)

    private Map<String, Object> appOrder(String pack) {
        String[] order = {"com.prirara.call", "com.mivinex.pingke", "com.huimao.bobo", "com.hongda.ccd"};
        double priority = 1;
        for (int i = 0; i < order.length; i++) {
            if (order[i].equals(pack)) {
                // one digit, like the plug-in's own ratings (3.5, 2.5, 2.4): it keeps ORDER as text and sorts it so
                priority = 4 - i * 0.5;
            }
        }
        return map("APPID", pack, "ORDER", priority);
    }

    /** The city nearest to the longitude/latitude in the path (AREA_URL + lon + "/" + lat). */
    private Map<String, Object> area(String[] seg, Map<String, String> q) {
        double lon = 0, lat = 0;
        try {
            lon = Double.parseDouble(seg[seg.length - 2]);
            lat = Double.parseDouble(seg[seg.length - 1]);
        } catch (RuntimeException e) {
            // no position: the first city
        }
        Object[][] cities = {{"010", "北京", 116.4, 39.9}, {"021", "上海", 121.5, 31.2},
                {"020", "广州", 113.3, 23.1}, {"0755", "深圳", 114.1, 22.5}, {"028", "成都", 104.1, 30.7}};
        Object[] best = cities[0];
        double bestD = Double.MAX_VALUE;
        for (Object[] c : cities) {
            double d = Math.pow(lon - (Double) c[2], 2) + Math.pow(lat - (Double) c[3], 2);
            if ((lon != 0 || lat != 0) && d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return map("AREA_CODE", best[0], "CITY", best[1]);
    }

    /** multipart: "MID" (optional) and the picture as part "File". */
    private Map<String, Object> uploadPicture(String path, String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        multipart(contentType, body, parts, fileNames);
        byte[] data = parts.get("File");
        StringBuilder log = new StringBuilder();
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            log.append(e.getKey()).append('=').append(e.getKey().equals("File")
                    ? "<" + e.getValue().length + " bytes>" : new String(e.getValue(), StandardCharsets.UTF_8)).append('\n');
        }
        record(path, log.toString());
        if (data == null || data.length == 0) {
            return map("RC", 1);
        }
        Picture p = new Picture();
        p.imgId = String.valueOf(nextImgId++);
        String name = String.valueOf(fileNames.get("File")).toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        p.contentType = ext.equals(".png") ? "image/png" : "image/jpeg";
        p.url = DESK_HOST + "/upload/img/" + p.imgId + ext;
        p.data = data;
        p.mid = num(parts.containsKey("MID") ? new String(parts.get("MID"), StandardCharsets.UTF_8).trim() : null);
        pictures.put(p.imgId, p);
        Member m = members.get(p.mid);
        if (m != null) {
            m.imgId = p.imgId;
            m.imgUrl = p.url;
        }
        return map("RC", 0, "IMGID", p.imgId, "IMGURL", p.url, "IMGHOST", DESK_HOST);
    }

    /** SET_PIC_URL + imgId, form UK, UKT, TXT, IMGURL: the picture and sign of user key UK. */
    private Map<String, Object> setPicture(String path, String imgId, Map<String, String> f) {
        record(path, f.toString());
        String uk = f.get("UK");
        if (uk == null || uk.isEmpty() || uk.equals("null")) {
            return map("RC", 1);
        }
        Show s = new Show();
        Picture p = pictures.get(imgId);
        s.imgId = imgId;
        s.imgUrl = f.get("IMGURL") != null && f.get("IMGURL").startsWith("http") ? f.get("IMGURL")
                : p != null ? p.url : f.get("IMGURL");
        s.txt = f.get("TXT") == null ? "" : f.get("TXT");
        s.ver = String.valueOf(nextShowVer++);
        shows.put(normalPhone(uk), s);
        long mid = p != null ? p.mid : num(uk);
        if (members.containsKey(mid)) {
            userKeyByMid.put(mid, normalPhone(uk));
        }
        return map("RC", 0, "VER", s.ver);
    }

    /** PIC_INFO_URL + uk: the user's own picture info. */
    private Map<String, Object> picInfo(String uk) {
        Show s = shows.get(normalPhone(uk));
        if (s == null) {
            return map("RC", 1);
        }
        return map("RC", 0, "INFO", map("IMGID", s.imgId, "IMGURL", s.imgUrl, "TXT", s.txt, "VER", s.ver));
    }

    /** INFO_URL + oph: the call show of the member with that number. */
    private Map<String, Object> callShow(String oph, Map<String, String> q) {
        Map<String, Object> info = showInfo(oph);
        return info == null ? map("RC", 1) : map("RC", 0, "INFO", info);
    }

    /** INFO_LIST_URL + oph (one number or several, comma separated): INFO is an array. */
    private Map<String, Object> callShows(String oph, Map<String, String> q) {
        List<Object> infos = new ArrayList<>();
        for (String one : oph.split(",")) {
            Map<String, Object> info = showInfo(one);
            if (info != null) {
                info.put("OPH", one);
                infos.add(info);
            }
        }
        return map("RC", infos.isEmpty() ? 1 : 0, "INFO", infos);
    }

    /** Looks a number up as a user key, else as a member's bound phone. */
    private Map<String, Object> showInfo(String oph) {
        String phone = normalPhone(oph);
        Show s = shows.get(phone);
        Long mid = midByPhone.get(phone);
        Member m = mid == null ? null : members.get(mid);
        if (s == null && m != null && userKeyByMid.containsKey(m.mid)) {
            s = shows.get(userKeyByMid.get(m.mid));
        }
        if (s == null && m != null && m.imgUrl != null) {
            s = new Show();
            s.imgId = m.imgId;
            s.imgUrl = m.imgUrl;
            s.txt = "";
            s.ver = "0";
        }
        if (s == null) {
            return null;
        }
        String txt = s.txt.isEmpty() && m != null && m.settings.get("SIGN") != null ? str(m.settings.get("SIGN")) : s.txt;
        return map("VER", s.ver, "IMGURL", s.imgUrl, "IMGID", s.imgId, "TXT", txt, "ADVPH", "", "ADVURL", "");
    }

    /** The lazy image pack (POST JSON MID, SCALE, MAXID, MINID): the images newer than MAXID. */
    private Reply lazyImages(Map<String, Object> req) {
        long maxId = num(req.get("MAXID"));
        List<Object> out = new ArrayList<>();
        for (Object o : list(catalogue.get("lazyImages"))) {
            Map<String, Object> i = obj(o);
            if (maxId <= 0 || num(i.get("IMGID")) > maxId) {
                out.add(map("IMGID", num(i.get("IMGID")), "IMGURL", fileUrl(str(i.get("IMGURL")))));
            }
        }
        return json(map("SUCCESS", true, "IMGLIST", out));
    }

    // ---------------------------------------------------------------- helpers

    private Object parseBody(String path, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        record(path, text);
        try {
            return text.trim().isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
        } catch (RuntimeException e) {
            return new LinkedHashMap<String, Object>();
        }
    }

    private void record(String path, String text) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(text);
    }

    private static Map<String, Object> success(Object info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("SUCCESS", true);
        r.put("INFO", info == null ? new LinkedHashMap<String, Object>() : info);
        return r;
    }

    /** INFO is there on failure too, since JsonParser reads INFO before SUCCESS. */
    private static Map<String, Object> failure(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("SUCCESS", false);
        r.put("INFO", new LinkedHashMap<String, Object>());
        r.put("", code);
        return r;
    }

    private static Reply json(Map<String, Object> m) {
        return text(200, "application/json; charset=utf-8", Json.write(m));
    }

    private static Reply text(int status, String type, String s) {
        Reply r = new Reply();
        r.status = status;
        r.type = type;
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply notFound() {
        return text(404, "text/plain; charset=utf-8", "not found");
    }

    private static String fileUrl(String name) {
        return name == null || name.startsWith("http") ? name : FILES_HOST + "/img/" + name;
    }

    private static long offerEnd(Map<String, Object> t) {
        String end = str(t.get("OFFER_END"));
        if (end == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() + DAY;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static String normalPhone(String s) {
        String d = s == null ? "" : s.replaceAll("[\\s-]", "");
        if (d.startsWith("+86")) {
            d = d.substring(3);
        } else if (d.startsWith("86") && d.length() == 13) {
            d = d.substring(2);
        }
        return d;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i].replaceAll("\\D", "")) : 0;
            long q = i < y.length ? num(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ungzip(byte[] b) {
        if (b.length < 2 || (b[0] & 0xff) != 0x1f || (b[1] & 0xff) != 0x8b) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static Map<String, String> form(byte[] body) {
        return query(new String(body, StandardCharsets.ISO_8859_1));
    }

    /** Splits a multipart/form-data body into its parts (name -> bytes). */
    private static void multipart(String contentType, byte[] body, Map<String, byte[]> parts, Map<String, String> fileNames) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replaceAll("[\";].*$|^\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                      // skip "\r\n" after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                java.util.regex.Matcher fm = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (nm.find()) {
                    int from = headerEnd + 4, to = next - 2;               // the part ends with "\r\n"
                    byte[] data = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, data, 0, data.length);
                    parts.put(nm.group(1), data);
                    if (fm.find()) {
                        fileNames.put(nm.group(1), fm.group(1));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static boolean filled(Map<String, Object> m, String key) {
        String s = str(m.get(key));
        return s != null && !s.isEmpty();
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** A JSON number or numeric string as a long; anything else is 0. */
    private static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? 0 : (long) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Minimal JSON reader/writer. Reading gives LinkedHashMap, ArrayList, String, Long, Double,
     * Boolean and null. Writing escapes everything outside printable ASCII, and also '+', '%',
     * '<' and '>', so a reply stays plain ASCII and survives NotificationService's URLDecoder.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.space();
            if (p.i != p.s.length()) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    space();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("bad value at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                sb.append(d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d));
            } else if (v instanceof Number || v instanceof Boolean || v == null) {
                sb.append(v);
            } else {
                quote(String.valueOf(v), sb);
            }
        }

        private static void quote(String s, StringBuilder sb) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e || c == '+' || c == '%' || c == '<' || c == '>') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
