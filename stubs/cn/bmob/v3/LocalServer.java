// Part of the Bmob data SDK stand-in: the Bmob server, replaced in-process. Tables are JSON files (one per class,
// rows as fastjson JSONObjects) under the app's files dir; relations, users, SMS codes, files, installations and
// pushes are handled here. The seed file is loaded when the store is empty. Callbacks go to the main looper.
package cn.bmob.v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import cn.bmob.v3.exception.BmobException;

public class LocalServer {
    private static final String TAG = "BmobServer";
    private static final SecureRandom sRandom = new SecureRandom();
    private static LocalServer sInstance;

    private final Context mContext;
    private final File mDir;
    private final SharedPreferences mPrefs;
    private final Map<String, LinkedHashMap<String, JSONObject>> mTables = new HashMap<>();
    private JSONObject mRelations;

    private LocalServer(Context context) {
        mContext = context;
        mDir = new File(context.getFilesDir(), "bmob");
        mPrefs = context.getSharedPreferences("bmob", Context.MODE_PRIVATE);
        mDir.mkdirs();
        String[] names = mDir.list();
        if (names == null || names.length == 0) seed();
    }

    static synchronized LocalServer get(Context context) {
        if (sInstance == null || context != null && context.getApplicationContext() != sInstance.mContext) {
            sInstance = new LocalServer(context.getApplicationContext());
        }
        return sInstance;
    }

    // ---- used by the stand-ins in other packages ----

