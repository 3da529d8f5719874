/*
 * Lists every image in external media storage in a grid, newest first, and lets the user tick up
 * to a limit read from the EXTRA_MAX extra. The content URIs the user picks are kept in mPicked in
 * tap order. The grid's check boxes and the title counter both come from that list and are
 * refreshed after each change. The confirm button wraps each picked URI in an ImageInfo and
 * returns the list, but does nothing except show a toast when nothing is picked. onCreate must run
 * initViews before init, because init sets the adapter on the grid that initViews finds.
 */
package me.zalvanix.sj.sdkui.photo;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.photo.model.ImageInfo;
import com.talvitra.klob.sdk.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.adapter.BaseListAdapter;

/**
 * 从相册选择最多 EXTRA_MAX 张图片，返回 "data"（ArrayList&lt;ImageInfo&gt;，path 为图片的 Uri）
 */
public class PhotoPickActivity extends BaseActivity {
    private GridView mGridView;
    private PhotoAdapter mAdapter;
    private int mMax;
    private ArrayList<String> mPicked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        // Defaults to 1 when the extra is absent, which makes the screen a single-image picker.
        mMax = getIntent().getIntExtra("EXTRA_MAX", 1);
        initViews();
        init();
        bindEvent();
    }

    @Override
    public void initViews() {
        mGridView = (GridView) findViewById(R.id.gridView);
        // The empty view shows when the query finds no images or returns a null cursor.
        mGridView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    public void init() {
        initTopBarForBoth(getTitleText(), R.drawable.top_bar_true_btn, new TopBar.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                done();
            }
        });
        // 相册里的图片，新的在前
        List<String> uris = new ArrayList<>();
        // Only the _ID column is read. Each id is appended to the collection URI to form the
        // image's content URI, so id 42 becomes that URI followed by /42.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid shows its empty view.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());
            }
            cursor.close();
        }
        mAdapter = new PhotoAdapter(uris);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void bindEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uri = mAdapter.getItem(position);
                // A second tap on a picked image unpicks it, even when the limit is reached, so
                // the user can swap one choice for another.
                if (mPicked.contains(uri)) {
                    mPicked.remove(uri);
                } else if (mPicked.size() >= mMax) {
                    ShowToast(String.format("最多只能选择%d张图片", mMax));
                    return;
                } else {
                    mPicked.add(uri);
                }
                // The title is rebuilt from mPicked; two picked out of a limit of nine reads
                // 选择图片(2/9).
                getBar().setDefaultTitle(getTitleText());
                // Rebinding the visible cells sets each check box from mPicked again.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private String getTitleText() {
        return "选择图片(" + mPicked.size() + "/" + mMax + ")";
    }

    private void done() {
        // An empty selection keeps the screen open.
        if (mPicked.isEmpty()) {
            ShowToast("请选择图片");
            return;
        }
        ArrayList<ImageInfo> infos = new ArrayList<>();
        // The result follows tap order, not grid order.
        for (String uri : mPicked) {
            ImageInfo info = new ImageInfo();
            // path receives a content URI string, not a file path.
            info.path = uri;
            infos.add(info);
        }
        setResult(RESULT_OK, new Intent().putExtra("data", infos));
        finish();
    }

    class PhotoAdapter extends BaseListAdapter<String> {

        PhotoAdapter(List<String> uris) {
            super(PhotoPickActivity.this, uris);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused. The check state is set on every bind, so a reused
                // cell never keeps an old tick.
                convertView = mInflater.inflate(R.layout.item_photo_pick, parent, false);
            }
            String uri = getItem(position);
            ImageLoadTool.getInstance().loadImage((ImageView) convertView.findViewById(R.id.img), uri);
            ((CheckBox) convertView.findViewById(R.id.check)).setChecked(mPicked.contains(uri));
            return convertView;
        }
    }
}
