/*
 * Shows a post's comments as list rows with the commenter's avatar, nickname, text and relative
 * time. bindView inflates item_comment only when no row is recycled, keeps the looked-up views in
 * a ViewHolder stored as the row's tag, and fills them from each Comment. Tapping the avatar goes
 * to the shared OnClickUser listener, which takes the commenter from the avatar's tag.
 */
package me.zalvanix.sj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.utils.TimeUtil;
import com.talvitra.klob.sdk.widget.klist.FootUpdate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.listener.OnClickUser;
import me.zalvanix.sj.model.bmob.Comment;
import me.zalvanix.sj.model.bmob.User;

public class FeedCommentAdapter extends BaseListAdapter<Comment> {
    public FeedCommentAdapter(Context context, List<Comment> list) {
        super(context, list);
    }

    public FeedCommentAdapter(Context context, List<Comment> list, FootUpdate.LoadMore load) {
        super(context, list, load);
    }

    OnClickUser mOnClickUser = new OnClickUser(mContext);

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, null);
            holder = new ViewHolder(convertView);
            // The listener is attached once at inflate time; the User it needs comes from the tag
            // that is set below on every bind.
            holder.icon.setOnClickListener(mOnClickUser);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment entity = getItem(position);
        // Each Comment must carry its User, which is dereferenced for the avatar and nickname
        // without a null check.
        final User user = entity.getUser();
        ImageLoadTool.getInstance().loadAvatar(holder.icon, user.getAvatar());
        holder.icon.setTag(user);
        holder.name.setText(user.getNick());
        holder.content.setText(entity.getContent());
        holder.time.setText(TimeUtil.getThen(entity.getCreatedAt()));
        return convertView;
    }

    /**
     * Caches the four item_comment views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private CircleImageView icon;
        private TextView name;
        private TextView content;
        private TextView time;

        ViewHolder(View view) {
            initViews(view);
        }

        private void initViews(View root) {
            icon = (CircleImageView) root.findViewById(R.id.icon);
            name = (TextView) root.findViewById(R.id.name);
            content = (TextView) root.findViewById(R.id.content);
            time = (TextView) root.findViewById(R.id.time);
        }
    }
}
