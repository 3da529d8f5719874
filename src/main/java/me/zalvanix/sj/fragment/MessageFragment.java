/*
 * Lists the system notifications stored locally through MsgDao. Opening the screen marks them all
 * read through FeedPushManager, and the top bar delete button clears both the database and the
 * adapter after a confirmation dialog. Tapping a row loads the Feed or User it points to from
 * Bmob, then opens the comment screen or the user page. Pull-to-refresh reloads the rows from the
 * database, and load-more stays disabled.
 */
package me.zalvanix.sj.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.BmobQuery;

import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.TopBar;
import com.talvitra.klob.sdk.widget.klist.KListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedCommentActivity;
import me.zalvanix.sj.adapter.BaseListAdapter;
import me.zalvanix.sj.adapter.MessageAdapter;
import me.zalvanix.sj.business.db.MsgDao;
import me.zalvanix.sj.components.push.FeedPushConstant;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.listener.OnClickUser;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;

public class MessageFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, KListView.IXListViewListener, FeedPushConstant {

    /**
     * Rows handed to the adapter in init; onRefresh later gives the adapter a new list without
     * touching this field.
     */
    protected List<DMessage> mListItems = new ArrayList<>();

    protected BaseListAdapter<DMessage> mAdapter;
    protected KListView mListView;

    /**
     * Local notification store, used by init, the delete action and every refresh.
     */
    private MsgDao mDao;

    private View mListHead;

    @Override
    public void init() {
        super.init();
        // Deletion clears the database first and then the adapter, so the list and the store end
        // up empty together.
        initTopBarForBoth("系统通知", R.drawable.top_bar_delete_btn, new TopBar.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                DialogUtils.showSelectDialog(mContext, "是否删除所有通知", "将不能恢复", new DialogUtils.ConfirmListener() {
                    @Override
                    public void onClick() {
                        mDao.deleteAll();
                        mAdapter.removeAll();
                    }
                });
            }
        });
        mDao = MsgDao.getInstance(mContext);
        // Every push notification is marked read as soon as the list opens, before the rows are
        // queried.
        FeedPushManager.getInstance(mContext).readAll();
        mListItems = mDao.queryAllInOrder();
        mAdapter = new MessageAdapter(mContext, mListItems);
        // mListView is assigned in initViews, so this needs initViews to have run before init.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initViews() {
        showBar();
        mListView = (KListView) findViewById(R.id.fragment_base_listview);
        initXListView();
    }

    public void initXListView() {
        // 首先不允许加载更多
        mListView.setPullLoadEnable(false);
        // 允许下拉刷新
        mListView.setPullRefreshEnable(true);
        // 设置监听器
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Image loading pauses while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position to get the adapter index, which assumes a single
        // row ahead of the items.
        DMessage message = mAdapter.getItem(position-1);
        // Feed notifications use getObjectId to find the feed. Every other type uses
        // getFromObjectId, the sender, and opens that user instead.
        if(message.getType1()==TYPE_FEED) {
            BmobQuery<Feed> query = new BmobQuery<Feed>();
            query.getObject(mContext,message.getObjectId(), new SimpleGetListener<Feed>() {
                @Override
                public void onSuccess(Feed feed) {
                    super.onSuccess(feed);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("feed", feed);
                    startAnimActivity(FeedCommentActivity.class, bundle);
                }
                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                }
            });
        }else {
            BmobQuery<User> query = new BmobQuery<User>();
            query.getObject(mContext,message.getFromObjectId(), new SimpleGetListener<User>() {
                @Override
                public void onSuccess(User user) {
                    super.onSuccess(user);
                    OnClickUser.clickUser(mContext, user);
                }
                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                }
            });
        }
    }

    /**
     * Stops the load-more indicator only while it is showing.
     */
    public void refreshLoad() {
        if (mListView.getPullLoading()) {
            mListView.stopLoadMore();
        }
    }

    public void refreshPull() {
        if (mListView.getPullRefreshing()) {
            mListView.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Queries the database again on every pull, so rows stored since the last load appear,
        // then stops the refresh indicator.
        mAdapter.setList(mDao.queryAllInOrder());
        refreshPull();
    }

    @Override
    public void onLoadMore() {

    }
}
