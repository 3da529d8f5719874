// Part of the Bmob data SDK stand-in: turns objects into the server's JSON rows and back, by reflection over
// the declared fields up the class chain (not getters), skipping static, transient and final fields, as the SDK does.
package cn.bmob.v3;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.datatype.BmobRelation;

class Codec {
    /** A value that cannot be stored (an inner or anonymous class instance, such as a listener). */
    static final Object SKIP = new Object();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static String table(Class<?> c) {
        if (BmobUser.class.isAssignableFrom(c)) return "_User";
        if (BmobInstallation.class.isAssignableFrom(c)) return "_Installation";
        return c.getSimpleName();
    }

    static JSONObject pointer(String table, String objectId) {
        JSONObject p = new JSONObject();
        p.put("__type", "Pointer");
        p.put("className", table);
        p.put("objectId", objectId);
        return p;
    }

    /** A where-value of operators, such as {"$ne": 1}. */
    static boolean isOps(Object c) {
        return c instanceof JSONObject && !((JSONObject) c).isEmpty() && ((JSONObject) c).keySet().iterator().next().startsWith("$");
    }

    static List<Field> fields(Class<?> c) {
        List<Field> list = FIELDS.get(c);
        if (list != null) return list;
        list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> k = c; k != null && !k.getName().startsWith("java.") && !k.getName().startsWith("android."); k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m) || f.isSynthetic()
                        || !names.add(f.getName())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        FIELDS.put(c, list);
        return list;
    }

    /** The request body of a save/update: the non-null fields, then setValue columns, then increments. */
    static JSONObject body(BmobObject o) {
        JSONObject b = new JSONObject();
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            Object j = v == null ? SKIP : toJson(v);
            if (j == SKIP) continue;
            if (v instanceof BmobRelation) ((JSONObject) j).put("__op", "Relation");
            b.put(f.getName(), j);
        }
        if (o.mValues != null) {
            for (Map.Entry<String, Object> e : o.mValues.entrySet()) b.put(e.getKey(), toJson(e.getValue()));
        }
        if (o.mIncrements != null) {
            for (Map.Entry<String, Number> e : o.mIncrements.entrySet()) {
                JSONObject op = new JSONObject();
                op.put("__op", "Increment");
                op.put("amount", e.getValue());
                b.put(e.getKey(), op);
            }
        }
        return b;
    }

    static Object toJson(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof BmobObject && ((BmobObject) v).getObjectId() != null) {
            return pointer(table(v.getClass()), ((BmobObject) v).getObjectId());
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            JSONArray a = new JSONArray();
            int n = v instanceof Collection ? ((Collection<?>) v).size() : Array.getLength(v);
            Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : null;
            for (int i = 0; i < n; i++) {
                Object j = toJson(items != null ? items[i] : Array.get(v, i));
                if (j == SKIP) return SKIP;
                a.add(j);
            }
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object j = toJson(e.getValue());
                if (j == SKIP) return SKIP;
                o.put(String.valueOf(e.getKey()), j);
            }
            return o;
        }
        Class<?> c = v.getClass();
        if (c.getName().startsWith("java.")) return JSON.toJSON(v);
        if (c.isAnonymousClass() || c.isLocalClass() || (c.isMemberClass() && !Modifier.isStatic(c.getModifiers()))) {
            return SKIP;
        }
        JSONObject o = new JSONObject();
        for (Field f : fields(c)) {
            Object fv = get(f, v);
            Object j = fv == null ? SKIP : toJson(fv);
            if (j != SKIP) o.put(f.getName(), j);
        }
        if (v instanceof BmobFile) o.put("__type", "File");
        else if (v instanceof BmobDate) o.put("__type", "Date");
        else if (v instanceof BmobGeoPoint) o.put("__type", "GeoPoint");
        return o;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromJson(Object j, Type t) {
        if (j == null) return null;
        Class<?> c = raw(t);
        try {
            if (c == BmobRelation.class) return null;
            if (c == Object.class) return (T) j;
            if (Collection.class.isAssignableFrom(c)) {
                if (!(j instanceof JSONArray)) return null;
                Collection<Object> col = (Collection<Object>) newCollection(c);
                for (Object x : (JSONArray) j) col.add(fromJson(x, arg(t, 0)));
                return (T) col;
            }
            if (c.isArray()) {
                if (!(j instanceof JSONArray)) return null;
                Type ct = t instanceof GenericArrayType ? ((GenericArrayType) t).getGenericComponentType() : c.getComponentType();
                JSONArray a = (JSONArray) j;
                Object arr = Array.newInstance(raw(ct), a.size());
                for (int i = 0; i < a.size(); i++) {
                    Object x = fromJson(a.get(i), ct);
                    if (x != null) Array.set(arr, i, x);
                }
                return (T) arr;
            }
            if (Map.class.isAssignableFrom(c)) {
                if (!(j instanceof JSONObject)) return null;
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : ((JSONObject) j).entrySet()) m.put(e.getKey(), fromJson(e.getValue(), arg(t, 1)));
                return (T) m;
            }
            if (c.isPrimitive() || c.isEnum() || c.getName().startsWith("java.")) {
                return (T) TypeUtils.cast(j, c, ParserConfig.getGlobalInstance());
            }
            if (!(j instanceof JSONObject)) return null;
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            fill(o, (JSONObject) j);
            return (T) o;
        } catch (Exception e) {
            return null;
        }
    }

    static void fill(Object o, JSONObject j) {
        for (Field f : fields(o.getClass())) {
            if (!j.containsKey(f.getName())) continue;
            Object v = fromJson(j.get(f.getName()), f.getGenericType());
            if (v == null && (f.getType().isPrimitive() || f.getType() == BmobRelation.class)) continue;
            try {
                f.set(o, v);
            } catch (Exception ignored) {
            }
        }
    }

    /** The class a listener is typed with, e.g. QUser for a new FindListener&lt;QUser&gt;() {...}. */
    static Class<?> typeArg(Object listener, Class<?> base) {
        Map<TypeVariable<?>, Type> map = new HashMap<>();
        for (Class<?> c = listener.getClass(); c != null && c != base; c = c.getSuperclass()) {
            Type s = c.getGenericSuperclass();
            if (s instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) s).getActualTypeArguments();
                TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type a = map.containsKey(args[i]) ? map.get(args[i]) : args[i];
                    map.put(vars[i], a);
                }
            }
        }
        Type t = map.get(base.getTypeParameters()[0]);
        return t instanceof Class || t instanceof ParameterizedType ? raw(t) : null;
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        if (t instanceof GenericArrayType) return Array.newInstance(raw(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
        return Object.class;
    }

    private static Type arg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }

    private static Object newCollection(Class<?> c) throws Exception {
        if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        }
        return Set.class.isAssignableFrom(c) ? new LinkedHashSet<>() : new ArrayList<>();
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
