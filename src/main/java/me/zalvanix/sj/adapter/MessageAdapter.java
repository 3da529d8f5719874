/*
 * Adapter for stored notification messages. Each row shows msg1 as the title, msg2 as the body and
 * the receive time. The row's views are cached in a ViewHolder set as the view's tag, so recycled
 * rows skip findViewById.
 */
package me.zalvanix.sj.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.klob.sdk.utils.TimeUtil;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.model.local.DMessage;

/**
 * 系统通知：未读的标题加粗
 */
public class MessageAdapter extends BaseListAdapter<DMessage> {

	public static class ViewHolder {
		public TextView titleText;
		public TextView contentText;
		public TextView timeText;
	}

	public MessageAdapter(Context context, List<DMessage> datas) {
		super(context, datas);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		final DMessage item = mDataList.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_message_title);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_message_content);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.titleText.setText(item.getMsg1());
		// isRead 1 draws the title in normal style; any other value, such as 0 for unread, draws
		// it bold. The style is set on every bind because a recycled row keeps the previous row's
		// style.
		viewHolder.titleText.setTypeface(null, item.getIsRead() == 1 ? Typeface.NORMAL : Typeface.BOLD);
		viewHolder.contentText.setText(item.getMsg2());
		// An empty or null msg2 hides the body line instead of leaving a blank gap.
		viewHolder.contentText.setVisibility(TextUtils.isEmpty(item.getMsg2()) ? View.GONE : View.VISIBLE);
		// A receiveTime of 0 or below means there is no time, so the text is cleared rather than
		// left over from a recycled row.
		viewHolder.timeText.setText(item.getReceiveTime() > 0 ? TimeUtil.getChatTime(item.getReceiveTime()) : "");
		return convertView;
	}
}
