/*
 * Builds a single-choice list whose first row is always the no-location choice, followed by the
 * location passed in if there is one. It then asks the locator once for the current city.
 * notifyList keeps the adapter rows in step with the model mLocations by rebuilding every row from
 * it. Tapping a row returns that LocationObject and closes the screen.
 */
package me.zalvanix.sj.sdkui.baidu;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.sdkui.baidu.provider.LocationObject;
import me.zalvanix.sj.sdkui.baidu.provider.LocationProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 选择动弹的位置：不显示位置、已选的位置或当前定位的城市，经 "location" 返回
 */
@EActivity(R.layout.activity_location_search)
public class LocationSearchActivity extends BaseActivity {
    @Extra
    LocationObject selectedLocation;
    @ViewById
    TextView tip;
    @ViewById
    ListView listView;

    List<LocationObject> mLocations = new ArrayList<>();
    ArrayAdapter<String> mAdapter;

    @Override
    @AfterViews
    public void init() {
        initTopBarForLeft("所在位置");
        mLocations.add(LocationObject.undefined());
        // An Undefined selection is not added a second time, since row 0 already stands for it.
        if (selectedLocation != null && selectedLocation.type != LocationObject.Type.Undefined) {
            mLocations.add(selectedLocation);
        }
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(mAdapter);
        notifyList();

        tip.setText("正在定位...");
        // Passes 0 as the span; the provider stops its client after the first callback.
        new LocationProvider(mContext).requestLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null result or one without a city leaves the tip showing failure, and the list
                // keeps the rows it already has.
                if (location == null || TextUtils.isEmpty(location.getCity())) {
                    tip.setText("定位失败");
                    return;
                }
                tip.setVisibility(View.GONE);
                String city = location.getCity();
                // Adds the located city unless row 1 already has that name. For example, a
                // previous selection Beijing and a located Beijing add nothing, while a located
                // Shanghai becomes row 2; with only row 0, the city becomes row 1.
                if (mLocations.size() == 1 || !city.equals(mLocations.get(1).name)) {
                    mLocations.add(new LocationObject(LocationObject.Type.Normal, city, city));
                    notifyList();
                }
            }
        }, 0);
    }

    void notifyList() {
        mAdapter.clear();
        for (LocationObject item : mLocations) {
            if (item.type == LocationObject.Type.Undefined) {
                mAdapter.add("不显示位置");
            } else if (item.city.equals(item.name)) {
                mAdapter.add(item.name);
            } else {
                // Otherwise the city comes first, then a space, then the place name.
                mAdapter.add(item.city + " " + item.name);
            }
        }
        // 已选的位置在第 1 行，没有时勾选“不显示位置”
        listView.setItemChecked(mLocations.size() > 1 && mLocations.get(1) == selectedLocation ? 1 : 0, true);
    }

    @ItemClick
    void listView(int position) {
        // position indexes mLocations directly, which holds because notifyList adds exactly one
        // row per entry, in the same order.
        setResult(RESULT_OK, new Intent().putExtra("location", mLocations.get(position)));
        finish();
    }
}
