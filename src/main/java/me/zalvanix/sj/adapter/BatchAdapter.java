/*
 * List adapter that shows one channel title per row. The recycled row view is cast straight to
 * TextView, so the item_batch layout must be a single TextView.
 */
package me.zalvanix.sj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.model.bmob.Channel;

/**
 * 选择频道的列表，每行一个频道标题
 */
public class BatchAdapter extends BaseListAdapter<Channel> {

    public BatchAdapter(Context context, List<Channel> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no view to reuse; a reused row just gets
            // the new title.
            convertView = mInflater.inflate(R.layout.item_batch, null);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }
}
