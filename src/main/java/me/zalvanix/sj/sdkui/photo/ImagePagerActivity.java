/*
 * Shows a list of image addresses in a ViewPager, starting at a given page, with a page counter as
 * the title. When editing is allowed, a top-bar delete button removes the current image from
 * mArrayUri and adds it to mDelUrls. The result is reset after every deletion, so it already lists
 * every deletion made so far whenever the screen closes. The screen closes by itself once the list
 * is empty.
 */
package me.zalvanix.sj.sdkui.photo;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.widget.TopBar;

import java.util.ArrayList;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 查看大图；needEdit 时可删除，删除的地址经 "mDelUrls" 返回
 */
@EActivity(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseActivity {
    @Extra
    ArrayList<String> mArrayUri;
    @Extra
    int mPagerPosition;
    @Extra
    boolean needEdit;
    @ViewById
    ViewPager pager;

    ArrayList<String> mDelUrls = new ArrayList<>();

    @Override
    @AfterViews
    public void init() {
        if (needEdit) {
            initTopBarForBoth("", R.drawable.top_bar_delete_btn, new TopBar.onRightImageButtonClickListener() {
                @Override
                public void onClick() {
                    delete();
                }
            });
        } else {
            initTopBarForLeft("");
        }
        pager.setAdapter(new ImageAdapter());
        // Called after the adapter is set, so the pager can move to the requested page.
        pager.setCurrentItem(mPagerPosition);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        // Shows a 1-based counter; the third of five images reads 3/5.
        getBar().setDefaultTitle((pager.getCurrentItem() + 1) + "/" + mArrayUri.size());
    }

    private void delete() {
        // remove(int) returns the removed address, which is then added to mDelUrls in deletion
        // order.
        mDelUrls.add(mArrayUri.remove(pager.getCurrentItem()));
        // Replacing the result on each deletion keeps it carrying the full list gathered so far.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("mDelUrls", mDelUrls));
        // With no images left there is nothing to page through, so the screen closes with the
        // result already set.
        if (mArrayUri.isEmpty()) {
            finish();
            return;
        }
        // Together with POSITION_NONE in the adapter, this makes the pager drop and rebuild its
        // pages to match the shorter list.
        pager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mArrayUri.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(mContext);
            // Each page is a new ImageView that fills the pager; destroyItem removes it again.
            ImageLoadTool.getInstance().loadImage(image, mArrayUri.get(position));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 删除后重建所有页面
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
