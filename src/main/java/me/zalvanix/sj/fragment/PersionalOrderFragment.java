/*
 * Lists the current user's orders. init narrows the shared base query to orders linked through the
 * user's "orders" relation, newest first, and loads each order's good with it. A refresh fetches
 * from skip 0, and load-more fetches the next page by skip. Results go into mCacheList, and a
 * message on mUiHandler tells the base class which kind of result they are.
 */
package me.zalvanix.sj.fragment;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import java.util.List;

import me.zalvanix.sj.adapter.OrderAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Order;
import me.zalvanix.sj.utils.CollectionUtils;

/**
 * 我的订单：当前用户 orders 关联里的订单
 */
public class PersionalOrderFragment extends BaseListFragment<Order> {

    @Override
    public void initViews() {
        super.initViews();
        initTopBarForBoth("我的订单", 0, null);
        showBar();
    }

    @Override
    public void init() {
        // These settings stay on mQuery and apply to every later page.
        mQuery.addWhereRelatedTo("orders", new BmobPointer(UserHelper.getCurrentUser()));
        // include("good") loads the pointed-to Good with each order, so getGood() returns its
        // data.
        mQuery.include("good");
        mQuery.order("-createdAt");
        super.init();
    }

    @Override
    public void initAdapter() {
        mAdapter = new OrderAdapter(getActivity(), mListItems, this);
    }

    @Override
    public void initDataList(final boolean isUpdate) {
        mQuery.setSkip(0);
        mQuery.findObjects(getActivity(), new FindListener<Order>() {
            @Override
            public void onSuccess(List<Order> list) {
                mCacheList = list;
                // The message kind tells the handler whether this is a first load or an update of
                // the list.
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
        // The skip is LIMIT_COUNT times the new page number; if mPageNum was 0, it becomes 1 and
        // one full page is skipped.
        mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
        mQuery.findObjects(getActivity(), new FindListener<Order>() {
            @Override
            public void onSuccess(List<Order> list) {
                if (CollectionUtils.isNotNull(list)) {
                    mCacheList = list;
                    mUiHandler.sendEmptyMessage(LOAD_MORE);
                }
                // A missing page or one shorter than LIMIT_COUNT means there are no more rows, so
                // pull-to-load is turned off.
                if (list == null || list.size() < KQuery.LIMIT_COUNT) {
                    mListView.setPullLoadEnable(false);
                    refreshLoad();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // An error also turns load-more off, just as reaching the end does.
                mListView.setPullLoadEnable(false);
                refreshLoad();
            }
        });
    }
}
