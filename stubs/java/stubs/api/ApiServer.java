// Stand-in for the school's API server, for tests and local runs. It answers the form-posted `action`s
// the app sends (any path) with JSON computed from its own data (stubs/seed.json, loaded afresh per
// instance and kept in memory) and the request. OTP "SMS"es go to its log. Licence answers always
// refuse, and no purchase exists unless recordPurchase sets one (it stands in for a store).
package stubs.api;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class ApiServer {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final JsonObject db;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> otps = new HashMap<>(); // request_id -> {mobile, otp}
    private final JsonArray purchases = new JsonArray();
    private final SecureRandom random = new SecureRandom();
    private Map<String, String> p; // params of the request being answered

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For local runs: port from args[0], default 8080. */
    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port();
        System.out.println("API server stand-in on http://127.0.0.1:" + port + "/");
    }

    private ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/stubs/seed.json");
        try (Reader r = new InputStreamReader(in != null ? in : new FileInputStream("stubs/data/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonObject m : list("meetings")) m.addProperty("vclass_actual_start_datetime", ago(m.get("minutes_ago").getAsLong()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            Scanner sc = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> params = new HashMap<>();
            for (String pair : (sc.hasNext() ? sc.next() : "").split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JsonObject out;
            synchronized (this) {
                p = params;
                try {
                    out = answer(q("action"));
                } catch (RuntimeException e) {
                    out = fail("Server error: " + e);
                }
            }
            byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every line the server logged, e.g. "SMS to 9000000002: OTP 4821". */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The last OTP "sent" to this mobile, read from the log; null if none. */
    public String lastOtp(String mobile) {
        String prefix = "SMS to " + mobile + ": OTP ", otp = null;
        for (String line : log()) if (line.startsWith(prefix)) otp = line.substring(prefix.length());
        return otp;
    }

    /** The user as a login answer carries it (for tests that sign in without the OTP screens); null if none. */
    public synchronized String userJson(int userId) {
        JsonObject u = find("users", "id", String.valueOf(userId));
        return u == null ? null : publicUser(u).toString();
    }

    /** The only way a purchase appears: this user bought the e-courses with these titles (priced from the seed's store). */
    public synchronized void recordPurchase(int userId, String... titles) {
        for (String t : titles) {
            String price = s(find("courses", "title", t), "price");
            purchases.add(obj("id", purchases.size() + 1, "student_id", userId, "title", t, "price", price == null ? "" : price, "purchase_date", LocalDate.now().toString()));
        }
    }

    private JsonObject answer(String action) {
        switch (action) {
            case "splashscreen_ecourse_permission":
                return ok("e-course permission checked", "ecourse_permission", false); // licence answer: refused
            case "countries_list":
                return ok("Countries", "list", db.get("countries"));
            case "validate_mobile": {
                String m = q("mobile"), rid = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                if (find("countries", "id", q("country_id")) == null) return fail("Please select your country code");
                if (!m.matches("\\d{6,15}")) return fail("Please enter a valid mobile number");
                otps.put(rid, new String[]{m, null});
                return ok(sendOtp(rid), "request_id", rid);
            }
            case "otp_resend":
                return otps.containsKey(q("request_id")) ? ok(sendOtp(q("request_id"))) : fail("Invalid request, please enter your mobile number again");
            case "otp_verify": {
                String[] r = otps.get(q("request_id"));
                if (r == null || !r[0].equals(q("mobile"))) return fail("Invalid request, please enter your mobile number again");
                if (!r[1].equals(q("user_response_otp"))) return fail("Invalid OTP, please try again");
                otps.remove(q("request_id"));
                List<JsonObject> accounts = new ArrayList<>();
                for (JsonObject u : list("users")) if (r[0].equals(s(u, "mobile"))) accounts.add(u);
                if (accounts.size() == 1) return login(accounts.get(0), "OTP verified");
                if (accounts.isEmpty()) return ok("OTP verified", "isSignUp", true);
                JsonArray siblings = new JsonArray();
                for (JsonObject u : accounts) siblings.add(pick(u, "id", "first_name", "name"));
                // licence answer: refused
                return ok("OTP verified", "isSignUp", false, "is_sibling", 1, "erp_license_status", false, "sibling_users", siblings);
            }
            case "register_student": {
                String name = q("first_name"), m = q("mobile");
                boolean sibling = q("sibling_flag").equals("1");
                if (name.isEmpty()) return fail("Please enter name!");
                if (!sibling && q("password").isEmpty()) return fail("Please enter password!");
                if (!m.matches("\\d{6,15}")) return fail("Please enter a valid mobile number");
                if (!sibling && find("users", "mobile", m) != null) return fail("This mobile number is already registered, please log in");
                int id = nextId("users");
                JsonObject u = obj("id", id, "name", name, "first_name", name.split(" ")[0], "username", name.toLowerCase().replaceAll("[^a-z0-9]", "") + id,
                        "role", "Student", "mobile", m, "country_id", q("country_id"), "email", "", "password", q("password"),
                        "device_id", q("device_id"), "class_ids", new JsonArray());
                db.getAsJsonArray("users").add(u);
                return login(u, "Registration successful");
            }
            case "getlogin_sibling_detail": {
                JsonObject u = user(q("student_id"), "Student");
                return u == null ? fail("Student not found") : login(u, "Login successful");
            }
            case "my_ecourses_list": {
                JsonArray data = new JsonArray();
                for (JsonElement e : purchases) if (eq(e.getAsJsonObject(), "student_id", q("student_id"))) data.add(e);
                return reply(data.size() > 0, data.size() > 0 ? "My purchases" : "No purchases yet", "data", data);
            }
            case "studentclasslist":
            case "tutorclasslist": { // a student's classes, or the ones a tutor teaches
                boolean student = action.equals("studentclasslist");
                JsonObject u = student ? user(q("student_id"), "Student") : user(q("tutor_id"), "Tutor");
                if (u == null) return fail(student ? "Student not found" : "Tutor not found");
                JsonArray data = new JsonArray();
                for (JsonObject c : list("classes")) {
                    if (student ? !has(u.getAsJsonArray("class_ids"), s(c, "id")) : !eq(c, "tutor_id", s(u, "id"))) continue;
                    data.add(with(c.deepCopy(), "class_name", s(c, "title"), "tutor_name", s(find("users", "id", s(c, "tutor_id")), "name"),
                            "class_category_name", s(find("categories", "id", s(c, "category_id")), "name")));
                }
                return data.size() > 0 ? ok("Classes", "tutorclass", data) : fail(student ? "No class assigned to you yet" : "You have no class yet");
            }
            case "getSubjectListStudyMaterial":
                return ok("Subjects", "subectsList", db.get("subjects"));
            case "class_category_list":
                return ok("Class categories", "clsCatLists", db.get("categories"));
            case "st_study_material_listNew": {
                JsonObject u = user(q("student_id"), "Student");
                if (u == null) return fail("Student not found");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject m : materials()) if (meets(u, m) && "1".equals(s(m, "status"))) found.add(m);
                return page(found);
            }
            case "get_study_material_list": {
                if (user(q("tutor_id"), "Tutor") == null) return fail("Tutor not found");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject m : materials()) if (eq(m, "tutor_id", q("tutor_id"))) found.add(m);
                return page(found);
            }
            case "studymaterial_change_status": {
                JsonObject m = material(q("study_material_id"));
                String a = q("active_status");
                if (m == null) return fail("Study material not found");
                if (q("is_delete").equals("1")) {
                    m.addProperty("deleted", true);
                    return ok("Study material deleted");
                }
                if (!a.matches("[01]")) return fail("Nothing to change");
                if (!s(m, "status").matches("[01]")) return fail("This study material can't be published now");
                m.addProperty("status", a);
                return ok(a.equals("1") ? "Study material published" : "Study material unpublished");
            }
            case "add_study_material": {
                String tid = q("user_id"), id = q("id");
                JsonObject m = material(id);
                if (user(tid, "Tutor") == null) return fail("Tutor not found");
                if (!id.isEmpty() && (m == null || !eq(m, "tutor_id", tid))) return fail("Study material not found");
                if (p.containsKey("title") ? q("title").isEmpty() : m == null) return fail("Please enter title");
                if (m == null) {
                    m = obj("id", String.valueOf(nextId("study_materials")), "tutor_id", Integer.parseInt(tid), "class_ids", new JsonArray(),
                            "status", "0", "is_download", false, "created", ago(0), "publish_end_date", LocalDate.now().plusYears(1).toString());
                    db.getAsJsonArray("study_materials").add(m);
                }
                for (Map.Entry<String, String> e : p.entrySet()) edit(m, e.getKey(), e.getValue().trim());
                return ok(id.isEmpty() ? "Study material added" : "Study material updated", "data", materialOut(m));
            }
            case "assign_study_material": {
                JsonObject m = material(q("id"));
                Set<String> ids = ids(q("class_ids"));
                if (m == null || !eq(m, "tutor_id", q("user_id"))) return fail("Study material not found");
                if (ids.isEmpty()) return fail("Please select at least one class");
                for (String c : ids) if (!eq(find("classes", "id", c), "tutor_id", q("user_id"))) return fail("Class not found: " + c);
                for (String c : ids) if (!has(m.getAsJsonArray("class_ids"), c)) m.getAsJsonArray("class_ids").add(Integer.parseInt(c));
                return ok("Study material assigned to " + ids.size() + " class(es)", "data", materialOut(m));
            }
            case "zoom_classes": {
                JsonObject c = find("classes", "id", q("class_id"));
                return eq(c, "tutor_id", q("tutor_id")) ? virtualClasses(c) : fail("Class not found");
            }
            case "st_zoom_classes": {
                JsonObject u = user(q("student_id"), "Student"), c = find("classes", "id", q("class_id"));
                return u != null && c != null && has(u.getAsJsonArray("class_ids"), s(c, "id")) ? virtualClasses(c) : fail("You are not in this class");
            }
            case "start_zoom_class":
                if (!eq(find("classes", "id", q("class_id")), "tutor_id", q("tutor_id"))) return fail("Class not found");
                // licence answer: no virtual-class licence, so no class can start
                return fail("No virtual class licence: no minutes remain. Please contact the admin.");
            case "end_zoom_class": {
                JsonObject m = meeting();
                if (m == null || !eq(m, "class_id", q("class_id"))) return fail("Meeting not found");
                if (!m.get("running").getAsBoolean()) return fail("This class has already ended");
                LocalDateTime start = LocalDateTime.parse(s(m, "vclass_actual_start_datetime"), DATE_TIME);
                m.addProperty("actual_duration", String.valueOf(Math.max(0, Duration.between(start, LocalDateTime.now()).toMinutes())));
                m.addProperty("running", false);
                return ok("Class ended");
            }
            case "check_vc_class": {
                JsonObject m = meeting(), u = find("users", "id", q("student_id"));
                if (m == null) return fail("Meeting not found");
                JsonObject c = find("classes", "id", s(m, "class_id"));
                if (u == null || !eq(c, "tutor_id", s(u, "id")) && !has(u.getAsJsonArray("class_ids"), s(c, "id"))) return fail("You are not in this class");
                return m.get("running").getAsBoolean() ? ok("Class is running") : fail("This class has ended");
            }
            case "tutorUnmapedStudent": {
                JsonArray data = new JsonArray();
                for (JsonObject r : list("requests")) {
                    if (!eq(r, "tutor_id", q("tutor_id"))) continue;
                    JsonObject u = find("users", "id", s(r, "student_id"));
                    JsonArray classes = new JsonArray();
                    List<String> titles = new ArrayList<>();
                    for (JsonElement c : r.getAsJsonArray("class_ids")) {
                        JsonObject cl = find("classes", "id", c.getAsString());
                        classes.add(pick(cl, "id", "title"));
                        titles.add(s(cl, "title"));
                    }
                    data.add(with(pick(u, "name", "first_name", "email", "mobile"), "id", r.get("id"), "student_id", u.get("id"),
                            "org_mobile", u.get("mobile"), "class_title", String.join(", ", titles), "classes", classes));
                }
                // this reply's status is an int
                return reply(data.size() > 0 ? 1 : 0, data.size() > 0 ? "Registration requests" : "Registration request not available.", "student", data);
            }
            case "updatemap": {
                String st = q("status");
                JsonObject r = null, u = user(q("student_id"), "Student");
                for (JsonObject x : list("requests")) if (eq(x, "student_id", q("student_id")) && eq(x, "tutor_id", q("tutor_id"))) r = x;
                if (!st.matches("[01]")) return fail("Invalid status");
                if (ids(q("class_id")).isEmpty()) return fail("Please select class first");
                if (r == null || u == null) return fail("No pending request from this student");
                JsonArray pending = r.getAsJsonArray("class_ids");
                int done = 0;
                for (String c : ids(q("class_id"))) {
                    for (int i = pending.size() - 1; i >= 0; i--) {
                        if (!pending.get(i).getAsString().equals(c)) continue;
                        pending.remove(i);
                        done++;
                        if (st.equals("1") && !has(u.getAsJsonArray("class_ids"), c)) u.getAsJsonArray("class_ids").add(Integer.parseInt(c));
                    }
                }
                if (done == 0) return fail("No pending request for the selected classes");
                if (pending.size() == 0) db.getAsJsonArray("requests").remove(r);
                return ok(st.equals("1") ? "Student mapped to the class" : "Request rejected");
            }
            default:
                return fail("Unknown action: " + action);
        }
    }

    private static String ago(long minutes) {
        return LocalDateTime.now().minusMinutes(minutes).format(DATE_TIME);
    }

    private String sendOtp(String requestId) {
        String[] r = otps.get(requestId);
        StringBuilder otp = new StringBuilder();
        for (int i = 4 + random.nextInt(3); i > 0; i--) otp.append(random.nextInt(10));
        r[1] = otp.toString();
        String line = "SMS to " + r[0] + ": OTP " + r[1];
        log.add(line);
        System.out.println(line);
        return "OTP sent to " + r[0];
    }

    private JsonObject login(JsonObject u, String message) {
        return ok(message, "isSignUp", false, "is_sibling", 0, "erp_license_status", false, "user", publicUser(u)); // licence answer: refused
    }

    private static JsonObject publicUser(JsonObject u) {
        return pick(u, "id", "name", "first_name", "username", "role", "role_user_type", "mobile", "country_id", "email");
    }

    // Study materials not deleted and matching the subject_ids, category_ids and search params; newest first.
    private List<JsonObject> materials() {
        Set<String> subjects = ids(q("subject_ids")), categories = ids(q("category_ids"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list("study_materials")) {
            if (m.has("deleted") || !subjects.isEmpty() && !subjects.contains(s(m, "subject_id"))
                    || !categories.isEmpty() && !categories.contains(s(m, "class_category_id"))) continue;
            JsonObject o = materialOut(m);
            String text = "";
            for (String k : new String[]{"title", "description", "tags_name", "topics_name", "subject_name"}) text += " " + s(o, k);
            if (text.toLowerCase().contains(q("search").toLowerCase())) out.add(0, m);
        }
        return out;
    }

    private JsonObject page(List<JsonObject> found) {
        int limit = Integer.parseInt(q("limit").isEmpty() ? "10" : q("limit"));
        int from = (Integer.parseInt(q("page").isEmpty() ? "1" : q("page")) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(found.size(), from + limit); i++) data.add(materialOut(found.get(i)));
        JsonObject s3 = db.getAsJsonObject("s3");
        return ok(data.size() > 0 ? "Study material list" : "No study material found", "data", data,
                "access_key", s3.get("access_key"), "secret_key", s3.get("secret_key"));
    }

    // A study material as the app reads it: names, counts and dates computed from the data.
    private JsonObject materialOut(JsonObject m) {
        JsonObject o = m.deepCopy(), tutor = find("users", "id", s(m, "tutor_id"));
        JsonObject subject = find("subjects", "id", s(m, "subject_id")), category = find("categories", "id", s(m, "class_category_id"));
        o.remove("class_ids");
        if (subject != null) o.addProperty("subject_name", s(subject, "name"));
        if (category != null) o.addProperty("class_category_name", s(category, "name"));
        List<String> titles = new ArrayList<>();
        for (JsonElement c : m.getAsJsonArray("class_ids")) titles.add(s(find("classes", "id", c.getAsString()), "title"));
        o.addProperty("class_name", String.join(", ", titles));
        int students = 0;
        for (JsonObject u : list("users")) if ("Student".equals(s(u, "role")) && meets(u, m)) students++;
        String today = LocalDate.now().toString(), start = s(m, "publish_start_date"), end = s(m, "publish_end_date");
        boolean valid = (start == null || start.compareTo(today) <= 0) && (end == null || end.compareTo(today) >= 0);
        if (s(m, "file_name") != null && s(m, "file_url") == null) {
            o.addProperty("file_url", bucketUrl() + s(m, "file_name"));
        }
        // licence answer: refused
        return with(o, "created_by", s(tutor, "name"), "tutor_name", s(tutor, "name"), "assign_students", String.valueOf(students),
                "is_valid_date", valid, "license_status", false);
    }

    // One add/edit param onto a study material: subject and category names become ids; computed keys
    // and classes (set by assign_study_material) can't be set here.
    private void edit(JsonObject m, String k, String v) {
        if (k.matches("action|user_id|id|tutor_id|deleted|created_by|tutor_name|class_name|assign_students|is_valid_date|license_status")) return;
        if (k.equals("is_download")) {
            m.addProperty(k, v.equals("1") || v.equalsIgnoreCase("true"));
            return;
        }
        if (k.equals("file_url")) { // a file in the bucket is downloaded by its key
            m.remove("file_name");
            if (v.startsWith(bucketUrl())) m.addProperty("file_name", v.substring(bucketUrl().length()));
        }
        if (k.matches("subject_name|class_category_name")) {
            String idKey = k.startsWith("subject") ? "subject_id" : "class_category_id";
            JsonObject o = find(k.startsWith("subject") ? "subjects" : "categories", "name", v);
            m.remove(idKey);
            if (o != null) m.add(idKey, o.get("id"));
        }
        m.addProperty(k, v);
    }

    private String bucketUrl() {
        return "https://" + s(db.getAsJsonObject("s3"), "bucket") + ".s3.amazonaws.com/";
    }

    private JsonObject virtualClasses(JsonObject c) {
        JsonArray today = new JsonArray(), running = new JsonArray(), completed = new JsonArray();
        for (JsonObject s : list("schedules")) if (eq(s, "class_id", s(c, "id"))) today.add(named(s));
        for (JsonObject m : list("meetings")) {
            if (eq(m, "class_id", s(c, "id"))) (m.get("running").getAsBoolean() ? running : completed).add(named(m));
        }
        // licence answers: no minutes, no licence id, no licensed students, no recording
        return ok("Virtual classes of " + s(c, "title"), "data", obj("today_schedules", today, "running_arr", running, "completed_arr", completed,
                "license_info", obj("remaining_minutes", "0"), "vc_license_id", "0", "vc_ilcensed_count", "0", "allow_vc_recording", "0"));
    }

    // A schedule or meeting with the names and the Zoom link of its faculty and subject.
    private JsonObject named(JsonObject v) {
        String faculty = s(find("users", "id", s(v, "faculty_id")), "name");
        return with(v.deepCopy(), "faculty_name", faculty, "tutor_name", faculty, "subject_name", s(find("subjects", "id", s(v, "subject_id")), "name"),
                "faculty_zoom_profile", s(db.getAsJsonObject("zoom_profiles"), s(v, "faculty_id")));
    }

    // Whether the user is in one of the classes of this study material.
    private static boolean meets(JsonObject u, JsonObject m) {
        for (JsonElement c : m.getAsJsonArray("class_ids")) if (has(u.getAsJsonArray("class_ids"), c.getAsString())) return true;
        return false;
    }

    private JsonObject meeting() {
        for (JsonObject m : list("meetings")) {
            if (eq(m, "vc_server_id", q("server_id")) && eq(m, "vclass_meeting_id", q("meeting_id"))) return m;
        }
        return null;
    }

    private JsonObject material(String id) {
        JsonObject m = find("study_materials", "id", id);
        return m == null || m.has("deleted") ? null : m;
    }

    private JsonObject user(String id, String role) {
        JsonObject u = find("users", "id", id);
        return role.equals(s(u, "role")) ? u : null;
    }

    private String q(String key) {
        return p.containsKey(key) ? p.get(key).trim() : "";
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(key)) if (value != null && value.equalsIgnoreCase(s(o, field))) return o;
        return null;
    }

    private int nextId(String key) {
        int max = 0;
        for (JsonObject o : list(key)) max = Math.max(max, o.get("id").getAsInt());
        return max + 1;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static boolean eq(JsonObject o, String k, String v) {
        return v.equals(s(o, k));
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static Set<String> ids(String csv) {
        Set<String> out = new LinkedHashSet<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    // Key/value pairs into a JSON object; values go through Gson (null -> JSON null).
    private static JsonObject obj(Object... kv) {
        return with(new JsonObject(), kv);
    }

    private static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject reply(Object status, String message, Object... kv) {
        return with(obj("status", status, "message", message), kv);
    }

    private static JsonObject ok(String message, Object... kv) {
        return reply(true, message, kv);
    }

    private static JsonObject fail(String message) {
        return reply(false, message);
    }
}
