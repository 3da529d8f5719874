/*
 * Shows counts for Feed and User objects in two columns of four rows each. initListFirst labels
 * every row from the analysis string array. Two KAnalysis instances, each built with an empty
 * KQuery, then start with getAll. Each reports back through a BusHandler that writes the value
 * into the matching row's second text view.
 */
package me.zalvanix.sj.activity.setting;

import android.view.View;
import android.widget.TextView;

import cn.bmob.v4.KAnalysis;
import cn.bmob.v4.KQuery;

import com.talvitra.klob.sdk.bus.BusHandler;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_analysis)
public class AnalysisActivity extends BaseActivity {
    private final int[] items = new int[]{R.id.pos0, R.id.pos1, R.id.pos2, R.id.pos3,};
    private final int[] item2s = new int[]{R.id.pos4, R.id.pos5, R.id.pos6, R.id.pos7,};
    @StringArrayRes String[] analysis;
    KAnalysis mFeedAnalysis;
    KAnalysis mUserAnalysis;

    @AfterViews @Override public void init() {
        initTopBarForLeft("统计");
        initListFirst();
        mFeedAnalysis = new KAnalysis(this, new KQuery(), Feed.class, new BusHandler() {

            @Override public void onReceive(int what, Object obj) {
                // what indexes items, so it must lie in 0 to 3; obj is shown through toString, so
                // it must not be null.
                TextView tv = (TextView) findViewById(items[what]).findViewById(R.id.second);
                tv.setText(obj.toString());
            }
        });
        mFeedAnalysis.getAll();
        mUserAnalysis = new KAnalysis(this, new KQuery(), User.class, new BusHandler() {

            @Override public void onReceive(int what, Object obj) {
                TextView tv = (TextView) findViewById(item2s[what]).findViewById(R.id.second);
                tv.setText(obj.toString());
            }
        });
        mUserAnalysis.getAll();
    }

    private void initListFirst() {
        for (int i = 0; i < items.length; i++) {
            View root = findViewById(items[i]);
            TextView first = (TextView) root.findViewById(R.id.first);
            // The same label analysis[i] goes on row i of both columns, so the string array needs
            // at least four entries.
            first.setText(analysis[i]);
            root = findViewById(item2s[i]);
            first = (TextView) root.findViewById(R.id.first);
            first.setText(analysis[i]);
        }
    }
}
