// Stand-in for the maker's cn.bmob.v4.KAnalysis: counts the class's rows matching the query and sends them to the
// BusHandler as messages (what, count): what = 0 all, 1 created today, 2 in the last 7 days, 3 in the last 30 days.
package cn.bmob.v4;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvitra.klob.sdk.bus.BusHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.bmob.v3.LocalServer;

public class KAnalysis {
    private final Context mContext;
    private final KQuery<?> mQuery;
    private final Class<?> mClass;
    private final BusHandler mHandler;

    public KAnalysis(Context context, KQuery<?> query, Class<?> c, BusHandler handler) {
        mContext = context;
        mQuery = query;
        mClass = c;
        mHandler = handler;
    }

    public void getAll() {
        int[] days = {-1, 0, 6, 29};
        for (int i = 0; i < days.length; i++) {
            JSONObject where = JSON.parseObject(mQuery.getWhere().toString());
            if (days[i] >= 0) {
                Calendar from = Calendar.getInstance();
                from.add(Calendar.DAY_OF_YEAR, -days[i]);
                JSONObject since = new JSONObject();
                since.put("$gte", new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(from.getTime()));
                where.put("createdAt", since);
            }
            mHandler.obtainMessage(i, LocalServer.count(mContext, mClass, where)).sendToTarget();
        }
    }
}
