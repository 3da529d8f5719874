package me.zalvanix.sj.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.im.bean.BmobRecent;
import cn.bmob.im.db.BmobDB;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.utils.TimeUtil;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.utils.FaceTextUtils;

/**
 * 消息会话
 * @ClassName: RecentAdapter
 * @Description: 显示会话列表
 */
public class RecentAdapter extends BaseListAdapter<BmobRecent> {

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups; stored as the
	 * row view's tag.
	 */
	public static class ViewHolder {
		public ImageView avatarImage;
		public TextView nameText;
		public TextView msgText;
		public TextView timeText;
		public TextView unreadText;

	}

	private List<BmobRecent> mData;

	public RecentAdapter(Context context, List<BmobRecent> data) {
		super(context,data);
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// Reads from the list passed to the constructor, so that list must hold at least position
		// + 1 items.
		final BmobRecent item = mData.get(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the row's root layout params come from the list, not
			// from the layout file.
			convertView = mInflater.inflate(R.layout.item_conversation, null);
			viewHolder.avatarImage = (ImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_recent_name);
			viewHolder.msgText = (TextView) convertView
					.findViewById(R.id.tv_recent_msg);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_recent_time);
			viewHolder.unreadText = (TextView) convertView
					.findViewById(R.id.tv_recent_unread);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String avatar = item.getAvatar();

        ImageLoadTool.getInstance().loadAvatar(viewHolder.avatarImage, avatar);
		viewHolder.nameText.setText(item.getNick());
		viewHolder.timeText.setText(TimeUtil.getChatTime(item.getTime()));
		// 消息类型: 1 文字, 2 图片, 3 位置, 4 语音
		if (item.getType() == 1) {
			SpannableString spannableString = FaceTextUtils.toSpannableString(
					mContext, item.getMessage());
			viewHolder.msgText.setText(spannableString);
		} else if (item.getType() == 2) {
			viewHolder.msgText.setText("[图片]");
		} else if (item.getType() == 3) {
			// A location message carries the address before the first "&"; a null or empty message
			// shows the tag alone.
			viewHolder.msgText.setText("[位置]");
			String all = item.getMessage();
			if (all != null) {
				if (!all.equals("")) {
					String address = all.split("&")[0];
					viewHolder.msgText.setText("[位置]" + address);
				}
			}
		} else if (item.getType() == 4) {
			// Any other type leaves the text from whatever row this view showed before.
			viewHolder.msgText.setText("[语音]");
		}

		// 获取消息未读数
		int count = BmobDB.create(mContext).getUnreadCount(item.getTargetid());
		// 显示与当前用户的消息未读数
		if (count > 0) {
			// Both branches set visibility, because a recycled row may still show the badge from
			// an earlier item.
			viewHolder.unreadText.setVisibility(View.VISIBLE);
			viewHolder.unreadText.setText("" + count);
		} else {
			viewHolder.unreadText.setVisibility(View.GONE);
		}
		return convertView;

	}

}
