/*
 * Stand-in for the app's backend server (the addresses of R.string.api_*), which cannot be had.
 * Written from the app's own callers; shared/API.md is the contract. One small HTTP server on
 * 127.0.0.1:8765, one handler per address, each working on state kept in memory and seeded at start
 * from the classpath resource /backend/seed.json. Not rebuilt: sending e-mail (a password-reset
 * request is recorded and printed) and serving pictures.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    public static final String BASE = "http://127.0.0.1:8765/";
    static final int PAGE = 5;
    static final String[] PROFILE = {"id", "name", "email", "username", "gender", "phone", "photoaddr", "qq",
            "university", "major", "degree"};
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    static final Object LOCK = new Object();
    static final String STATE_KEY = "backend.state";
    static HttpServer server;
    static List<Rec> users, programs, consultants, collects, comments, signups, reservations, messages, feedback, resets, articles;

    /** One stored record: field name to value (a string, a list of records, or null). */
    @SuppressWarnings("serial")
    public static class Rec extends LinkedHashMap<String, Object> {
        public String s(String key) {
            Object v = get(key);
            return v == null ? null : v.toString();
        }

        Rec with(String key, Object value) {
            put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        List<Rec> list(String key) {
            return (List<Rec>) get(key);
        }
    }

    /** A request's fields (query string and form body); a missing field reads as "". */
    @SuppressWarnings("serial")
    static class Form extends HashMap<String, String> {
        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    interface Api {
        Rec call(Form p);
    }

    /**
     * What the server running in this JVM stores, by kind: users (with password, access_token), programs,
     * consultants (user_id, class_type, free slots {date, time}), collects, comments, signups,
     * reservations, messages, feedback, resets, articles; each a list of records (field to value).
     * Kept in a system property, so every class loader of the JVM (e.g. Robolectric's) reads the
     * same state; null when the server runs in another process.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, List<Map<String, Object>>> state() {
        return (Map<String, List<Map<String, Object>>>) System.getProperties().get(STATE_KEY);
    }

    /** The first record of the list whose fields equal the given key/value pairs, or null. */
    public static <T extends Map<String, Object>> T find(List<T> list, String... keyValues) {
        List<T> found = all(list, keyValues);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends Map<String, Object>> List<T> all(List<T> list, String... keyValues) {
        List<T> out = new ArrayList<>();
        next:
        for (T r : list) {
            for (int i = 0; i < keyValues.length; i += 2)
                if (!keyValues[i + 1].equals(Objects.toString(r.get(keyValues[i]), null))) continue next;
            out.add(r);
        }
        return out;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.out.println("Something already listens on " + BASE);
            return;
        }
        System.out.println("Backend stand-in listening on " + BASE);
        Thread.currentThread().join();
    }

    /** Starts the server in this JVM unless something already listens on 127.0.0.1:8765. */
    public static synchronized void start() {
        if (server != null) return;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed();
        server = s;
        routes();
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void routes() {
        on("api_post_confirm", p -> {
            Rec u = find(users, "id", p.get("id"));
            return code(u != null && p.get("token").equals(u.s("access_token")) ? "200" : "204");
        });
        on("api_post_validate", p -> {
            for (Rec u : users)
                if ((p.get("username").equals(u.s("username")) || p.get("username").equals(u.s("email")))
                        && p.get("password").equals(u.s("password"))) {
                    u.put("access_token", UUID.randomUUID().toString());
                    u.put("device", p.get("device"));
                    Rec profile = pick(u, PROFILE).with("access_token", u.s("access_token"));
                    return code("200").with("data", Collections.singletonList(profile));
                }
            return code("204");
        });
        on("api_post_register", p -> {
            if (find(users, "username", p.get("username")) != null || find(users, "email", p.get("email")) != null)
                return code("204");
            Rec u = user(new Rec().with("username", p.get("username")).with("name", p.get("username"))
                    .with("email", p.get("email")).with("password", p.get("password")));
            u.put("access_token", UUID.randomUUID().toString());
            u.put("device", p.get("device"));
            users.add(u);
            return code("200").with("data", u.s("id")).with("token", u.s("access_token"));
        });
        on("api_post_forgot_password", p -> {
            Rec u = find(users, "email", p.get("email"));
            if (u == null) return code("204");
            resets.add(new Rec().with("user_id", u.s("id")).with("email", u.s("email")).with("created_at", now()));
            System.out.println("[backend] password reset requested for " + u.s("email") + " (no mail is sent)");
            return code("200");
        });
        on("api_get_program", p -> page(programs, p.get("page")));
        on("api_get_consultant", p -> {
            List<Rec> out = new ArrayList<>();
            for (Rec c : consultants) out.add(consultant(c));
            return page(out, p.get("page"));
        });
        on("api_get_consultant_time", p -> {
            Rec c = find(consultants, "consultant_id", p.get("consultant_id"));
            List<Rec> types = c == null ? new ArrayList<>() : c.list("class_type");
            List<Rec> free = c == null ? new ArrayList<>() : freeSlots(c);
            // The 204 reply carries the types as "data" (MainPage) and as "class_type" (My_Collection).
            if (free.isEmpty()) return code("204").with("data", types).with("class_type", types);
            return code("200").with("class_type", types).with("class_time", free);
        });
        on("api_post_get_like_collect", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            String id = u.s("id");
            List<Rec> mine = new ArrayList<>();
            for (Rec c : all(collects, "user_id", id)) mine.add(pick(c, "foreign_id", "type"));
            int unread = all(messages, "receiver", id, "isRead", "0").size(), unreplied = 0;
            for (Rec m : all(messages, "receiver", id)) {
                boolean replied = false;
                for (Rec r : all(messages, "sender", id, "receiver", m.s("sender")))
                    replied |= num(r.s("id")) > num(m.s("id"));
                if (!replied) unreplied++;
            }
            Rec counts = new Rec().with("unread_num", String.valueOf(unread)).with("unreplied_num", String.valueOf(unreplied));
            Rec reply = code(mine.isEmpty() ? "201" : "200").with("unRead", Collections.singletonList(counts));
            if (!mine.isEmpty()) reply.put("data", mine);
            return reply;
        });
        on("api_post_collect", p -> {
            if (auth(p) == null) return code("205");
            Rec item = item(p.get("type"), p.get("foreign_id"));
            if (item == null) return code("204");
            String[] key = {"user_id", p.get("userId"), "type", p.get("type"), "foreign_id", p.get("foreign_id")};
            Rec old = find(collects, key);
            if (p.get("isDelete").equals("1")) {
                if (old != null) {
                    collects.remove(old);
                    bump(item, "collect_num", -1);
                }
            } else if (old == null) {
                collects.add(new Rec().with(key[0], key[1]).with(key[2], key[3]).with(key[4], key[5]).with("created_at", now()));
                bump(item, "collect_num", 1);
            }
            return code("200");
        });
        on("api_post_comment", p -> {
            if (auth(p) == null) return code("205");
            String type = p.get("type"), fid = p.get("foreign_id");
            Rec item = item(type, fid);
            if (item == null) return code("204");
            if (find(comments, "user_id", p.get("userId"), "type", type, "foreign_id", fid) != null) return code("201");
            comments.add(new Rec().with("id", next(comments)).with("user_id", p.get("userId")).with("type", type)
                    .with("foreign_id", fid).with("rating", String.valueOf(num(p.get("rating"))))
                    .with("content", p.get("content")).with("created_at", now()));
            List<Rec> on = all(comments, "type", type, "foreign_id", fid);
            int sum = 0, n = 0;
            for (Rec c : on) {
                int r = num(c.s("rating"));
                if (r > 0) {
                    sum += r;
                    n++;
                }
            }
            if (n > 0) item.put("rating", String.format(Locale.US, "%.2f", (double) sum / n));
            item.put("comment_num", String.valueOf(on.size()));
            return code("200");
        });
        on("api_post_signup_program", p -> {
            if (auth(p) == null) return code("205");
            if (find(programs, "id", p.get("foreign_id")) == null) return code("204");
            signups.add(new Rec().with("id", next(signups)).with("user_id", p.get("userId")).with("type", p.get("type"))
                    .with("foreign_id", p.get("foreign_id")).with("name", p.get("name")).with("school", p.get("shcool"))
                    .with("major", p.get("major")).with("grade", p.get("grade")).with("phone", p.get("phone")).with("email", p.get("email"))
                    .with("fee_type", p.get("fee_type")).with("created_at", now()).with("status", "review"));
            return code("200");
        });
        on("api_post_get_my_signup", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            List<Rec> out = new ArrayList<>();
            for (Rec s : all(signups, "user_id", u.s("id"))) {
                Rec prog = find(programs, "id", s.s("foreign_id"));
                out.add(pick(s, "id", "foreign_id", "name", "school", "major", "grade", "email", "phone", "fee_type", "created_at", "status")
                        .with("program_name", prog.s("program_name")));
            }
            return list(out);
        });
        on("api_post_get_my_comment", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            List<Rec> out = new ArrayList<>();
            for (Rec c : all(comments, "user_id", u.s("id"))) {
                Rec item = item(c.s("type"), c.s("foreign_id")), r = pick(c, "content", "created_at");
                boolean isConsultant = c.s("type").equals("consultant");
                Rec cu = isConsultant ? find(users, "id", item.s("user_id")) : null;
                out.add(r.with("consultant_name", isConsultant ? cu.s("name") : null)
                        .with("consultant_userID", isConsultant ? cu.s("id") : null)
                        .with("international_programme", isConsultant ? null : item.s("program_name"))
                        .with("international_programme_id", isConsultant ? null : item.s("id")));
            }
            return list(out);
        });
        on("api_post_get_collection_detail", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            List<Rec> mine = all(collects, "user_id", u.s("id")), progs = new ArrayList<>(), cons = new ArrayList<>();
            if (mine.isEmpty()) return code("204");
            for (Rec c : mine) {
                Rec item = item(c.s("type"), c.s("foreign_id"));
                if (c.s("type").equals("consultant")) cons.add(consultant(item));
                else progs.add(item);
            }
            return code("200").with("program_data", progs.isEmpty() ? null : progs)
                    .with("consultant_data", cons.isEmpty() ? null : cons);
        });
        on("api_post_reserve_class", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            Rec c = find(consultants, "consultant_id", p.get("consultant_id"));
            Rec type = c == null ? null : find(c.list("class_type"), "type", p.get("type"));
            TreeSet<Integer> times = new TreeSet<>();
            for (String t : p.get("time").split(","))
                if (!t.trim().isEmpty()) times.add(num(t));
            if (type == null || times.isEmpty()) return code("204");
            String date = null;
            for (Rec slot : freeSlots(c)) {
                int n = 0;
                for (Rec s : all(c.list("slots"), "date", slot.s("date"))) if (times.contains(num(s.s("time")))) n++;
                if (n == times.size()) {
                    date = slot.s("date");
                    break;
                }
            }
            if (date == null) return code("204");
            final String day = date;
            c.list("slots").removeIf(s -> s.s("date").equals(day) && times.contains(num(s.s("time"))));
            reservations.add(new Rec().with("id", next(reservations)).with("user_id", u.s("id"))
                    .with("consultant_id", c.s("consultant_id")).with("goodsname", type.s("type")).with("goodsdescription", "class")
                    .with("fee", type.s("fee")).with("duration", duration(times)).with("reserved_date", date)
                    .with("required_day", date).with("created_at", now()));
            return code("200");
        });
        on("api_post_get_my_reserve", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            List<Rec> out = new ArrayList<>();
            for (Rec r : all(reservations, "user_id", u.s("id"))) {
                Rec cu = find(users, "id", find(consultants, "consultant_id", r.s("consultant_id")).s("user_id"));
                out.add(pick(r, "id", "goodsname", "reserved_date", "created_at", "fee", "duration", "goodsdescription", "required_day")
                        .with("user_id", cu.s("id")).with("name", cu.s("name")).with("university", cu.s("university"))
                        .with("major", cu.s("major")));
            }
            return list(out);
        });
        on("api_post_person_message", p -> {
            if (auth(p) == null) return code("205");
            if (find(users, "id", p.get("receiver")) == null) return code("204");
            messages.add(new Rec().with("id", next(messages)).with("sender", p.get("sender")).with("receiver", p.get("receiver"))
                    .with("title", p.get("title")).with("content", p.get("content")).with("created_at", now()).with("isRead", "0"));
            return code("200");
        });
        on("api_post_get_message", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            List<Rec> out = new ArrayList<>();
            for (Rec m : all(messages, "receiver", u.s("id"))) {
                Rec from = find(users, "id", m.s("sender"));
                out.add(0, pick(m, "id", "title", "content", "created_at", "sender", "isRead").with("name", from == null ? "" : from.s("name")));
            }
            return page(out, p.get("page"));
        });
        on("api_post_update_message_status", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            Rec m = find(messages, "id", p.get("msgid"), "receiver", u.s("id"));
            if (m == null) return code("201");
            m.put("isRead", "1");
            return code("204");
        });
        on("api_post_update_personal_info", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            for (String k : new String[]{"name", "qq", "phone", "university", "major", "degree", "gender"}) u.put(k, p.get(k));
            return code("200");
        });
        on("api_post_change_password", p -> {
            Rec u = auth(p);
            if (u == null) return code("205");
            if (!p.get("password").equals(u.s("password"))) return code("204");
            u.put("password", p.get("new_password"));
            return code("200");
        });
        on("api_post_feedback", p -> {
            if (find(users, "id", p.get("user_id")) == null) return code("204");
            feedback.add(new Rec().with("id", next(feedback)).with("user_id", p.get("user_id")).with("title", p.get("title"))
                    .with("content", p.get("content")).with("phone", p.get("phone")).with("email", p.get("email"))
                    .with("created_at", now()));
            return code("200");
        });
        on("api_post_get_newspaper", p -> code("200").with("data", articles));
        on("api_post_search_program_tag", p -> {
            List<Rec> out = new ArrayList<>();
            for (Rec prog : programs) if (like("%" + p.get("search"), prog.s("tags"))) out.add(prog);
            return list(out);
        });
        on("api_post_search_consultant_tag", p -> {
            List<Rec> out = new ArrayList<>();
            for (Rec c : consultants)
                if (flags(p.get("tags_country"), c.s("tags_country")) && flags(p.get("tags_major"), c.s("tags_major"))
                        && flags(p.get("tags_type"), c.s("tags_type"))) out.add(consultant(c));
            return list(out);
        });
    }

    static void on(String name, Api api) {
        server.createContext("/" + name, ex -> {
            int status = 200;
            byte[] out;
            try {
                Form p = form(ex);
                Rec reply;
                synchronized (LOCK) {
                    reply = api.call(p);
                    out = GSON.toJson(reply).getBytes(UTF_8);
                }
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                status = 500;
                out = GSON.toJson(code("500").with("error", String.valueOf(e))).getBytes(UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
    }

    static Form form(HttpExchange ex) throws IOException {
        Form p = new Form();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return p;
    }

    static void seed() {
        Map<String, List<Rec>> all = new LinkedHashMap<>();
        for (String kind : "users programs consultants collects comments signups reservations messages feedback resets articles".split(" "))
            all.put(kind, new ArrayList<>());
        users = all.get("users"); programs = all.get("programs"); consultants = all.get("consultants");
        collects = all.get("collects"); comments = all.get("comments"); signups = all.get("signups");
        reservations = all.get("reservations"); messages = all.get("messages"); feedback = all.get("feedback");
        resets = all.get("resets"); articles = all.get("articles");
        System.getProperties().put(STATE_KEY, all);
        JsonObject j;
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
            j = GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : j.getAsJsonArray("users")) users.add(user((Rec) value(e)));
        for (JsonElement e : j.getAsJsonArray("programs")) programs.add(((Rec) value(e)).with("id", next(programs)));
        for (JsonElement e : j.getAsJsonArray("consultants")) {
            Rec s = (Rec) value(e), u = user(s);
            users.add(u);
            List<Rec> slots = new ArrayList<>();
            for (Rec d : s.list("slots"))
                for (Object t : (List<?>) d.get("times"))
                    slots.add(new Rec().with("date", LocalDate.now().plusDays(num(d.s("day"))).toString()).with("time", t));
            consultants.add(pick(s, "tags_country", "tags_major", "tags_type", "rating", "get_offer", "academy",
                    "work_experience", "class_type").with("consultant_id", next(consultants)).with("user_id", u.s("id"))
                    .with("slots", slots));
        }
        for (JsonElement e : j.getAsJsonArray("articles")) articles.add((Rec) value(e));
    }

    static Object value(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(value(x));
            return l;
        }
        Rec r = new Rec();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) r.put(x.getKey(), value(x.getValue()));
        return r;
    }

    /** A new user record (not yet added) with the profile fields of src, "" where src has none. */
    static Rec user(Rec src) {
        Rec u = new Rec().with("id", next(users));
        for (int i = 1; i < PROFILE.length; i++) u.put(PROFILE[i], src.s(PROFILE[i]) == null ? "" : src.s(PROFILE[i]));
        if (u.s("photoaddr").isEmpty()) u.put("photoaddr", "user/photo/default.jpg");
        return u.with("password", src.s("password")).with("access_token", null).with("device", "");
    }

    /** The consultant record as the app reads it: id is the consultant's user id. */
    static Rec consultant(Rec c) {
        Rec u = find(users, "id", c.s("user_id"));
        return pick(u, "id", "name", "university", "major", "degree", "photoaddr").with("consultant_id", c.s("consultant_id"))
                .with("tags_country", c.s("tags_country")).with("tags_major", c.s("tags_major")).with("tags_type", c.s("tags_type"))
                .with("rating", c.s("rating")).with("get_offer", c.s("get_offer")).with("academy", c.s("academy"))
                .with("work_experience", c.s("work_experience"));
    }

    static Rec item(String type, String id) {
        if (type.equals("international_program")) return find(programs, "id", id);
        if (type.equals("consultant")) return find(consultants, "consultant_id", id);
        return null;
    }

    static Rec auth(Form p) {
        Rec u = find(users, "id", p.get("id"));
        return u != null && p.get("token").equals(u.s("access_token")) ? u : null;
    }

    static List<Rec> freeSlots(Rec c) {
        String today = LocalDate.now().toString();
        List<Rec> free = new ArrayList<>();
        for (Rec s : c.list("slots")) if (s.s("date").compareTo(today) >= 0) free.add(s);
        free.sort(Comparator.comparing((Rec s) -> s.s("date")).thenComparingInt(s -> num(s.s("time"))));
        return free;
    }

    /** Half-hour slots as "HH:MM-HH:MM", one range per run of neighbouring slots, joined by ",". */
    static String duration(TreeSet<Integer> times) {
        StringBuilder out = new StringBuilder();
        Integer start = null, prev = null;
        for (Integer t : times) {
            if (prev != null && t != prev + 1) {
                out.append(out.length() > 0 ? "," : "").append(clock(start)).append('-').append(clock(prev + 1));
                start = null;
            }
            if (start == null) start = t;
            prev = t;
        }
        return out.append(out.length() > 0 ? "," : "").append(clock(start)).append('-').append(clock(prev + 1)).toString();
    }

    static String clock(int slot) {
        return String.format(Locale.US, "%02d:%02d", slot / 2, slot % 2 * 30);
    }

    /** SQL LIKE: '%' any run of characters, '_' one character. */
    static boolean like(String pattern, String text) {
        StringBuilder re = new StringBuilder();
        pattern.codePoints().forEach(cp -> re.append(cp == '%' ? ".*" : cp == '_' ? "." : Pattern.quote(new String(Character.toChars(cp)))));
        return Pattern.compile(re.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(text == null ? "" : text).matches();
    }

    /** True when want sets no flag, or has shares one of the flags that want sets. */
    static boolean flags(String want, String has) {
        if (want.indexOf('1') < 0) return true;
        for (int i = 0; i < want.length() && i < has.length(); i++)
            if (want.charAt(i) == '1' && has.charAt(i) == '1') return true;
        return false;
    }

    static Rec page(List<Rec> all, String page) {
        int from = (int) Math.min((long) Math.max(num(page), 0) * PAGE, all.size());
        List<Rec> out = new ArrayList<>(all.subList(from, Math.min(from + PAGE, all.size())));
        return list(out);
    }

    static Rec list(List<Rec> data) {
        return code(data.isEmpty() ? "204" : "200").with("data", data);
    }

    static Rec code(String code) {
        return new Rec().with("code", code);
    }

    static Rec pick(Rec r, String... keys) {
        Rec out = new Rec();
        for (String k : keys) out.put(k, r.get(k));
        return out;
    }

    static void bump(Rec item, String key, int by) {
        if (item.containsKey(key)) item.put(key, String.valueOf(num(item.s(key)) + by));
    }

    static String next(List<Rec> list) {
        return String.valueOf(list.size() + 1);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
