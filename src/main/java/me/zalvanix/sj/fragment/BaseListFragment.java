/*
 * Generic paged list screen backed by a KListView, a BaseListAdapter and a BmobQuery. init sets
 * the page size and queues a read of the locally cached list; the cache callbacks onSuccess or
 * onFailure then create the adapter, attach it and call initDataList(true). Subclasses run the
 * query and post a message to mUiHandler, which routes results to fresh or loadMore on the main
 * thread, with the data handed over in mCacheList. onStop writes the adapter's list back to the
 * cache under the same key, and setCacheKey must be called before init for that key to be
 * included.
 */
package me.zalvanix.sj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v4.KQuery;

import com.talvitra.klob.sdk.cache.ACacheTask;
import com.talvitra.klob.sdk.cache.CacheDispatcher;
import com.talvitra.klob.sdk.cache.CacheFactory;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.widget.klist.FootUpdate;
import com.talvitra.klob.sdk.widget.klist.KListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.adapter.BaseListAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.utils.CollectionUtils;

public abstract class BaseListFragment<T> extends BaseMoreFragment implements KListView.IXListViewListener,
        AdapterView.OnItemClickListener, ACacheTask.GetCacheListener, FootUpdate.LoadMore {
    /**
     * Message codes for mUiHandler; subclasses send them when a query finishes.
     */
    public static final int SUCCESS_UPDATE = 0x64;
    public static final int SUCCESS_NOT_UPDATE = 0x65;
    public static final int ERROR = 0x66;
    public static final int LOAD_MORE = 0x67;
    public static final int HIDE_TIPS = 0x68;
    protected KListView mListView;
    protected BaseListAdapter<T> mAdapter;
    /**
     * Total row count set by count(); onLoadMore stops when mListItems reaches it. It stays 0
     * until a count succeeds.
     */
    protected int mCount;
    /**
     * Zero-based page index; skip is LIMIT_COUNT times this value.
     */
    protected int mPageNum;
    protected ArrayList<T> mListItems = new ArrayList<>();
    /**
     * Holds the latest page between a query callback and the handler message that uses it.
     */
    protected List<T> mCacheList = new ArrayList<>();
    protected BmobQuery<T> mQuery = new BmobQuery<>();
    protected FootUpdate mFootUpdate = new FootUpdate();
    protected Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_UPDATE:
                    fresh(true, mCacheList);
                    break;
                case SUCCESS_NOT_UPDATE:
                    fresh(false, mCacheList);
                    break;
                case ERROR:
                    mListView.setPullLoadEnable(false);
                    refreshPull();
                    // Resets paging so the next load starts again from the first page.
                    mPageNum = 0;
                    ShowToast(R.string.network_tips);
                    break;
                case LOAD_MORE:
                    loadMore();
                    break;
                // refreshLoad and refreshPull send HIDE_TIPS, but this handler has no case for it,
                // so it lands here and does nothing.
                default:
                    break;
            }
        }

    };
    protected CacheDispatcher mCacheDispatcher;
    protected ACacheTask mCacheTask;
    protected String mCacheKey = null;

    //当继承者不算数据时调用
    public void loadMore() {
        // Caps the list at 200 items. At or above the cap, load-more is switched off and the
        // cached page is dropped; otherwise the page is appended and the load-more spinner
        // stopped.
        if (mListItems.size() >= 200) {
            mListView.setPullLoadEnable(false);
            refreshPull();
        } else {
            mListItems.addAll(mCacheList);
            mAdapter.setList(mListItems);
            refreshLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void initViews() {
        mListView = (KListView) findViewById(R.id.fragment_base_listview);
        initXListView();
    }

    public void initXListView() {
        // Load-more starts off and is turned on only when fresh sees a full page.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Image loading keeps running during scroll and fling because both pause flags are false.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
    }

    @Override
    public void onShown(boolean isShown) {

    }

    @Override
    public void init() {
        mCacheDispatcher = CacheFactory.create(getContext());
        mPageNum = 0;
        // Page 0 gives skip 0; each later page moves on by LIMIT_COUNT rows.
        mQuery.setLimit(KQuery.LIMIT_COUNT);
        mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
        initCache();
    }

    public void initCache() {
        // The cache key is TAG plus user id plus the optional mCacheKey, so each user and each
        // keyed instance gets its own entry; saveCache builds the same key.
        if (null != mCacheKey) {
            mCacheTask = new ACacheTask(this, TAG + UserHelper.getUserId() + mCacheKey);
        } else {
            mCacheTask = new ACacheTask(this, TAG + UserHelper.getUserId());
        }
        mCacheDispatcher.addGetTask(mCacheTask);
    }

    public void saveCache() {
        // Saves only when an adapter and its list exist. The adapter's list also replaces
        // mListItems, so it must be an ArrayList for the cast.
        if (null != mAdapter && null != mAdapter.getList()) {
            mListItems = (ArrayList<T>) mAdapter.getList();
            if (null != mCacheKey) {
                mCacheTask = new ACacheTask(TAG + UserHelper.getUserId() + mCacheKey, mListItems);
            } else {
                mCacheTask = new ACacheTask(TAG + UserHelper.getUserId(), mListItems);
            }
            mCacheDispatcher.addPutTask(mCacheTask);
        }
    }

    @Override
    public void bindEvent() {
        mListView.setOnItemClickListener(this);
    }

    protected void count() {
        // Needs at least one item because the counted class is taken from the first element. The
        // count arrives asynchronously, so mCount may still hold the old value when onLoadMore
        // runs.
        if (mListItems.size() != 0) {
            mQuery.count(getContext(), mListItems.get(0).getClass(), new CountListener() {
                @Override
                public void onSuccess(int count) {
                    BaseListFragment.this.mCount = count;
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure only the load-more spinner is stopped, and mCount keeps its
                    // value.
                    refreshLoad();
                }
            });
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Saving on every stop lets the next init show the last list from cache before the network
        // reply.
        saveCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages and pending delayed fresh runnables so none of them touch views
        // after destroy.
        mUiHandler.removeCallbacksAndMessages(null);

    }

    public void fresh(final boolean isUpdate, final List<T> list) {
        // The update runs 100 ms later on mUiHandler, so the list changes after this call has
        // returned, and onDestroy drops it with the handler's messages.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isNotNull(list)) {
                    if (isUpdate) {
                        mListItems.clear();
                    }
                    mListItems.addAll(list);
                    mAdapter.setList(mListItems);
                    if (list.size() < KQuery.LIMIT_COUNT) {
                        refreshLoad();
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                } else {
                    L.i("查询成功:无返回值");
                    if (isUpdate && mListItems != null) {
                        mListItems.clear();
                        mAdapter.setList(mListItems);
                    }
                    refreshLoad();
                }
                refreshPull();
            }
        }, 100);

    }

    public abstract void initAdapter();

    public abstract void initDataList(boolean isUpdate);

    public void setCacheKey(String key) {
        // null is ignored and leaves the previous key in place.
        if (key != null) {
            mCacheKey = key;
        }
    }

    @Override
    public abstract void onLoadMore();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging at page 0 and replaces the list.
        mPageNum = 0;
        initDataList(true);

    }

    public void refreshLoad() {
        // Does nothing when load-more is not running.
        if (mListView.getPullLoading()) {
            mListView.stopLoadMore();
            mUiHandler.sendEmptyMessage(HIDE_TIPS);
        }
    }

    public void refreshPull() {
        if (mListView.getPullRefreshing()) {
            mListView.stopRefresh();
            mUiHandler.sendEmptyMessage(HIDE_TIPS);
        }
    }

    @Override
    public void onSuccess(Object object) {
        // The cached object is shown at once as mListItems and later replaced by the network
        // result; count() runs here because this list may be non-empty.
        mListItems = (ArrayList<T>) object;
        L.v(TAG, "onSuccess  " + mListItems);
        initAdapter();
        mListView.setAdapter(mAdapter);
        initDataList(true);
        count();
    }

    @Override
    public void onFailure(boolean isEmpty) {
        // With no cached list, an empty adapter is built and the list is loaded from the network;
        // count is not requested, so mCount keeps its value.
        L.v(TAG, "onFailure");
        initAdapter();
        mListView.setAdapter(mAdapter);
        initDataList(true);
    }
}