    public static Context context() {
        return sInstance == null ? null : sInstance.mContext;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static File fileDir(Context context) {
        File d = new File(get(context).mDir, "files");
        d.mkdirs();
        return d;
    }

    public static int count(Context context, Class<?> c, JSONObject where) {
        return get(context).find(Codec.table(c), where, null, 0, -1, null).size();
    }

    /** Delivers a push on this device when its where matches this device's installation row. */
    public static void push(Context context, JSONObject where, final String msg) {
        final LocalServer s = get(context);
        // Only this device's own installation row is tested against the where, so a push never
        // reaches another device, unlike Bmob push, which is sent to every installation the where
        // matches.
        if (!s.match(s.currentInstallation(), where == null ? new JSONObject() : where)) return;
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("cn.bmob.push.action.MESSAGE");
                intent.setPackage(s.mContext.getPackageName());
                intent.putExtra("msg", msg);
                s.mContext.sendBroadcast(intent);
            }
        });
    }

    // ---- tables ----

    private LinkedHashMap<String, JSONObject> table(String name) {
        LinkedHashMap<String, JSONObject> t = mTables.get(name);
        if (t == null) {
            t = new LinkedHashMap<>();
            File f = new File(mDir, name + ".json");
            if (f.isFile()) {
                for (Object o : JSON.parseArray(read(f))) t.put(((JSONObject) o).getString("objectId"), (JSONObject) o);
            }
            mTables.put(name, t);
        }
        return t;
    }

    private void write(String name) {
        String text = name.equals("_Relation") ? mRelations.toJSONString() : JSON.toJSONString(table(name).values());
        try (OutputStream out = new FileOutputStream(new File(mDir, name + ".json"))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "write " + name, e);
        }
    }

    private static String read(File f) {
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        } catch (Exception e) {
            return "[]";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private void seed() {
        try (InputStream in = LocalServer.class.getResourceAsStream("/cn/bmob/v3/seed.json")) {
            JSONObject seed = JSON.parseObject(readAll(in));
            for (String name : seed.keySet()) {
                for (Object o : seed.getJSONArray(name)) {
                    JSONObject row = (JSONObject) o;
                    if (row.containsKey("password")) row.put("password", hash(row.getString("password")));
                    if (!row.containsKey("createdAt")) row.put("createdAt", now());
                    if (!row.containsKey("updatedAt")) row.put("updatedAt", row.getString("createdAt"));
                    table(name).put(row.getString("objectId"), row);
                }
                write(name);
            }
        } catch (Exception e) {
            Log.e(TAG, "seed", e);
        }
    }

    private JSONObject relations() {
        if (mRelations == null) {
            File f = new File(mDir, "_Relation.json");
            mRelations = f.isFile() ? JSON.parseObject(read(f)) : new JSONObject();
        }
        return mRelations;
    }

    private JSONArray relation(String table, String id, String key) {
        String k = table + "/" + id + "/" + key;
        JSONArray ids = relations().getJSONArray(k);
        if (ids == null) relations().put(k, ids = new JSONArray());
        return ids;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    synchronized JSONObject insert(String table, JSONObject body) {
        JSONObject row = new JSONObject();
        String id;
        do {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        } while (table(table).containsKey(id));
        row.put("objectId", id);
        row.put("createdAt", now());
        row.put("updatedAt", row.getString("createdAt"));
        apply(table, row, body);
        table(table).put(id, row);
        write(table);
        return strip(row);
    }

    synchronized JSONObject update(String table, String id, JSONObject body) throws BmobException {
        JSONObject row = id == null ? null : table(table).get(id);
        if (row == null) throw new BmobException(101, "object not found for " + id + ".");
        if (table.equals("_User")) {
            if (!id.equals(currentUserId())) throw new BmobException(206, "User cannot be altered without sessionToken Error.");
            checkUser(id, body, 209);
        }
        apply(table, row, body);
        row.put("updatedAt", now());
        write(table);
        if (id.equals(currentUserId()) && table.equals("_User")) setCurrentUser(row);
        return strip(row);
    }

    synchronized void delete(String table, String id) {
        if (id != null && table(table).remove(id) != null) write(table);
    }

    /** Writes the body's columns into the row; applies Increment and Relation operations. */
    private void apply(String table, JSONObject row, JSONObject body) {
        boolean relations = false;
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
            JSONObject op = v instanceof JSONObject ? (JSONObject) v : null;
            if (op != null && "Increment".equals(op.getString("__op"))) {
                Object old = row.get(key);
                BigDecimal sum = new BigDecimal(String.valueOf(old instanceof Number ? old : 0))
                        .add(new BigDecimal(String.valueOf(op.get("amount"))));
                row.put(key, sum.scale() > 0 ? (Object) sum.doubleValue()
                        : sum.toBigInteger().bitLength() < 32 ? (Object) sum.intValue() : (Object) sum.longValue());
            } else if (op != null && "Relation".equals(op.getString("__op"))) {
                JSONArray ids = relation(table, row.getString("objectId"), key);
                for (Object p : op.getJSONArray("add")) {
                    String pid = ((JSONObject) p).getString("objectId");
                    if (pid != null && !ids.contains(pid)) ids.add(pid);
                }
                for (Object p : op.getJSONArray("remove")) ids.remove(((JSONObject) p).getString("objectId"));
                relations = true;
            } else if (key.equals("password") && table.equals("_User")) {
                row.put(key, hash(String.valueOf(v)));
            } else {
                row.put(key, v);
            }
        }
        if (relations) write("_Relation");
    }

    private static JSONObject strip(JSONObject row) {
        JSONObject r = (JSONObject) row.clone();
        r.remove("password");
        return r;
    }

    // ---- queries ----

    synchronized List<JSONObject> find(String table, JSONObject where, String order, int skip, int limit, String include) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table).values()) {
            if (match(row, where)) out.add(row);
        }
        if (order != null) {
            final String[] keys = order.split(",");
            out.sort((a, b) -> {
                for (String k : keys) {
                    k = k.trim();
                    boolean desc = k.startsWith("-");
                    if (desc) k = k.substring(1);
                    int c = compare(a.get(k), b.get(k));
                    if (c != 0) return desc ? -c : c;
                }
                return 0;
            });
        }
        int from = Math.min(skip, out.size());
        int to = limit < 0 ? out.size() : Math.min(out.size(), from + limit);
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject row : out.subList(from, to)) {
            JSONObject r = strip(row);
            if (include != null) {
                for (String k : include.split(",")) {
                    Object p = r.get(k.trim());
                    if (p instanceof JSONObject && "Pointer".equals(((JSONObject) p).getString("__type"))) {
                        JSONObject target = table(((JSONObject) p).getString("className")).get(((JSONObject) p).getString("objectId"));
                        if (target != null) r.put(k.trim(), strip(target));
                    }
                }
            }
            page.add(r);
        }
        return page;
    }

    synchronized boolean match(JSONObject row, JSONObject where) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String key = e.getKey();
            Object c = e.getValue();
            if (key.equals("$relatedTo")) {
                JSONObject r = (JSONObject) c;
                JSONObject owner = r.getJSONObject("object");
                if (!relation(owner.getString("className"), owner.getString("objectId"), r.getString("key"))
                        .contains(row.getString("objectId"))) return false;
                continue;
            }
            Object v = row.get(key);
            if (Codec.isOps(c)) {
                for (Map.Entry<String, Object> op : ((JSONObject) c).entrySet()) {
                    Object a = op.getValue();
                    switch (op.getKey()) {
                        case "$ne":
                            if (equal(v, a)) return false;
                            break;
                        case "$regex":
                            if (v == null || !Pattern.compile(String.valueOf(a)).matcher(String.valueOf(v)).find()) return false;
                            break;
                        case "$gte":
                            if (v == null || compare(v, a) < 0) return false;
                            break;
                        // Any operator other than $ne, $regex and $gte makes the row fail to
                        // match, whereas the Bmob query API also accepts operators such as $lt,
                        // $gt and $in.
                        default:
                            return false;
                    }
                }
            } else if (!equal(v, c)) {
                return false;
            }
        }
        return true;
    }

    /** Pointers compare by objectId, dates by their text, numbers by value. */
    private static Object norm(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if ("Pointer".equals(o.getString("__type"))) return o.getString("objectId");
            if ("Date".equals(o.getString("__type"))) return o.getString("iso");
        }
        return v;
    }

    private static boolean equal(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    private static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    // ---- users ----

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Unique username, email and phone; phone and email must be well formed (301); an empty one counts as none. */
    private void checkUser(String selfId, JSONObject body, int phoneTaken) throws BmobException {
        String phone = isEmpty(body.getString("mobilePhoneNumber")) ? null : body.getString("mobilePhoneNumber");
        String email = isEmpty(body.getString("email")) ? null : body.getString("email");
        if (phone != null && !phone.matches("1\\d{10}")) throw new BmobException(301, "mobilePhoneNumber Must be valid mobile number.");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new BmobException(301, "email Must be valid email address.");
        for (JSONObject row : table("_User").values()) {
            if (row.getString("objectId").equals(selfId)) continue;
            if (Objects.equals(row.getString("username"), body.getString("username"))) {
                throw new BmobException(202, "username '" + body.getString("username") + "' already taken.");
            }
            if (email != null && email.equals(row.getString("email"))) throw new BmobException(203, "email '" + email + "' already taken.");
            if (phone != null && phone.equals(row.getString("mobilePhoneNumber"))) {
                throw new BmobException(phoneTaken, "mobilePhoneNumber '" + phone + "' already taken.");
            }
        }
    }

    /** Sign-up reports a taken phone as 203 (RegisterActivity tests 203); an update reports it as 209. */
    synchronized JSONObject signUp(JSONObject body) throws BmobException {
        if (isEmpty(body.getString("username")) || isEmpty(body.getString("password"))) {
            throw new BmobException(304, "username or password is null.");
        }
        checkUser(null, body, 203);
        JSONObject row = insert("_User", body);
        setCurrentUser(row);
        return row;
    }

    synchronized JSONObject login(String account, String password) throws BmobException {
        String h = password == null ? null : hash(password);
        for (JSONObject row : table("_User").values()) {
            if ((account.equals(row.getString("username")) || account.equals(row.getString("mobilePhoneNumber"))
                    || account.equals(row.getString("email"))) && Objects.equals(h, row.getString("password"))) {
                setCurrentUser(row);
                return strip(row);
            }
        }
        throw new BmobException(101, "username or password incorrect.");
    }

    synchronized JSONObject loginBySms(String phone, String code) throws BmobException {
        verifySms(phone, code);
        JSONObject row = userBy("mobilePhoneNumber", phone);
        if (row == null) throw new BmobException(101, "no user with mobilePhoneNumber " + phone + ".");
        row.put("mobilePhoneNumberVerified", true);
        write("_User");
        setCurrentUser(row);
        return strip(row);
    }

    synchronized void resetPasswordBySms(String code, String password) throws BmobException {
        for (Map.Entry<String, ?> e : mContext.getSharedPreferences("bmob_sms", Context.MODE_PRIVATE).getAll().entrySet()) {
            if (!e.getKey().startsWith("_") && String.valueOf(e.getValue()).equals(code)) {
                verifySms(e.getKey(), code);
                JSONObject row = userBy("mobilePhoneNumber", e.getKey());
                if (row == null) break;
                row.put("password", hash(password));
                row.put("updatedAt", now());
                write("_User");
                return;
            }
        }
        throw new BmobException(207, "code error.");
    }

    /** A mail stand-in: succeeds only where a user has that address, and is logged. */
    synchronized void mail(String email, String what) throws BmobException {
        if (email == null || userBy("email", email) == null) throw new BmobException(205, "no user found with email '" + email + "'.");
        Log.i(TAG, "mail to " + email + ": " + what);
    }

    private JSONObject userBy(String key, String value) {
        for (JSONObject row : table("_User").values()) {
            if (value != null && value.equals(row.getString(key))) return row;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    void setCurrentUser(JSONObject row) {
        mPrefs.edit().putString("currentUser", row == null ? null : strip(row).toJSONString()).apply();
    }

    JSONObject currentUser() {
        String s = mPrefs.getString("currentUser", null);
        return s == null ? null : JSON.parseObject(s);
    }

    private String currentUserId() {
        JSONObject u = currentUser();
        return u == null ? null : u.getString("objectId");
    }

    // ---- SMS codes ----

    synchronized int requestSms(String phone) throws BmobException {
        if (phone == null || !phone.matches("1\\d{10}")) throw new BmobException(301, "mobilePhoneNumber Must be valid mobile number.");
        SharedPreferences sms = mContext.getSharedPreferences("bmob_sms", Context.MODE_PRIVATE);
        String code = String.format(Locale.US, "%06d", sRandom.nextInt(1000000));
        int id = sms.getInt("_id", 0) + 1;
        sms.edit().putString(phone, code).putInt("_id", id).apply();
        // The code is only written to the log and kept in the bmob_sms preferences; unlike the
        // Bmob SMS service, no text message is sent to the phone.
        Log.i("BmobSMS", "SMS " + id + " to " + phone + ": code " + code);
        return id;
    }

    synchronized void verifySms(String phone, String code) throws BmobException {
        SharedPreferences sms = mContext.getSharedPreferences("bmob_sms", Context.MODE_PRIVATE);
        if (phone == null || code == null || !code.equals(sms.getString(phone, null))) throw new BmobException(207, "code error.");
        sms.edit().remove(phone).apply();
    }

    // ---- installation ----

    synchronized String installationId() {
        String id = mPrefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            mPrefs.edit().putString("installationId", id).apply();
        }
        return id;
    }

    synchronized JSONObject currentInstallation() {
        String id = installationId();
        for (JSONObject row : table("_Installation").values()) {
            if (id.equals(row.getString("installationId"))) return strip(row);
        }
        JSONObject body = new JSONObject();
        body.put("installationId", id);
        body.put("deviceType", "android");
        return insert("_Installation", body);
    }
}
