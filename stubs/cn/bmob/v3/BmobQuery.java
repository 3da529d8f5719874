// Stand-in for the Bmob data SDK's BmobQuery: where-constraints in Bmob's REST form, run by the in-process
// server. The table comes from the listener's type argument (or the class given to count), as in the SDK.
package cn.bmob.v3;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {
    private final JSONObject mWhere = new JSONObject();
    private String mOrder;
    private String mInclude;
    private int mLimit = 10;
    private int mSkip;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        mWhere.put(key, Codec.toJson(value));
        return this;
    }

    public BmobQuery<T> addWhereNotEqualTo(String key, Object value) {
        return op(key, "$ne", Codec.toJson(value));
    }

    public BmobQuery<T> addWhereContains(String key, String value) {
        return op(key, "$regex", Pattern.quote(value));
    }

    public BmobQuery<T> addWhereStartsWith(String key, String value) {
        return op(key, "$regex", "^" + Pattern.quote(value));
    }

    public BmobQuery<T> addWhereRelatedTo(String key, BmobPointer pointer) {
        JSONObject r = new JSONObject();
        r.put("object", ((JSONObject) Codec.toJson(pointer)).get("object"));
        r.put("key", key);
        mWhere.put("$relatedTo", r);
        return this;
    }

    private BmobQuery<T> op(String key, String op, Object value) {
        Object old = mWhere.get(key);
        JSONObject ops = Codec.isOps(old) ? (JSONObject) old : new JSONObject();
        ops.put(op, value);
        mWhere.put(key, ops);
        return this;
    }

    public BmobQuery<T> include(String keys) {
        mInclude = keys;
        return this;
    }

    public BmobQuery<T> order(String keys) {
        mOrder = keys;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        mSkip = skip;
        return this;
    }

    public org.json.JSONObject getWhere() {
        try {
            return new org.json.JSONObject(mWhere.toJSONString());
        } catch (org.json.JSONException e) {
            return new org.json.JSONObject();
        }
    }

    /** The SDK's query cache; this in-process server keeps none, so there is nothing to clear. */
    public void clearCachedResult(Context context, Class<?> c) {
    }

    public void findObjects(Context context, final FindListener<T> listener) {
        final Class<?> c = Codec.typeArg(listener, FindListener.class);
        final List<T> list = new ArrayList<>();
        if (c != null) {
            // In this stub the rows are read through LocalServer before findObjects returns, and
            // only the callback is posted. The SDK runs the query against Bmob's cloud
            // asynchronously.
            for (JSONObject row : LocalServer.get(context).find(Codec.table(c), mWhere, mOrder, mSkip, mLimit, mInclude)) {
                list.add(Codec.<T>fromJson(row, c));
            }
        }
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (c == null) listener.onError(9015, "the listener's type argument names no table.");
                else listener.onSuccess(list);
            }
        });
    }

    public void getObject(Context context, final String objectId, final GetListener<T> listener) {
        final Class<?> c = Codec.typeArg(listener, GetListener.class);
        JSONObject where = (JSONObject) mWhere.clone();
        where.put("objectId", objectId);
        List<JSONObject> rows = c == null ? new ArrayList<JSONObject>()
                : LocalServer.get(context).find(Codec.table(c), where, null, 0, 1, mInclude);
        final T object = rows.isEmpty() ? null : Codec.<T>fromJson(rows.get(0), c);
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (c == null) listener.onFailure(9015, "the listener's type argument names no table.");
                else if (object == null) listener.onFailure(101, "object not found for " + objectId + ".");
                else listener.onSuccess(object);
            }
        });
    }

    public void count(Context context, Class<?> c, final CountListener listener) {
        final int n = LocalServer.count(context, c, mWhere);
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(n);
            }
        });
    }
}
