/*
 * Shows recent chat sessions from the local IM database, leaving out sessions with blacklisted
 * users. The list is reloaded on the first init, on resume, when the fragment is shown and on
 * pull-to-refresh. Tapping a row fetches that user from the server and opens ChatActivity with it.
 * Load-more is disabled and does nothing.
 */
package me.zalvanix.sj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.bmob.im.bean.BmobRecent;
import cn.bmob.im.db.BmobDB;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.BmobQuery;

import com.talvitra.klob.sdk.widget.klist.KListView;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ChatActivity;
import me.zalvanix.sj.adapter.RecentAdapter;
import me.zalvanix.sj.model.bmob.User;

/**
 * 消息：最近的会话，最新的在上，点击进入聊天
 */
public class RecentFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        KListView.IXListViewListener {

    // RecentAdapter 读的是构造时给它的列表，所以一直用同一个列表
    private List<BmobRecent> mRecents = new ArrayList<>();
    private RecentAdapter mAdapter;
    private KListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void initViews() {
        initTopBarForOnlyTitle("消息");
        mListView = (KListView) findViewById(R.id.fragment_base_listview);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // The adapter is built here but is attached to the list only by the first
        // initDataList(false).
        mAdapter = new RecentAdapter(mContext, mRecents);
    }

    @Override
    public void init() {
        initDataList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initDataList(true);
    }

    @Override
    public void onShown(boolean isShown) {
        if (isShown) {
            initDataList(true);
        }
    }

    /**
     * 重新读取本地的会话；isUpdate 为 false 时是第一次显示
     */
    public void initDataList(boolean isUpdate) {
        // Calls made before initViews has built the adapter do nothing.
        if (mAdapter == null) {
            return;
        }
        BmobDB db = BmobDB.create(mContext);
        mRecents.clear();
        for (BmobRecent recent : db.queryRecents()) {
            // Blacklisted targets are filtered out on every reload, so a block takes effect at the
            // next refresh.
            if (!db.isBlackUser(recent.getTargetid())) {
                mRecents.add(recent);
            }
        }
        // Only the first load attaches the adapter; later loads just tell it that the list
        // changed.
        if (isUpdate) {
            mAdapter.notifyDataSetChanged();
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the KListView header.
        BmobRecent recent = mRecents.get(position - 1);
        // A stored session holds only the target id, so the full User is fetched first, and the
        // chat opens only in the success callback.
        new BmobQuery<User>().getObject(mContext, recent.getTargetid(), new SimpleGetListener<User>() {
            @Override
            public void onSuccess(User user) {
                Bundle bundle = new Bundle();
                // The fetched User is passed whole as Serializable under the key "user".
                bundle.putSerializable("user", user);
                startAnimActivity(ChatActivity.class, bundle);
            }
        });
    }

    @Override
    public void onRefresh() {
        initDataList(true);
        // initDataList has finished reading by the time it returns, so the refresh indicator can
        // stop right away.
        mListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
    }
}
