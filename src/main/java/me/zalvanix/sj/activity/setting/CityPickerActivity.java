/*
 * Lists the city names from the cities string array in single-choice mode and pre-checks the one
 * passed in "location". A tap returns the chosen name in "location" with RESULT_OK and closes the
 * screen.
 */
package me.zalvanix.sj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;

/**
 * 选择城市：传入的 location 为当前城市，选中的城市以 location 返回
 */
public class CityPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String[] mCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        initViews();
    }

    @Override
    public void initViews() {
        initTopBarForLeft("选择城市");
        mCities = getResources().getStringArray(R.array.cities);
        ListView listView = (ListView) findViewById(R.id.city_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, mCities));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when the extra is missing or not in the list, and then nothing is
        // pre-checked.
        int current = Arrays.asList(mCities).indexOf(getIntent().getStringExtra("location"));
        if (current >= 0) {
            listView.setItemChecked(current, true);
            listView.setSelection(current);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The result is the city string itself, not its index, so the caller can display it
        // directly.
        intent.putExtra("location", mCities[position]);
        setResult(RESULT_OK, intent);
        finish();
        out();
    }
}
