/*
 * Loads users with mQuery, which subclasses configure before calling initData, then sorts them and
 * shows them through UserAdapter. The adapter reads the activity's mSearchData directly. It
 * rebuilds its letter index on every notifyDataSetChanged, so after each change followed by a
 * notify, the index matches the rows on screen. The SectionIndexer methods let the list jump to
 * each letter group.
 */
package me.zalvanix.sj.activity.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.talvitra.klob.sdk.photo.ImageLoadTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ActivityBase;
import me.zalvanix.sj.model.bmob.User;

/**
 * 用户列表（粉丝、关注、同城、黑名单）的基类：mQuery 查到的用户按拼音排序，按首字母 A–Z 分组
 */
public class BaseUserListActivity extends ActivityBase {
    protected BmobQuery<User> mQuery = new BmobQuery<>();
    protected List<User> mSearchData = new ArrayList<>();
    protected UserAdapter adapter = new UserAdapter();

    /**
     * 执行 mQuery，结果排序后显示
     */
    public void initData() {
        mQuery.findObjects(mContext, new FindListener<User>() {
            @Override
            public void onSuccess(List<User> list) {
                // The results are copied, then sorted by User's own ordering; the adapter sees the
                // new list because it reads this field.
                mSearchData = new ArrayList<>(list);
                Collections.sort(mSearchData);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                // On failure, the previous list stays on screen and a toast shows the error.
                ShowToast("查询失败:" + msg);
            }
        });
    }

    /**
     * 读当前的 mSearchData；每次 notifyDataSetChanged 都重建索引
     */
    public class UserAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * These are parallel arrays: mSections[i] is a group's letter and mPositions[i] is that
         * group's first row.
         */
        private String[] mSections = new String[0];
        private int[] mPositions = new int[0];

        /**
         * 每组的首字母和它第一行的位置
         */
        public void initSection() {
            List<String> sections = new ArrayList<>();
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < mSearchData.size(); i++) {
                String letter = mSearchData.get(i).getFirstLetter();
                // A new group starts whenever a row's letter differs from the previous row's, so
                // the grouping relies on the sort keeping equal letters together. Letters A, A, B,
                // D give sections A, B, D at positions 0, 2 and 3.
                if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                    sections.add(letter);
                    positions.add(i);
                }
            }
            mSections = sections.toArray(new String[0]);
            mPositions = new int[positions.size()];
            for (int i = 0; i < mPositions.length; i++) {
                mPositions[i] = positions.get(i);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The index is rebuilt before the list view is notified, so getView never reads an
            // index from the old list.
            initSection();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSearchData.size();
        }

        @Override
        public User getItem(int position) {
            return mSearchData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            return mSections;
        }

        @Override
        public int getPositionForSection(int section) {
            // With no users, every section maps to row 0.
            if (mPositions.length == 0) {
                return 0;
            }
            // Section numbers are clamped into range. With positions 0, 2, 3, section 5 gives row
            // 3 and section -1 gives row 0.
            return mPositions[Math.max(0, Math.min(section, mPositions.length - 1))];
        }

        @Override
        public int getSectionForPosition(int position) {
            int section = 0;
            // A linear scan finds the last group that starts at or before the row. With positions
            // 0, 2, 3, row 1 falls in section 0 and row 2 in section 1.
            while (section + 1 < mPositions.length && mPositions[section + 1] <= position) {
                section++;
            }
            return section;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_user, parent, false);
            }
            User user = getItem(position);
            int section = getSectionForPosition(position);
            TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
            // 每组的第一行显示首字母
            alpha.setVisibility(getPositionForSection(section) == position ? View.VISIBLE : View.GONE);
            alpha.setText(user.getFirstLetter());
            ((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
            ImageLoadTool.getInstance().loadAvatar((ImageView) convertView.findViewById(R.id.icon), user.getAvatar());
            return convertView;
        }
    }
}
