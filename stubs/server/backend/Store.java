// Backend replacement for the app's server (api.md contract): the in-memory state, seeded from backend/seed.json, and the handler of every endpoint.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Store {
    // ---- seed shapes (public fields bound by fastjson) ----
    public static class Cat { public int id, pid; public String name; }
    public static class MatCat { public int id, c_id; public String name; }
    public static class Material { public int id, category, click_count, discountHours; public String title, describe, content, price, favorable_price, images; long discountAt; }
    public static class Q { public int id, type, difficulty; public boolean pic; public String title, right_key, analysis, knowledge_point; public List<String> options = new ArrayList<>(), images = new ArrayList<>(); }
    public static class Daily { public int c_id; public List<Integer> questions; }
    public static class Bank { public int id, c_id; public String exam_title, image, content, price, favorable_price, create_time; }
    public static class Paper { public int id, bank, c_id, subject_id, exam_time, total_score; public boolean mock; public String name, subject_name = "", description = "", difficulty = ""; public List<Integer> questions = new ArrayList<>(); }
    public static class VipType { public int id, level, vip_time; public String name, original_price, price; }
    public static class Comment { public int goods_type, goods_id; public String nick_name, head_pic, content, create_time; int id; }
    public static class Help { public int id, category_id, click_count; public String section, category_name, name, content; String create_time; }
    public static class About { public int id; public String name, logo, content; }
    public static class Msg { public int message_type; public String title, message; int id, uid; String time; }
    public static class SeedUser { public String mobile, password, nick_name; public int inviter; }
    public static class Seed {
        public List<Cat> categories; public List<Integer> defaultPath; public List<MatCat> materialCategories; public List<Material> materials;
        public List<Q> questions; public List<Daily> daily; public List<Bank> banks; public List<Paper> papers; public List<VipType> vipTypes;
        public List<Comment> comments; public List<Help> help; public About about; public String privacy, service, commission;
        public List<String> feedbackTypes; public List<Msg> messages; public List<SeedUser> users;
    }

    // ---- dynamic state ----
    static final class User { int id, inviter, level; String mobile = "", pass = "", nick, pic = "", company = "", birthday = "", openId = "", oauth = "", code, grade = "", created, invitedAt = "", aliName = "", aliAccount = "", wxName = "", wxOpenid = ""; long memberUntil, balance; List<Integer> path; }
    static final class Order { int id, uid, type, goodsId; String sn, title, image, price, fav, time, payType; boolean paid, commented; }
    static final class Attempt { String kind, day = today(), answerTime = ""; int uid, paper, score; List<Integer> qs; String[] ans; boolean closed; }
    static final class Wrong { int id, uid, qid; String ans, day, redo = ""; boolean done; }
    static final class Feedback { int id, uid; String title, type, content, image, time; }
    static final class Ledger { int uid; String title, time; long cents; }
    static final class Sms { String code; long at; }

    /** One request: merged query/body params (first non-empty value wins), uploaded files, the caller. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        User u;
        String info = "操作成功";
        void put(String k, String v) { if (p.getOrDefault(k, "").isEmpty()) p.put(k, v); }
        String s(String k) { return p.getOrDefault(k, ""); }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
    }

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String info) { super(info, null, false, false); this.status = status; }
    }

    static Fail fail(String info) { return new Fail(0, info); }
    static void need(boolean ok, String info) { if (!ok) throw fail(info); }

    static final ZoneId TZ = ZoneId.of("GMT+08:00");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long DAY = 86_400_000L, SMS_TTL = 600_000L, SMS_GAP = 60_000L;
    static final int PAGE = 10;
    static final Set<String> PUBLIC = Set.of("api/user/sendSmsCode", "api/user/login", "api/user/register", "api/user/setRetrieve",
            "api/Wechat/wechatLogin", "api/Article/getPrivacyAgreement", "api/Article/getServiceAgreement");

    final String base;
    final Seed seed;
    final Map<Integer, Cat> cats = new LinkedHashMap<>();
    final Map<Integer, MatCat> matCats = new LinkedHashMap<>();
    final Map<Integer, Material> mats = new LinkedHashMap<>();
    final Map<Integer, Q> qs = new HashMap<>();
    final Map<Integer, Paper> papers = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Attempt> attempts = new ArrayList<>();
    final List<Wrong> wrongs = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Ledger> commissions = new ArrayList<>(), withdrawals = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Set<String> seen = new HashSet<>(), usedWxCodes = new HashSet<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    int seq;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json not on the classpath");
            ParserConfig pc = new ParserConfig();
            pc.setAsmEnable(false);
            seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Seed.class, pc);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        seed.categories.forEach(c -> cats.put(c.id, c));
        seed.materialCategories.forEach(c -> matCats.put(c.id, c));
        seed.materials.forEach(m -> { m.discountAt = now + m.discountHours * 3_600_000L; mats.put(m.id, m); });
        seed.questions.forEach(q -> qs.put(q.id, q));
        seed.papers.forEach(p -> papers.put(p.id, p));
        seed.help.forEach(h -> h.create_time = now());
        for (Comment c : seed.comments) c.id = ++seq;
        for (Msg m : seed.messages) { m.id = ++seq; m.time = now(); msgs.add(m); }
        for (SeedUser s : seed.users) {
            User u = newUser(s.mobile, s.password, s.nick_name);
            if (s.inviter > 0) { u.inviter = s.inviter; u.invitedAt = now(); }
        }
        routes();
    }

    // ---- helpers ----
    static String now() { return LocalDateTime.now(TZ).format(TS); }
    static String today() { return LocalDate.now(TZ).toString(); }
    static String fmt(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), TZ).format(TS); }

    /** A JSON object from key/value pairs; null values become "" so no field is ever null. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    String url(String rel) { return rel == null || rel.isEmpty() || rel.startsWith("http") ? rel : base + rel; }

    static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Amount in cents, or -1 when not a plain amount with at most two decimals. */
    static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String yuan(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }
    static String pct(int part, int all) { return all == 0 ? "0%" : Math.round(part * 100.0 / all) + "%"; }

    static <T> List<T> page(List<T> l, Req r) {
        int from = (Math.max(1, r.i("p")) - 1) * PAGE;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    static <T> List<T> where(Collection<T> c, Predicate<T> p) { return c.stream().filter(p).collect(Collectors.toList()); }
    static <T> List<T> newestFirst(List<T> l) { Collections.reverse(l); return l; }

    void on(String path, Function<Req, Object> h) { routes.put(path, h); }

    synchronized JSONObject call(String path, Req r) {
        int status = 1;
        String info;
        Object data;
        try {
            Function<Req, Object> h = routes.get(path);
            if (h == null) throw fail("接口不存在");
            if (!PUBLIC.contains(path)) {
                Integer id = tokens.get(r.s("token"));
                if (id == null) throw new Fail(-1, "登录已失效，请重新登录");
                r.u = users.get(id - 1);
            }
            data = h.apply(r);
            info = r.info;
        } catch (Fail f) {
            status = f.status;
            info = f.getMessage();
            data = "";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 0;
            info = "请求参数有误";
            data = "";
        }
        System.out.println("[backend] " + path + " -> " + status + " " + info);
        return o("status", status, "info", info, "data", data == null ? "" : data);
    }

    // ---- users, SMS, tokens ----
    User newUser(String mobile, String pass, String nick) {
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.pass = pass == null ? "" : hash(pass);
        u.nick = nick;
        u.code = "YQ" + (1000 + u.id);
        u.path = new ArrayList<>(seed.defaultPath);
        u.created = now();
        users.add(u);
        return u;
    }

    User byMobile(String m) { return users.stream().filter(u -> !m.isEmpty() && u.mobile.equals(m)).findFirst().orElse(null); }
    User byCode(String c) { return users.stream().filter(u -> u.code.equalsIgnoreCase(c.trim())).findFirst().orElse(null); }
    List<User> invitees(User u) { return where(users, x -> x.inviter == u.id); }
    static void mobileOk(String m) { need(m.matches("1\\d{10}"), "请输入正确的手机号"); }

    /** Checks the mobile's latest unexpired code; the caller consumes it once the whole request succeeds. */
    void codeOk(String mobile, String code, String info) {
        Sms s = sms.get(mobile);
        need(s != null && !code.isEmpty() && s.code.equals(code.trim()) && System.currentTimeMillis() - s.at < SMS_TTL, info);
    }

    synchronized String lastSmsCode(String phone) { Sms s = sms.get(phone); return s == null ? null : s.code; }

    JSONObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return user(u, token);
    }

    JSONObject user(User u, String token) {
        long now = System.currentTimeMillis();
        boolean vip = u.memberUntil > now;
        String m = vip ? "1" : "0", until = vip ? fmt(u.memberUntil).substring(0, 10) : "";
        int unpaid = where(orders, o -> o.uid == u.id && o.type != 3 && !o.paid).size();
        return o("id", u.id, "password", "", "nick_name", u.nick, "mobile", u.mobile, "status", "1", "oauth_type", u.oauth, "open_id", u.openId,
                "head_pic", url(u.pic.isEmpty() ? "img/avatar.png" : u.pic), "membership_expires", until, "grade", vip ? u.level : 0,
                "isMember", m, "is_member", m, "member", m, "memberGrade", vip ? u.grade : "", "expirationDate", until,
                "surplus", vip ? (u.memberUntil - now + DAY - 1) / DAY + "天" : "", "company_name", u.company, "user_birthday", u.birthday,
                "invite_code", u.code, "inviter_id", u.inviter == 0 ? "" : String.valueOf(u.inviter), "inviter_count", invitees(u).size(),
                "token", token, "order_count", unpaid, "is_show_invitat", u.inviter == 0);
    }

    // ---- catalogue ----
    List<Cat> children(int pid) { return where(cats.values(), c -> c.pid == pid); }
    int leaf(User u) { return u.path.get(u.path.size() - 1); }
    /** c_id as sent, when it names a leaf category; otherwise ("", "0", unknown) the user's current category. */
    int cid(Req r) { Cat c = cats.get(r.i("c_id")); return c != null && children(c.id).isEmpty() ? c.id : leaf(r.u); }
    Bank bankOf(int cid) { return seed.banks.stream().filter(b -> b.c_id == cid).findFirst().orElse(null); }
    Bank bank(int id) { return seed.banks.stream().filter(b -> b.id == id).findFirst().orElse(null); }
    List<Paper> bankPapers(Bank b) { return where(papers.values(), p -> !p.mock && p.bank == b.id); }
    int bankCount(Bank b) { return bankPapers(b).stream().mapToInt(p -> p.questions.size()).sum(); }
    List<Paper> mocks(int cid) { return where(papers.values(), p -> p.mock && p.c_id == cid); }
    boolean bought(User u, int type, int goodsId) { return orders.stream().anyMatch(o -> o.uid == u.id && o.paid && o.type == type && o.goodsId == goodsId); }
    boolean vip(User u) { return u.memberUntil > System.currentTimeMillis(); }

    JSONArray matCatList(int cid) {
        JSONArray a = new JSONArray();
        for (MatCat c : matCats.values()) if (c.c_id == cid) a.add(o("id", String.valueOf(c.id), "name", c.name));
        return a;
    }

    JSONObject material(Material m, User u, boolean detail) {
        boolean b = bought(u, 2, m.id);
        Object buy = detail ? (Object) b : (b ? "1" : "0");
        return o("id", m.id, "c_id", matCats.get(m.category).c_id, "title", m.title, "material_category_id", m.category, "describe", m.describe,
                "content", m.content, "price", m.price, "favorable_price", m.favorable_price, "click_count", m.click_count,
                "update_time", fmt(m.discountAt - 7 * DAY), "images", url(m.images), "is_buy", buy, "buy", buy, "discount_time", fmt(m.discountAt));
    }

    JSONObject comment(Comment c) { return o("id", c.id, "content", c.content, "nick_name", c.nick_name, "thumb_img", url(c.head_pic), "create_time", c.create_time); }
    List<Comment> comments(int bankId) { return newestFirst(where(seed.comments, c -> c.goods_type == 1 && c.goods_id == bankId)); }

    // ---- questions and attempts ----
    JSONObject question(int qid, int id, int paper, int n, int total, String ans) {
        Q q = qs.get(qid);
        JSONArray opts = new JSONArray(), imgs = new JSONArray();
        for (int i = 0; i < q.options.size(); i++) {
            String t = q.options.get(i);
            opts.add(o("type", q.pic ? 1 : 0, "title", q.pic ? "" : t, "img_src", q.pic ? url(t) : "", "sort", i + 1));
        }
        for (String s : q.images) imgs.add(o("img_url", url(s)));
        return o("id", id, "type", q.type, "exam_title", q.title, "right_key", q.right_key, "exam_answer", ans, "exam_paper_id", paper,
                "current_number", n, "total_number", total, "difficulty", q.difficulty, "knowledge_point", q.knowledge_point,
                "analysis", q.analysis, "answer", opts, "img_src", imgs.isEmpty() ? "" : imgs.toJSONString(), "exam_id", q.id, "status", 1);
    }

    /** Question n (1-based) of a paper; its id is the paper-question id paper*100+n. */
    JSONObject paperQ(Paper p, int n, String ans) { return question(p.questions.get(n - 1), p.id * 100 + n, p.id, n, p.questions.size(), ans); }

    /** The sorted, de-duplicated 1-based choices, e.g. "3,1" -> "1,3"; "" when none or not numeric. */
    static String norm(String a) {
        TreeSet<Integer> s = new TreeSet<>();
        try {
            for (String x : a.split(",")) if (!x.trim().isEmpty()) s.add(Integer.parseInt(x.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
        return s.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /** The request's user_answer for question qid, checked non-empty and in range. */
    String answer(Req r, int qid) {
        String a = norm(r.s("user_answer"));
        need(!a.isEmpty(), "请选择答案");
        int n = qs.get(qid).options.size();
        for (String x : a.split(",")) need(Integer.parseInt(x) >= 1 && Integer.parseInt(x) <= n, "答案无效");
        return a;
    }

    boolean right(int qid, String a) { return a != null && qs.get(qid).right_key.equals(a); }

    void addWrong(User u, int qid, String ans) {
        Wrong w = wrongs.stream().filter(x -> x.uid == u.id && x.qid == qid).findFirst().orElse(null);
        if (w == null) { w = new Wrong(); w.id = wrongs.size() + 1; w.uid = u.id; w.qid = qid; wrongs.add(w); }
        w.ans = ans;
        w.day = today();
        w.done = false;
    }

    /** Stores and grades one answer of a daily round or a VIP attempt; a wrong one goes to the wrong book. */
    void record(User u, Attempt a, int pos, String ans) {
        a.ans[pos] = ans;
        if (!right(a.qs.get(pos), ans)) addWrong(u, a.qs.get(pos), ans);
    }

    Attempt start(User u, String kind, int paper, List<Integer> q) {
        Attempt a = new Attempt();
        a.kind = kind; a.uid = u.id; a.paper = paper; a.qs = new ArrayList<>(q); a.ans = new String[q.size()];
        attempts.add(a);
        return a;
    }

    Attempt last(User u, String kind, int paper, boolean open) {
        for (int i = attempts.size() - 1; i >= 0; i--) {
            Attempt a = attempts.get(i);
            if (a.uid == u.id && a.kind.equals(kind) && (paper < 0 || a.paper == paper) && (!open || !a.closed)) return a;
        }
        return null;
    }

    Paper paper(Req r, boolean mock) {
        Paper p = papers.get(r.i("exam_paper_id"));
        need(p != null && p.mock == mock, "试卷不存在");
        return p;
    }

    JSONObject tally(Attempt a) {
        int n = 0, c = 0;
        for (int i = 0; i < a.ans.length; i++) if (a.ans[i] != null) { n++; if (right(a.qs.get(i), a.ans[i])) c++; }
        return o("answers_count", String.valueOf(n), "correct_count", String.valueOf(c), "error_count", String.valueOf(n - c), "correct_rate", pct(c, n));
    }

    /** The answered-but-wrong questions of an attempt, for the SHOW lists (exam_answer is the user's answer). */
    List<JSONObject> wrongOf(Attempt a) {
        List<JSONObject> l = new ArrayList<>();
        if (a == null) return l;
        Paper p = papers.get(a.paper);
        for (int i = 0; i < a.ans.length; i++) {
            if (a.ans[i] == null || right(a.qs.get(i), a.ans[i])) continue;
            l.add(a.kind.equals("daily") ? question(a.qs.get(i), a.qs.get(i), 0, i + 1, a.qs.size(), a.ans[i]) : paperQ(p, i + 1, a.ans[i]));
        }
        return l;
    }

    JSONObject wrongSet(Attempt a, int total, Req r) {
        List<JSONObject> l = wrongOf(a);
        return o("total_number", total, "wrong_number", l.size(), "list", page(l, r));
    }

    List<JSONObject> wrongBook(User u, boolean todayOnly) {
        List<Wrong> l = newestFirst(where(wrongs, w -> w.uid == u.id && (!todayOnly || w.day.equals(today()))));
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) out.add(question(l.get(i).qid, l.get(i).id, 0, i + 1, l.size(), l.get(i).ans));
        return out;
    }

    int simLeft(User u, Paper p) {
        long used = attempts.stream().filter(a -> a.uid == u.id && a.kind.equals("sim") && a.paper == p.id && a.day.equals(today())).count();
        return (int) Math.max(0, (vip(u) ? 10 : 3) - used);
    }

    // ---- orders and payment ----
    Order order(User u, int type, int goodsId, String title, String image, String price, String fav, String payType) {
        Order o = new Order();
        o.id = orders.size() + 1; o.uid = u.id; o.type = type; o.goodsId = goodsId; o.title = title; o.image = image;
        o.price = price; o.fav = fav; o.payType = payType; o.time = now();
        o.sn = LocalDateTime.now(TZ).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id);
        orders.add(o);
        return o;
    }

    /** Alipay: the order-info string; WeChat: the pay-request object. */
    Object payData(Order o, boolean alipay) {
        // The order string carries a fixed sign value, not an RSA2 signature over its fields, so
        // the Alipay SDK cannot complete a real payment with it. In this backend an order becomes
        // paid only when notifyPaid is called.
        if (alipay) return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&timestamp=" + now().replace(' ', '+')
                + "&version=1.0&biz_content=" + JSON.toJSONString(o("out_trade_no", o.sn, "total_amount", o.fav, "subject", o.title)) + "&sign=standin";
        // The prepayid is built from the order number and the sign is a fixed text. WeChat Pay
        // issues the prepay id itself and needs a valid signature on the app's pay request, so
        // payment here completes only through notifyPaid.
        return o("appid", "wx_standin_appid", "partnerid", "1900000000", "prepayid", "wx" + o.sn, "noncestr", Long.toHexString(rnd.nextLong()),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "standin", "package", "Sign=WXPay");
    }

    synchronized String lastOrderSn() { return orders.isEmpty() ? null : orders.get(orders.size() - 1).sn; }

    synchronized void notifyPaid(String sn) {
        Order o = orders.stream().filter(x -> x.sn.equals(sn)).findFirst().orElseThrow(() -> new IllegalArgumentException("unknown order " + sn));
        if (o.paid) return;
        o.paid = true;
        User u = users.get(o.uid - 1);
        if (o.type == 3) {
            VipType t = seed.vipTypes.stream().filter(v -> v.id == o.goodsId).findFirst().get();
            u.memberUntil = Math.max(System.currentTimeMillis(), u.memberUntil) + t.vip_time * DAY;
            u.grade = t.name;
            u.level = t.level;
        }
        Msg m = new Msg();
        m.id = ++seq; m.uid = u.id; m.message_type = 2; m.time = now();
        m.title = "支付成功";
        m.message = "您的订单" + o.sn + "（" + o.title + "）已支付成功。";
        msgs.add(m);
        long c = cents(o.fav) / 10;
        if (u.inviter > 0 && c > 0) {
            User inv = users.get(u.inviter - 1);
            Ledger l = new Ledger();
            l.uid = inv.id; l.cents = c; l.time = now(); l.title = "好友" + u.nick + "购买《" + o.title + "》佣金";
            commissions.add(l);
            inv.balance += c;
        }
    }

    JSONObject ledger(Ledger l, boolean add) {
        int a = add ? 1 : 0;
        return o("title", l.title, "create_time", l.time, "money", (add ? "+" : "-") + yuan(l.cents), "is_add", a, "add", a);
    }

    synchronized byte[] upload(String path) { return uploads.get(path); }

    String saveUpload(Req r) {
        byte[] b = r.files.get("image");
        if (b == null || b.length == 0) return null;
        String name = r.fileNames.getOrDefault("image", "").toLowerCase();
        String path = "upload/" + (uploads.size() + 1) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(path, b);
        return path;
    }

    JSONObject help(Help h) {
        return o("id", h.id, "category_id", h.category_id, "category_name", h.category_name, "name", h.name, "title", h.name,
                "content", h.content, "create_time", h.create_time, "click_count", h.click_count);
    }

    JSONObject msg(Msg m, User u) {
        int mine = m.uid == 0 ? 0 : 1;
        return o("id", m.id, "is_see", seen.contains(u.id + ":" + m.id), "is_user", mine, "user", mine, "message_type", m.message_type,
                "title", m.title, "message", m.message, "add_time", m.time);
    }

    List<Msg> msgsOf(User u) { return newestFirst(where(msgs, m -> m.uid == 0 || m.uid == u.id)); }

    JSONObject feedback(Feedback f) {
        return o("id", f.id, "user_id", f.uid, "title", f.title, "type", f.type, "content", f.content, "image", url(f.image), "add_time", f.time);
    }

    // ---- endpoints ----
    private void routes() {
        // user: public
        on("api/user/sendSmsCode", r -> {
            String m = r.s("mobile").trim();
            mobileOk(m);
            Sms old = sms.get(m);
            need(old == null || System.currentTimeMillis() - old.at >= SMS_GAP, "验证码发送过于频繁，请稍后再试");
            Sms s = new Sms();
            s.code = String.format("%06d", rnd.nextInt(1_000_000));
            s.at = System.currentTimeMillis();
            sms.put(m, s);
            // No SMS is sent. The code is only printed to standard output and kept in sms, where
            // Backend.lastSmsCode reads it; an SMS endpoint would deliver it to the phone instead.
            System.out.println("[sms] " + m + " code " + s.code);
            r.info = "验证码已发送";
            return "";
        });
        on("api/user/login", r -> {
            String m = r.s("mobile").trim();
            User u = byMobile(m);
            need(u != null, "该手机号未注册");
            if (r.s("login_type").equals("2")) {
                codeOk(m, r.s("code"), "验证码错误或已过期");
                sms.remove(m);
            } else need(!r.s("password").isEmpty() && u.pass.equals(hash(r.s("password"))), "手机号或密码错误");
            r.info = "登录成功";
            return login(u);
        });
        on("api/user/register", r -> {
            String m = r.s("mobile").trim(), pw = r.s("password"), code = r.s("inviter_code").trim();
            mobileOk(m);
            need(byMobile(m) == null, "该手机号已注册");
            codeOk(m, r.s("code"), "验证码错误或已过期");
            need(!pw.isEmpty(), "请输入密码");
            need(pw.equals(r.s("enter_password")), "两次输入的密码不一致");
            User inv = code.isEmpty() ? null : byCode(code);
            need(code.isEmpty() || inv != null, "邀请码不存在");
            sms.remove(m);
            User u = newUser(m, pw, "用户" + m.substring(7));
            if (inv != null) { u.inviter = inv.id; u.invitedAt = now(); }
            r.info = "注册成功";
            return "";
        });
        on("api/user/setRetrieve", r -> {
            String m = r.s("mobile").trim(), pw = r.s("password");
            User u = byMobile(m);
            need(u != null, "该手机号未注册");
            codeOk(m, r.s("code"), "验证码错误或已过期");
            need(!pw.isEmpty() && pw.equals(r.s("repwd")), "两次输入的密码不一致");
            sms.remove(m);
            u.pass = hash(pw);
            r.info = "密码重置成功";
            return "";
        });
        on("api/Wechat/wechatLogin", r -> {
            String code = r.s("code").trim();
            need(!code.isEmpty() && !code.equals("null"), "微信授权失败");
            need(usedWxCodes.add(code), "授权码已使用，请重新授权");
            // The openid is taken from the code text itself: the part before its last dot, or the
            // whole code when there is none. WeChat login exchanges the code with WeChat's OAuth
            // service to get the openid. Each code is still accepted only once, through
            // usedWxCodes.
            String openid = code.lastIndexOf('.') > 0 ? code.substring(0, code.lastIndexOf('.')) : code;
            User u = users.stream().filter(x -> x.openId.equals(openid)).findFirst().orElse(null);
            if (u == null) { u = newUser("", null, "微信用户"); u.openId = openid; u.oauth = "weixin"; }
            r.info = "登录成功";
            return login(u);
        });
        on("api/Article/getPrivacyAgreement", r -> o("content", seed.privacy));
        on("api/Article/getServiceAgreement", r -> o("content", seed.service));

        // articles, messages, feedback
        on("api/Article/getAbout", r -> o("id", seed.about.id, "name", seed.about.name, "content", seed.about.content, "cover_id", url(seed.about.logo)));
        on("api/Article/getHelpIndex", r -> {
            JSONObject d = o("GuessYouWant", new JSONArray(), "CommonProblem", new JSONArray());
            for (Help h : seed.help) d.getJSONArray(h.section).add(help(h));
            return d;
        });
        on("api/Article/getArticleInfo", r -> {
            Help h = seed.help.stream().filter(x -> x.id == r.i("article_id")).findFirst().orElseThrow(() -> fail("文章不存在"));
            h.click_count++;
            return help(h);
        });
        on("api/Message/getMessage", r -> msgsOf(r.u).stream().map(m -> msg(m, r.u)).collect(Collectors.toList()));
        on("api/Message/getMessageNoSeeCount", r -> (int) msgsOf(r.u).stream().filter(m -> !seen.contains(r.u.id + ":" + m.id)).count());
        on("api/Message/getMessageInfo", r -> {
            Msg m = msgsOf(r.u).stream().filter(x -> x.id == r.i("message_id")).findFirst().orElseThrow(() -> fail("消息不存在"));
            seen.add(r.u.id + ":" + m.id);
            return msg(m, r.u);
        });
        on("api/user/getFeedBackType", r -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < seed.feedbackTypes.size(); i++) a.add(o("id", i + 1, "name", seed.feedbackTypes.get(i)));
            return a;
        });
        on("api/user/addUserFeedBack", r -> {
            String content = r.s("content").trim(), type = r.s("type").trim(), img = saveUpload(r);
            need(!content.isEmpty(), "请输入反馈内容");
            Feedback f = new Feedback();
            f.id = ++seq; f.uid = r.u.id; f.type = type.isEmpty() ? "其他" : type; f.content = content; f.time = now();
            f.title = r.s("title").trim().isEmpty() ? "意见反馈" : r.s("title").trim();
            f.image = img != null ? img : r.s("image");
            feedbacks.add(f);
            r.info = "提交成功，感谢您的反馈";
            return feedback(f);
        });
        on("api/user/getFeedBackList", r -> newestFirst(where(feedbacks, f -> f.uid == r.u.id)).stream().map(this::feedback).collect(Collectors.toList()));
        on("api/user/delUserFeedBack", r -> {
            need(feedbacks.removeIf(f -> f.uid == r.u.id && f.id == r.i("feed_back_id")), "反馈不存在");
            r.info = "删除成功";
            return "";
        });

        // profile
        on("api/user/getBasicInfo", r -> user(r.u, r.s("token")));
        on("api/user/saveNickName", r -> {
            need(!r.s("nick_name").trim().isEmpty(), "请输入昵称");
            r.u.nick = r.s("nick_name").trim();
            r.info = "保存成功";
            return "";
        });
        on("api/user/saveCompanyName", r -> {
            need(!r.s("company_name").trim().isEmpty(), "请输入公司名称");
            r.u.company = r.s("company_name").trim();
            r.info = "保存成功";
            return "";
        });
        on("api/user/saveUserBirthday", r -> {
            String d = r.s("user_birthday").trim();
            try { LocalDate.parse(d); } catch (RuntimeException e) { throw fail("请选择正确的生日"); }
            r.u.birthday = d;
            r.info = "保存成功";
            return "";
        });
        on("api/user/saveUserImg", r -> {
            String path = saveUpload(r);
            need(path != null, "请选择图片");
            r.u.pic = path;
            r.info = "头像上传成功";
            return o("head_pic", url(path));
        });
        on("api/user/changePassword", r -> {
            need(r.u.pass.equals(hash(r.s("old_password"))), "原密码错误");
            need(!r.s("new_password").isEmpty() && r.s("new_password").equals(r.s("new_password_confirm")), "两次输入的新密码不一致");
            r.u.pass = hash(r.s("new_password"));
            r.info = "修改密码成功";
            return "";
        });
        on("api/user/changUserPhone", r -> {
            String m = r.s("mobile").trim();
            mobileOk(m);
            codeOk(r.u.mobile, r.s("old_phone_code"), "原手机号验证码错误");
            codeOk(m, r.s("new_phone_code"), "新手机号验证码错误");
            need(!m.equals(r.u.mobile), "新手机号与原手机号相同");
            need(byMobile(m) == null, "该手机号已被其他账号使用");
            sms.remove(r.u.mobile);
            sms.remove(m);
            r.u.mobile = m;
            r.info = "修改成功";
            return "";
        });

        // invitations, earnings, withdrawals
        on("api/user/addUserInviterCode", r -> {
            User inv = byCode(r.s("inviter_code"));
            need(inv != null, "邀请码不存在");
            need(inv != r.u, "不能填写自己的邀请码");
            need(r.u.inviter == 0, "您已填写过邀请码");
            need(inv.inviter != r.u.id, "不能填写您邀请的好友的邀请码");
            r.u.inviter = inv.id;
            r.u.invitedAt = now();
            r.info = "邀请码填写成功";
            return "";
        });
        on("api/UserInvite/getInviteIndex", r -> {
            List<Ledger> l = where(commissions, c -> c.uid == r.u.id);
            long today = l.stream().filter(c -> c.time.startsWith(today())).mapToLong(c -> c.cents).sum(), all = l.stream().mapToLong(c -> c.cents).sum();
            List<User> inv = invitees(r.u);
            return o("today_earnings", today / 100.0, "today_invitation_count", where(inv, x -> x.invitedAt.startsWith(today())).size(),
                    "total_earnings", all / 100.0, "total_invitation_count", inv.size(), "invite_code", r.u.code, "commission_description", seed.commission);
        });
        on("api/UserInvite/getMyUserInviteList", r -> invitees(r.u).stream().map(x -> o("id", x.id, "nick_name", x.nick, "mobile", x.mobile,
                "head_pic", url(x.pic.isEmpty() ? "img/avatar.png" : x.pic), "create_time", x.invitedAt)).collect(Collectors.toList()));
        on("api/UserInvite/getUserInviteCommission", r -> o("is_bind_alipay", !r.u.aliAccount.isEmpty(), "is_bind_weixin", !r.u.wxOpenid.isEmpty(),
                "commission_balance", yuan(r.u.balance)));
        on("api/UserInvite/getUserInviteCommissionLogList", r -> page(newestFirst(where(commissions, c -> c.uid == r.u.id)), r).stream()
                .map(l -> ledger(l, true)).collect(Collectors.toList()));
        on("api/UserWithdrawal/getUserWithdrawalList", r -> page(newestFirst(where(withdrawals, c -> c.uid == r.u.id)), r).stream()
                .map(l -> ledger(l, false)).collect(Collectors.toList()));
        on("api/user/bindAliPay", r -> {
            need(!r.s("alipay_name").trim().isEmpty() && !r.s("alipay_account").trim().isEmpty(), "请填写支付宝姓名和账号");
            r.u.aliName = r.s("alipay_name").trim();
            r.u.aliAccount = r.s("alipay_account").trim();
            r.info = "绑定成功";
            return "";
        });
        on("api/user/bindWeixinPay", r -> {
            String code = r.s("openid").trim();
            need(!r.s("weixinpay_name").trim().isEmpty(), "请填写微信实名姓名");
            need(!code.isEmpty() && !code.equals("null"), "请先完成微信授权");
            r.u.wxName = r.s("weixinpay_name").trim();
            r.u.wxOpenid = code;
            r.info = "绑定成功";
            return "";
        });
        on("api/UserWithdrawal/applyUserWithdrawal", r -> {
            long c = cents(r.s("money"));
            boolean ali = r.s("type").equals("1");
            need(c > 0, "请输入正确的提现金额");
            need(ali || r.s("type").equals("2"), "请选择提现方式");
            need(ali ? !r.u.aliAccount.isEmpty() : !r.u.wxOpenid.isEmpty(), ali ? "请先绑定支付宝" : "请先绑定微信");
            need(c <= r.u.balance, "可提现余额不足");
            r.u.balance -= c;
            Ledger l = new Ledger();
            l.uid = r.u.id; l.cents = c; l.time = now(); l.title = ali ? "提现到支付宝" : "提现到微信";
            withdrawals.add(l);
            r.info = "提现申请已提交";
            return "";
        });

        // categories and home
        on("api/Exam/getExamCategoryList", r -> {
            JSONArray a = new JSONArray();
            for (Cat c : children(r.i("pid"))) a.add(o("id", c.id, "category_name", c.name, "hasNext", !children(c.id).isEmpty(), "pid", c.pid));
            return o("list", a);
        });
        on("api/index/saveUserExamCategoryIds", r -> {
            List<Integer> path = new ArrayList<>();
            int prev = 0;
            for (String s : r.s("exam_category_ids").split(",")) {
                Cat c = cats.get(Integer.parseInt(s.trim()));
                need(c != null && c.pid == prev, "分类选择有误");
                path.add(prev = c.id);
            }
            need(path.size() >= 2 && children(prev).isEmpty(), "请选择到最后一级分类");
            r.u.path = path;
            r.info = "保存成功";
            return "";
        });
        on("api/index/index", r -> {
            User u = r.u;
            int cid = leaf(u), n = 0, c = 0;
            for (Attempt a : attempts) {
                if (a.uid != u.id) continue;
                for (int i = 0; i < a.ans.length; i++) if (a.ans[i] != null) { n++; if (right(a.qs.get(i), a.ans[i])) c++; }
            }
            Bank b = bankOf(cid);
            List<Paper> mock = mocks(cid);
            JSONArray chain = new JSONArray();
            for (int i = 0; i < u.path.size(); i++) {
                Cat k = cats.get(u.path.get(i));
                chain.add(o("id", String.valueOf(k.id), "category_name", k.name, "pid", String.valueOf(k.pid), "level", String.valueOf(i + 1), "status", "1",
                        "ppid", String.valueOf(k.pid == 0 ? 0 : cats.get(k.pid).pid), "hasNext", String.valueOf(!children(k.id).isEmpty())));
            }
            return o("has_mock_exam", !mock.isEmpty(), "mock_exam_pager_id", mock.isEmpty() ? "0" : String.valueOf(mock.get(0).id),
                    "category_name", cats.get(cid).name, "wrong_question_count", String.valueOf(where(wrongs, w -> w.uid == u.id).size()),
                    "exam_statistic", o("all_count", String.valueOf(n), "correct_rate", pct(c, n), "error_rate", n == 0 ? "0%" : pct(n - c, n)),
                    "vip_exam", o("is_buy", b != null && bought(u, 1, b.id), "vip_exam_name", b == null ? "" : b.exam_title,
                            "vip_exam_count", String.valueOf(b == null ? 0 : bankCount(b)), "exam_question_id", b == null ? "0" : String.valueOf(b.id)),
                    "read_material_category", matCatList(cid), "user_exam_category", chain);
        });

        // reading materials
        on("api/ReadMaterial/getReadMaterialCategoryList", r -> matCatList(cid(r)));
        on("api/ReadMaterial/getReadMaterialList", r -> page(where(mats.values(), m -> m.category == r.i("category_id")), r).stream()
                .map(m -> material(m, r.u, false)).collect(Collectors.toList()));
        on("api/ReadMaterial/getRelatedReadList", r -> {
            int mid = r.i("mid"), cat = matCats.containsKey(mid) ? mid : mats.containsKey(mid) ? mats.get(mid).category : -1;
            return page(where(mats.values(), m -> m.category == cat), r).stream().map(m -> material(m, r.u, false)).collect(Collectors.toList());
        });
        on("api/ReadMaterial/getReadMaterialInfo", r -> {
            Material m = mats.get(r.i("material_id"));
            need(m != null, "资料不存在");
            m.click_count++;
            return material(m, r.u, true);
        });

        // VIP question bank: sale page and comments
        on("api/ExamQuestion/getExamQuestionInfo", r -> {
            Bank b = bank(r.i("question_id"));
            need(b != null, "题库不存在");
            List<Comment> cs = comments(b.id);
            String buy = bought(r.u, 1, b.id) ? "1" : "0";
            return o("id", b.id, "c_id", b.c_id, "exam_title", b.exam_title, "image", url(b.image), "content", b.content, "price", b.price,
                    "favorable_price", b.favorable_price, "create_time", b.create_time, "update_time", b.create_time, "is_buy", buy, "buy", buy,
                    "comment_count", String.valueOf(cs.size()), "comment_list", cs.stream().limit(3).map(this::comment).collect(Collectors.toList()));
        });
        on("api/ExamQuestion/getExamQuestionCommentList", r -> {
            List<Comment> cs = comments(r.i("exam_question_id"));
            return o("comment_count", String.valueOf(cs.size()), "comment_list", page(cs, r).stream().map(this::comment).collect(Collectors.toList()));
        });
        on("api/ExamQuestion/setExamQuestionComment", r -> {
            Order o = orders.stream().filter(x -> x.id == r.i("order_id") && x.uid == r.u.id && x.type != 3).findFirst().orElse(null);
            need(o != null && o.paid, "订单不存在或未支付");
            need(!o.commented, "该订单已评价");
            need(!r.s("content").trim().isEmpty(), "请输入评价内容");
            Comment c = new Comment();
            c.id = ++seq; c.goods_type = o.type; c.goods_id = o.goodsId; c.nick_name = r.u.nick; c.content = r.s("content").trim(); c.create_time = now();
            c.head_pic = r.u.pic.isEmpty() ? "img/avatar.png" : r.u.pic;
            seed.comments.add(c);
            o.commented = true;
            r.info = "评价成功";
            return "";
        });

        // daily practice
        on("api/DailyPractice/getDailyPracticeList", r -> {
            int cid = leaf(r.u);
            List<Integer> pool = seed.daily.stream().filter(d -> d.c_id == cid).map(d -> d.questions).findFirst().orElse(List.of());
            if (pool.isEmpty()) return new JSONArray();
            Attempt a = last(r.u, "daily", cid, true);
            if (a == null || !a.day.equals(today())) a = start(r.u, "daily", cid, pool);
            List<JSONObject> l = new ArrayList<>();
            for (int i = 0; i < a.qs.size(); i++) l.add(question(a.qs.get(i), a.qs.get(i), 0, i + 1, a.qs.size(), ""));
            return l;
        });
        on("api/DailyPractice/makeDailyPractice", r -> {
            Attempt a = last(r.u, "daily", -1, true);
            int pos = a == null ? -1 : a.qs.indexOf(r.i("id"));
            need(pos >= 0, "请先获取今日练习");
            record(r.u, a, pos, answer(r, a.qs.get(pos)));
            return "";
        });
        on("api/DailyPractice/endDailyPractice", r -> {
            Attempt a = last(r.u, "daily", -1, false);
            need(a != null, "暂无练习记录");
            a.closed = true;
            return tally(a);
        });
        on("api/DailyPractice/getDailyPracticeWrongList", r -> {
            Attempt a = last(r.u, "daily", -1, false);
            return wrongSet(a, a == null ? 0 : a.qs.size(), r);
        });

        // VIP bank practice
        on("api/Exam/getVipExamPagerList", r -> {
            Bank b = bankOf(leaf(r.u));
            if (b == null) return new JSONArray();
            return bankPapers(b).stream().map(p -> o("id", p.id, "name", p.name, "exam_count", p.questions.size(), "exam_subject_id", b.id))
                    .collect(Collectors.toList());
        });
        on("api/Exam/getExamVipPaperStart", r -> {
            Paper p = paper(r, false);
            need(bought(r.u, 1, p.bank), "请先购买该VIP题库");
            need(!p.questions.isEmpty(), "试卷题目为空");
            start(r.u, "vip", p.id, p.questions);
            return paperQ(p, 1, "");
        });
        on("api/Exam/makeVipExam", r -> {
            Paper p = paper(r, false);
            Attempt a = last(r.u, "vip", p.id, true);
            need(a != null, "请先开始答题");
            int pos = a.qs.indexOf(r.i("exam_id"));
            need(pos >= 0, "题目不存在");
            record(r.u, a, pos, answer(r, a.qs.get(pos)));
            return "";
        });
        on("api/Exam/getExamVipPaperNext", r -> {
            Paper p = paper(r, false);
            Attempt a = last(r.u, "vip", p.id, true);
            int cur = r.i("current_number");
            need(a != null, "请先开始答题");
            need(cur >= 1 && cur < a.qs.size(), "已经是最后一题了");
            if (a.ans[cur - 1] == null && !norm(r.s("user_answer")).isEmpty()) record(r.u, a, cur - 1, answer(r, a.qs.get(cur - 1)));
            return paperQ(p, cur + 1, "");
        });
        on("api/Exam/endMakeVipExam", r -> {
            Attempt a = last(r.u, "vip", paper(r, false).id, false);
            need(a != null, "暂无答题记录");
            a.closed = true;
            return tally(a);
        });
        on("api/Exam/endMakeVipExamWrongList", r -> {
            Paper p = paper(r, false);
            return wrongSet(last(r.u, "vip", p.id, false), p.questions.size(), r);
        });

        // wrong-question book
        on("api/WrongQuestion/getWrongQuestionCount", r -> {
            List<Wrong> all = where(wrongs, w -> w.uid == r.u.id), day = where(all, w -> w.day.equals(today()));
            return o("all_wrong_count", all.size(), "all_wrong_do_count", where(all, w -> w.done).size(),
                    "today_wrong_count", day.size(), "today_wrong_do_count", where(day, w -> w.done).size());
        });
        on("api/WrongQuestion/getAllUserWrongQuestionList", r -> wrongBook(r.u, false));
        on("api/WrongQuestion/getTodayUserWrongQuestionList", r -> wrongBook(r.u, true));
        on("api/WrongQuestion/makeWrongQuestion", r -> {
            Wrong w = wrongs.stream().filter(x -> x.uid == r.u.id && x.id == r.i("id")).findFirst().orElseThrow(() -> fail("错题不存在"));
            w.redo = answer(r, w.qid);
            w.done = true;
            r.info = right(w.qid, w.redo) ? "回答正确" : "回答错误";
            return "";
        });

        // mock exams
        on("api/SimulationExam/getSimulationExamSubjectList", r -> {
            int cid = leaf(r.u);
            JSONArray a = new JSONArray();
            for (Paper p : mocks(cid)) {
                Attempt done = attempts.stream().filter(x -> x.uid == r.u.id && x.kind.equals("sim") && x.paper == p.id && x.closed)
                        .reduce((x, y) -> y).orElse(null);
                a.add(o("exam_subject_id", p.subject_id, "id", p.id, "this_score", done == null ? -1 : done.score,
                        "exam_subject_name", p.subject_name, "name", p.name));
            }
            return o("title", cats.get(cid).name, "list", a);
        });
        on("api/SimulationExam/getSimulationExamPaperInfo", r -> {
            Paper p = paper(r, true);
            Bank b = bankOf(p.c_id);
            int m = vip(r.u) ? 1 : 0;
            return o("id", p.id, "c_id", p.c_id, "exam_subject_name", p.subject_name, "name", p.name, "description", p.description, "status", 1,
                    "exam_time", p.exam_time, "difficulty", p.difficulty, "total_score", p.total_score, "nick_name", r.u.nick, "is_member", m, "member", m,
                    "vip_exam_subject_count", b == null ? 0 : bankPapers(b).size(), "vip_exam_count", b == null ? 0 : bankCount(b),
                    "today_surplus_times", simLeft(r.u, p));
        });
        on("api/SimulationExam/getSimulationExamStart", r -> {
            Paper p = paper(r, true);
            Bank b = bankOf(p.c_id);
            need(b == null || bought(r.u, 1, b.id), "请先购买该VIP题库");
            need(simLeft(r.u, p) > 0, "今日考试次数已用完");
            need(!p.questions.isEmpty(), "试卷题目为空");
            start(r.u, "sim", p.id, p.questions);
            return paperQ(p, 1, "");
        });
        on("api/SimulationExam/getSimulationExamNext", r -> {
            Paper p = paper(r, true);
            Attempt a = last(r.u, "sim", p.id, true);
            int cur = r.i("current_number");
            need(a != null, "考试已结束");
            need(cur >= 1 && cur <= a.qs.size(), "题目不存在");
            if (!norm(r.s("user_answer")).isEmpty()) a.ans[cur - 1] = answer(r, a.qs.get(cur - 1));
            return cur == a.qs.size() ? "" : paperQ(p, cur + 1, "");
        });
        on("api/SimulationExam/submitTestPaper", r -> {
            Paper p = paper(r, true);
            Attempt a = last(r.u, "sim", p.id, true);
            if (a != null) {
                a.closed = true;
                a.answerTime = r.s("answer_time");
                for (int i = 0; i < a.ans.length; i++) if (a.ans[i] != null && !right(a.qs.get(i), a.ans[i])) addWrong(r.u, a.qs.get(i), a.ans[i]);
            } else a = last(r.u, "sim", p.id, false);
            need(a != null, "暂无考试记录");
            int c = 0;
            for (int i = 0; i < a.ans.length; i++) if (right(a.qs.get(i), a.ans[i])) c++;
            a.score = Math.round((float) c * p.total_score / a.qs.size());
            return o("correct_number", c, "total_number", a.qs.size(), "wrong_number", a.qs.size() - c, "answer_time", a.answerTime, "score", a.score);
        });
        on("api/SimulationExam/getRelatedQuestionList", r -> wrongOf(last(r.u, "sim", paper(r, true).id, false)));
        on("api/SimulationExam/getWrongQuestionList", r -> {
            Paper p = paper(r, true);
            return wrongSet(last(r.u, "sim", p.id, false), p.questions.size(), r);
        });

        // orders and payment
        on("api/Order/submitOrder", r -> {
            int type = r.i("goods_type"), id = r.i("goods_id");
            Order o;
            if (type == 1 && bank(id) != null) {
                Bank b = bank(id);
                o = new Order(); o.title = b.exam_title; o.image = b.image; o.price = b.price; o.fav = b.favorable_price;
            } else if (type == 2 && mats.containsKey(id)) {
                Material m = mats.get(id);
                o = new Order(); o.title = m.title; o.image = m.images; o.price = m.price; o.fav = m.favorable_price;
            } else throw fail("商品不存在");
            need(cents(r.s("money")) == cents(o.fav), "支付金额有误");
            need(!bought(r.u, type, id), "您已购买该商品");
            need(r.s("pay_type").matches("[12]"), "请选择支付方式");
            o = order(r.u, type, id, o.title, o.image, o.price, o.fav, r.s("pay_type"));
            r.info = "下单成功";
            return payData(o, r.s("pay_type").equals("1"));
        });
        on("api/Order/continuePayOrder", r -> {
            Order o = orders.stream().filter(x -> x.sn.equals(r.s("order_no").trim()) && x.uid == r.u.id && x.type != 3 && !x.paid).findFirst()
                    .orElseThrow(() -> fail("订单不存在或已支付"));
            need(r.s("pay_type").matches("[12]"), "请选择支付方式");
            o.payType = r.s("pay_type");
            return payData(o, o.payType.equals("1"));
        });
        on("api/MemberBuy/pay_vip", r -> {
            VipType t = seed.vipTypes.stream().filter(v -> v.id == r.i("user_vip_type_id")).findFirst().orElseThrow(() -> fail("会员类型不存在"));
            need(cents(r.s("money")) == cents(t.price), "支付金额有误");
            need(r.s("pay_type").matches("[12]"), "请选择支付方式");
            return payData(order(r.u, 3, t.id, t.name, "img/vip.png", t.original_price, t.price, r.s("pay_type")), r.s("pay_type").equals("2"));
        });
        on("api/UserVipType/getUserVipTypeList", r -> seed.vipTypes.stream().map(t -> o("id", t.id, "name", t.name, "level", t.level,
                "vip_time", t.vip_time, "original_price", t.original_price, "price", t.price)).collect(Collectors.toList()));
        on("api/user/getOrderList", r -> {
            String st = r.s("order_status");
            List<Order> l = newestFirst(where(orders, o -> o.uid == r.u.id && o.type != 3 && (st.equals("1") ? !o.paid : !st.equals("2") || o.paid)));
            return page(l, r).stream().map(o -> o("id", o.id, "order_sn", o.sn, "goods_id", o.goodsId, "goods_type", o.type, "title", o.title,
                    "favorable_price", o.fav, "total_price", o.price, "image", url(o.image), "create_time", o.time, "order_status", o.paid ? 2 : 1,
                    "is_comment", o.commented, "comment", o.commented)).collect(Collectors.toList());
        });
        on("api/user/getCourseOrderList", r -> page(newestFirst(where(orders, o -> o.uid == r.u.id && o.type != 3 && o.paid)), r).stream()
                .map(o -> o("id", o.id, "order_sn", o.sn, "goods_id", o.goodsId, "goods_type", o.type, "goods_price", o.fav, "create_time", o.time,
                        "title", o.title)).collect(Collectors.toList()));
    }
}
