/*
 * Lists Good records newest first in a paged list. A refresh fetches from skip 0, and load-more
 * fetches the next page by skip. Results reach the base class through mCacheList plus a message on
 * mUiHandler. The top bar button opens the order list, and tapping a good opens GoodActivity with
 * that Good.
 */
package me.zalvanix.sj.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import com.talvitra.klob.sdk.widget.TopBar;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.PersonalOrderActivity;
import me.zalvanix.sj.activity.shop.GoodActivity;
import me.zalvanix.sj.adapter.GoodAdapter;
import me.zalvanix.sj.model.bmob.Good;
import me.zalvanix.sj.utils.CollectionUtils;

/**
 * 积分商城：Good 表的商品，点击进入商品页
 */
public class StoreFragment extends BaseListFragment<Good> {

    @Override
    public void initViews() {
        super.initViews();
        initTopBarForBoth("积分商城", R.drawable.top_bar_shopping_btn, new TopBar.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                startAnimActivity(PersonalOrderActivity.class);
            }
        });
        showBar();
    }

    @Override
    public void init() {
        // The order stays on mQuery, so every page uses the same sort and pages line up.
        mQuery.order("-createdAt");
        super.init();
    }

    @Override
    public void initAdapter() {
        mAdapter = new GoodAdapter(getActivity(), mListItems, this);
    }

    @Override
    public void initDataList(final boolean isUpdate) {
        mQuery.setSkip(0);
        mQuery.findObjects(getActivity(), new FindListener<Good>() {
            @Override
            public void onSuccess(List<Good> list) {
                // mCacheList carries the rows; the message kind tells the handler whether this is
                // a first load or an update.
                mCacheList = list;
                mUiHandler.sendEmptyMessage(isUpdate ? SUCCESS_UPDATE : SUCCESS_NOT_UPDATE);
            }

            @Override
            public void onError(int code, String msg) {
                mUiHandler.sendEmptyMessage(ERROR);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mPageNum++;
        // skip is LIMIT_COUNT times the page number; with 10 per page, page 2 skips the first 20
        // rows.
        mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
        mQuery.findObjects(getActivity(), new FindListener<Good>() {
            @Override
            public void onSuccess(List<Good> list) {
                // Rows are handed on only when CollectionUtils.isNotNull accepts the list.
                if (CollectionUtils.isNotNull(list)) {
                    mCacheList = list;
                    mUiHandler.sendEmptyMessage(LOAD_MORE);
                }
                // A missing page or one shorter than LIMIT_COUNT ends paging by turning
                // pull-to-load off.
                if (list == null || list.size() < KQuery.LIMIT_COUNT) {
                    mListView.setPullLoadEnable(false);
                    refreshLoad();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // An error ends paging in the same way as reaching the last page.
                mListView.setPullLoadEnable(false);
                refreshLoad();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第 0 行是列表头
        Bundle bundle = new Bundle();
        // The Good is passed whole as Serializable under the key "Good".
        bundle.putSerializable("Good", mAdapter.getItem(position - 1));
        startAnimActivity(GoodActivity.class, bundle);
    }
}
