/*
 * Runs a keyword screen where the user types or taps a short tag, and the code joins that tag's
 * group, or creates it first, then opens its feed. Two lists show tags in rows of up to five. One
 * holds recommended groups fetched from Bmob where recommend equals 1; the other holds the tags
 * stored on the current user. At start the cache dispatcher is asked for the rows saved under TAG
 * plus the user id. Either cache callback then builds both adapters and starts the server query,
 * and onStop writes the recommended rows back under the same key.
 */
package me.zalvanix.sj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleSaveListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import com.bmob.utils.BmobLog;
import com.talvitra.klob.sdk.cache.ACacheTask;
import com.talvitra.klob.sdk.cache.CacheDispatcher;
import com.talvitra.klob.sdk.cache.CacheFactory;
import com.talvitra.klob.sdk.util.CollectionUtils;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.photo.ScreenUtils;
import com.talvitra.klob.sdk.widget.ClearEditText;
import com.talvitra.klob.sdk.widget.klist.KListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.adapter.BaseListAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Group;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.SearchItem;
import me.zalvanix.sj.utils.TextFilter;

/**
 * 搜索页面
 *
 */
public class TouchFragment extends BaseFragment implements
        ACacheTask.GetCacheListener {

    KListView mLocalList;
    protected KListView mRecommendList;
    /**
     * Packed rows of recommended tags: loaded from the cache callback, and replaced by the
     * adapter's current list when saveCache runs.
     */
    protected ArrayList<Groups> mRecommendItems = new ArrayList<Groups>();
    /**
     * Shared recommended-group query: init adds the recommend filter, and initDataList resets
     * limit and skip before each run.
     */
    protected BmobQuery<Group> mQuery = new BmobQuery<Group>();

    /**
     * Rows built from the user's own tags; stays null until a cache callback has run, which
     * onResume checks before refreshing.
     */
    protected BaseListAdapter<Groups> mLocalAdapter;
    /**
     * 推荐适配器
     */
    protected BaseListAdapter<Groups> mRecommendAdapter;

    ClearEditText searchEdit;
    TextView searchBtn;
    /**
     * Stays an empty list when the user has no tags, so getGroup then returns no rows.
     */
    List<String> mLocalItems = new ArrayList<String>();
    /**
     * Re-read in init and replaced by the fetched copy in onRefresh; its tag list feeds the local
     * rows and the ten-group limit.
     */
    private User mUser = UserHelper.getCurrentUser();
    public static final int SUCCESS_UPDATE = 100;
    public static final int SUCCESS_NOT_UPDATE = 101;
    public static final int ERROR = 102;
    public static final int LOAD_MORE = 103;
    public static final int HIDE_TIPS = 104;
    /**
     * Width budget per row, in the units getGroup and Groups.getLength count; for example a screen
     * scale of 2 gives 2 * 5 + 2 = 12.
     */
    public static int MAX_SIZE = ScreenUtils.getScreenScale() * 5 + 2;

    protected CacheDispatcher mCacheDispatcher;
    protected ACacheTask mCacheTask;
    @Override
    public void initViews() {
        mRecommendList = (KListView) findViewById(R.id.fragment_base_listview);
        mLocalList = (KListView) findViewById(R.id.fragment_local_listview);
        initXListView();
        showBar();
        initTopBarForOnlyTitle("碰一碰");
    }

    public void initXListView() {
        // 设置xlistview实例
        mRecommendList.setPullLoadEnable(false);
        mRecommendList.setPullRefreshEnable(false);
        mLocalList.setPullLoadEnable(false);
        mLocalList.setPullRefreshEnable(false);
    }

    @Override
    public void init() {
        // The dispatcher must exist before initCache, which queues its get task on it.
        mCacheDispatcher = CacheFactory.create(getContext());
        mQuery.addWhereEqualTo("recommend", new Integer(1));
        mQuery.setLimit(KQuery.LIMIT_COUNT);
        mUser = UserHelper.getCurrentUser();
        initCache();
    }

    public void initCache() {
        // Keying by TAG plus user id keeps each user's cached rows apart; saveCache writes under
        // the same key.
        mCacheTask = new ACacheTask(this, TAG + UserHelper.getUserId());
        mCacheDispatcher.addGetTask(mCacheTask);
    }

    public void onRefresh() {
        // Fetches the stored user again, then rebuilds the local rows from its current tags.
        mUser.getData(new SimpleGetListener<User>() {
            @Override
            public void onSuccess(User object) {
                mUser = object;
                mLocalAdapter.setList(getGroup(object.getTags()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mLocalAdapter is null until a cache callback has built the adapters, so a resume before
        // that skips the refresh.
        if (mUser != null && mLocalAdapter != null) {	//更新本地标签列表
            onRefresh();
        }
    }

    public void saveCache() {
        if (mRecommendAdapter != null
                && mRecommendAdapter.getList() != null) {
            // The cast holds because getGroup always builds an ArrayList.
            mRecommendItems = (ArrayList<Groups>) mRecommendAdapter
                    .getList();
            mCacheTask = new ACacheTask(TAG + UserHelper.getUserId(), mRecommendItems);
            mCacheDispatcher.addPutTask(mCacheTask);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveCache();
    }

    @Override
    public void onSuccess(Object object) {
        // The cached object is the list saveCache stored, so it is cast back to rows of Groups.
        mRecommendItems = (ArrayList<Groups>) object;
        initAdapter();
        // Cached rows show at once; the server query started below replaces the recommended rows
        // when it returns.
        mRecommendList.setAdapter(mRecommendAdapter);
        mLocalList.setAdapter(mLocalAdapter);
        initDataList(true);
    }

    @Override
    public void onFailure(boolean isEmpty) {
        L.v(TAG, "onFailure");
        initAdapter();
        mRecommendList.setAdapter(mRecommendAdapter);
        mLocalList.setAdapter(mLocalAdapter);
        initDataList(true);
    }

    /**
     * 使用view加xml的方式去填铺内容区域
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * 设置适配器
     */
    public void initAdapter() {
        // On a cache failure mRecommendItems is still its initial empty list, so the recommended
        // list starts empty.
        mRecommendAdapter = new GroupsAdapter(mContext, mRecommendItems);
        if (CollectionUtils.isNotNull(mUser.getTags())) {
            mLocalItems = mUser.getTags();
        }
        mLocalAdapter = new GroupsAdapter(mContext, getGroup(mLocalItems));
    }

    /**
     * 初始化第一组数据
     */
    public void initDataList(final boolean isUpdate) {
        // Raises the limit set in init, so one request returns up to 1000 recommended groups.
        mQuery.setLimit(1000);
        mQuery.setSkip(0);
        mQuery.findObjects(getActivity(), new FindListener<Group>() {
            @Override
            public void onSuccess(List<Group> objects) {
                // Reduces the groups to their tags and packs them into rows.
                mRecommendAdapter.setList(getGroup(groupToString(objects)));
            }

            @Override
            public void onError(int code, String msg) {
                BmobLog.i("查询错误:" + msg);
            }
        });
    }

    private void goThisGroupByWord(final String word) {
        // Limit of ten joined groups; a word already joined is let through so its group can still
        // be opened. A user with no tag list yet has joined none, and gets an empty one to add to.
        if (mUser.getTags() == null) mUser.setTags(new ArrayList<String>());
        if (mUser.getTags().size() >= 10 && !mUser.getTags().contains(word)) {
            ShowToast("群组太多了，请退出一些群组");
            return;
        }
        BmobQuery<Group> query = new BmobQuery<Group>();
        // Looks up the group whose tag equals the word; if found, the first match is joined,
        // otherwise a group is created.
        query.addWhereEqualTo("tag", word);
        query.findObjects(mContext, new SimpleFindListener<Group>() {
            @Override
            public void onSuccess(List<Group> object) {
                if (me.zalvanix.sj.utils.CollectionUtils.isNotNull(object)) {
                    final Group gp = object.get(0);
                    // Adds the current user to the group's user relation; the user's own tag is
                    // added only after the group update succeeds.
                    gp.setUserrelation(new BmobRelation(UserHelper.getCurrentUser()));
                    gp.update(mContext, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            mUser.addTag(word);
                            mUser.update(mContext, new SimpleUpdateListener() {
                                @Override
                                public void onSuccess() {
                                    onRefresh();
                                }
                            });
                            // The feed opens as soon as the group is saved, without waiting for
                            // the user update above.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Group", gp);
                            bundle.putInt("type", 4);
                            startAnimActivity(FeedActivity.class, bundle);
                        }
                    });
                } else {
                    // The new group uses the word as both tag and title.
                    final Group gp = new Group();
                    gp.setTag(word);
                    gp.setTitle(word);
                    gp.setUserrelation(new BmobRelation(UserHelper.getCurrentUser()));
                    gp.save(mContext, new SimpleSaveListener() {
                        @Override
                        public void onSuccess() {
                            mUser.addTag(word);
                            mUser.update(mContext, new SimpleUpdateListener() {
                                @Override
                                public void onSuccess() {
                                    onRefresh();
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Group", gp);
                            bundle.putInt("type", 4);
                            startAnimActivity(FeedActivity.class, bundle);
                            ShowToast("把关键词发给好友吧");
                        }
                    });
                }
            }
        });
    }

    /**
     * 事件绑定
     */
    @Override
    public void bindEvent() {
        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        searchBtn = (TextView) findViewById(R.id.btn_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // The IME text is passed through TextFilter before it is searched.
                String keyWords = TextFilter.getSafeContent(v.getText().toString());
                // Only the search action runs a search; any other action is still consumed by
                // returning true.
                return actionId == EditorInfo.IME_ACTION_SEARCH
                        ? search(keyWords) : true;
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
    }

    public boolean search(String keyWords) {
        if (!TextUtils.isEmpty(keyWords)) {
            // Words of six or more characters are rejected, so the longest accepted word is five
            // characters.
            if (keyWords.length() >= 6) {
                ShowToast("碰碰词最长为5");
            } else {
                searchEdit.setText("");
                goThisGroupByWord(keyWords);
            }
        } else {
            ShowToast("碰碰词不可为空");
        }
        return true;
    }

    /**
     * 标签转化为string
     */
    List<String> groupToString(List<Group> groups) {
        List<String> tags = new ArrayList<>();
        for (Group group : groups) {
            tags.add(group.getTag());
        }
        return tags;
    }

    List<String> searchItemToStrings(List<SearchItem> items) {
        List<String> tags = new ArrayList<>();
        for (SearchItem item : items) {
            tags.add(item.getTag());
        }
        return tags;
    }

    /**
     * Packs tags into rows of at most five. A row closes when its fifth tag is added or its width
     * exceeds MAX_SIZE. With MAX_SIZE 7 and widths 3, 3, 4, 2: after the 4 the width is 10, three
     * over. Because more tags follow, the 4 moves to a new row, giving [3,3] and then [4,2]. If
     * the 4 were last, three over is allowed and [3,3,4] stays together.
     */
    List<Groups> getGroup(List<String> items) {
        List<Groups> groups = new ArrayList<Groups>();
        if (!CollectionUtils.isNull(items)) {
            Groups g = new Groups();
            for (int i = 0; i < items.size(); i++) {
                if (g.isEmpty()) g = new Groups();
                String item = items.get(i);
                g.add(item);
                // A row is checked only when it is full or the last tag has been added.
                if (g.isFull() || i == items.size() - 1) {
                    // Two or more over and more tags to come: the last tag moves to a new open
                    // row, which is not yet added.
                    if (g.size() - MAX_SIZE >= 2 && i != items.size() - 1) {
                        g.remove(item);
                        groups.add(g);
                        g = new Groups();
                        g.add(item);
                    } else if (g.size() - MAX_SIZE >= 4 && i == items.size() - 1) {
                        g.remove(item);
                        groups.add(g);
                        g = new Groups();
                        g.add(item);
                        groups.add(g);
                    } else if (i == items.size() - 1) {
                        groups.add(g);
                        g = new Groups();
                    } else {
                        groups.add(g);
                        g = new Groups();
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Serializable so the packed rows can be written to the cache as they are.
     */
    static class Groups implements Serializable {
        private static final long serialVersionUID = 3265156078627207766L;
        ArrayList<String> tags = new ArrayList<String>();
        int index = 0;

        /**
         * Sums the weighted widths of the tags, not their character counts.
         */
        public int size() {
            int size = 0;
            for (String tmp : tags) {
                size += getLength(tmp);
            }
            return size;
        }

        /**
         * Characters from 0x00 to 0x80 count half and all others count one, with the total
         * truncated; "abc" gives 1.5, which becomes 1.
         */
        public int getLength(String str) {
            float valueLength = 0;
            int i = str.length();
            while (--i >= 0) {
                int tmp = str.charAt(i);
                if (tmp >= 0x00 && tmp <= 0x80) {
                    valueLength += 0.5;
                } else {
                     valueLength += 1;
                }
            }
            return (int) valueLength;
        }

        public boolean isFull() {
            // Full at five tags, since a row has five text views, or once the width passes
            // MAX_SIZE.
            return tags.size() >= 5 || size() > MAX_SIZE;
        }

        public boolean isEmpty() {
            return tags.size() == 0;
        }

        public boolean add(String tag) {
            // Empty or null tags are skipped, so they never take a slot.
            if (!TextUtils.isEmpty(tag)) tags.add(tag);
            return isFull();
        }

        public boolean remove(String tag) {
            // Removes the first tag equal to the given string.
            if (!TextUtils.isEmpty(tag)) tags.remove(tag);
            return isFull();
        }

        @Override
        public String toString() {
            return "Groups{" +
                    "tags=" + tags +
                    '}';
        }
    }

    /**
     * Shows each row of tags as up to five clickable text views.
     */
    class GroupsAdapter extends BaseListAdapter<Groups> {
        public GroupsAdapter(Context context, List<Groups> list) {
            super(context, list);
        }
        @Override
        public View bindView(int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // Recycled views reuse the holder stored in the view's tag, so lookups and listeners
            // are set only once per view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_group_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Groups entity = mDataList.get(position);
            holder.bindData(entity);
            return convertView;
        }

        class ViewHolder {
            /**
             * Five view ids, matching the five-tag cap that Groups.isFull enforces.
             */
            private final int[] texts = {R.id.group0, R.id.group1, R.id.group2, R.id.group3, R.id.group4};
            TextView[] textViews = new TextView[5];
            ViewHolder(View root) {
                initViews(root);
            }

            private void initViews(View root) {
                for (int i = 0; i < texts.length; i++) {
                    textViews[i] = (TextView) root.findViewById(texts[i]);
                    textViews[i].setOnClickListener(new OnClickTag());
                }
            }

            public void bindData(Groups groups) {
                int i = 0;
                // Each shown view stores its tag string, which OnClickTag reads back on a tap.
                for (i = 0; i < groups.tags.size(); i++) {
                    textViews[i].setTag(groups.tags.get(i));
                    textViews[i].setText(groups.tags.get(i));
                    textViews[i].setVisibility(View.VISIBLE);
                }
                // Slots past the row's tag count are hidden, so a recycled view shows no old tags.
                for (; i < texts.length; i++) {
                    textViews[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Joins the group named by a tapped text view's tag string.
     */
    class OnClickTag implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The null check skips taps on a view that has not yet been given a tag string.
            if (v.getTag() != null) {
                String tag = (String) v.getTag();
                goThisGroupByWord(tag);
            }
        }
    }
}
