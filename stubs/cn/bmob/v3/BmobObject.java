// Stand-in for the Bmob data SDK's BmobObject: a row of the table named after the class, saved, updated and deleted
// through the in-process server (LocalServer). Fields are sent as the SDK does: declared fields, not getters.
package cn.bmob.v3;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;
    transient Map<String, Number> mIncrements;
    transient Map<String, Object> mValues;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Sets a column that has no field here (e.g. a custom installation column). */
    public void setValue(String key, Object value) {
        if (mValues == null) mValues = new HashMap<>();
        mValues.put(key, value);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        if (mIncrements == null) mIncrements = new HashMap<>();
        mIncrements.put(key, amount);
    }

    public void save(Context context) {
        save(context, null);
    }

    public void save(Context context, SaveListener listener) {
        // In this stub the row is inserted through LocalServer before save returns, and only the
        // listener call is posted. The SDK instead sends the save to Bmob's cloud and returns
        // before the save completes.
        JSONObject row = LocalServer.get(context).insert(Codec.table(getClass()), Codec.body(this));
        saved(row);
        done(listener, null);
    }

    public void update(Context context) {
        doUpdate(context, objectId, null);
    }

    public void update(Context context, UpdateListener listener) {
        doUpdate(context, objectId, listener);
    }

    public void update(Context context, String objectId, UpdateListener listener) {
        doUpdate(context, objectId, listener);
    }

    private void doUpdate(Context context, String id, final UpdateListener listener) {
        BmobException error = null;
        try {
            updatedAt = LocalServer.get(context).update(Codec.table(getClass()), id, Codec.body(this)).getString("updatedAt");
            mIncrements = null;
        } catch (BmobException e) {
            error = e;
        }
        if (listener == null) return;
        final BmobException e = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) listener.onSuccess();
                else listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        });
    }

    public void delete(Context context) {
        // In this stub the delete goes through LocalServer before the call returns. The SDK sends
        // the delete to Bmob's cloud.
        LocalServer.get(context).delete(Codec.table(getClass()), objectId);
    }

    void saved(JSONObject row) {
        objectId = row.getString("objectId");
        createdAt = row.getString("createdAt");
        updatedAt = row.getString("updatedAt");
        mIncrements = null;
    }

    static void done(final SaveListener listener, final BmobException e) {
        if (listener == null) return;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) listener.onSuccess();
                else listener.onFailure(e.getErrorCode(), e.getMessage());
                listener.onFinish();
            }
        });
    }
}
