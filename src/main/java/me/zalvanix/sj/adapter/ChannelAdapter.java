/*
 * Renders each Channel into an item_channel row. bindView inflates a row only when no recycled
 * view is supplied and caches a ViewHolder in the view's tag. It then fetches the Channel at that
 * position and has the holder fill the row. Labels that depend on a positive amount are shown or
 * hidden per row.
 */
package me.zalvanix.sj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.widget.klist.FootUpdate;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.model.bmob.Channel;

/**
 * 频道数据
 */
public class ChannelAdapter extends BaseListAdapter<Channel> {

    public ChannelAdapter(Context context, List<Channel> datas) {
        super(context, datas);
    }

    public ChannelAdapter(Context context, List<Channel> datas, FootUpdate.LoadMore loadMore) {
        super(context, datas, loadMore);
    }

    /**
     * Keeps the looked-up child views so a recycled row skips repeated findViewById calls.
     */
    public static class ViewHolder {
        public ImageButton fav;
        public ImageView img;
        public TextView title;
        public TextView dis;
        public TextView jfs;
        public RelativeLayout personal_info;
        public TextView consumeExp;
        public TextView awardExp;
        
        public ViewHolder(View view) {
            initViews(view);
        }
        
        /* 初始化view 获取 id */
        private void initViews(View root) {
            jfs = (TextView) root.findViewById(R.id.text_jfs);
            img = (ImageView) root.findViewById(R.id.img_chanel);
            title = (TextView) root.findViewById(R.id.text_title);
            dis = (TextView) root.findViewById(R.id.text_dis);
            fav = (ImageButton) root.findViewById(R.id.fav_check);
            personal_info = (RelativeLayout) root.findViewById(R.id.personal_info);
            consumeExp = (TextView) root.findViewById(R.id.consumeExp);
            awardExp = (TextView) root.findViewById(R.id.awardExp);
        }
        
        /* 重置view */
        public void bindData(Context context, Channel entity) {
            // Both branches set the text and the visibility, because a recycled row may still show
            // the previous channel's values; getJFS() of 50 shows "积分>=50", while 0 hides the
            // label.
            if(entity.getJFS() > 0) {
                jfs.setText("积分>=" + entity.getJFS());
                jfs.setVisibility(View.VISIBLE);
            }else {
                jfs.setText("");
                jfs.setVisibility(View.GONE);
            }
            //消耗积分
            if(entity.getConsumeExp() > 0) {
                consumeExp.setText("扣除" + entity.getConsumeExp());
                consumeExp.setVisibility(View.VISIBLE);
            }else {
                consumeExp.setText("");
                consumeExp.setVisibility(View.GONE);
            }
            //赠送积分
            if(entity.getAwardExp() > 0) {
                // Only visibility changes here; this label's text is never set by the holder.
                awardExp.setVisibility(View.VISIBLE);
            }else {
                awardExp.setVisibility(View.GONE);
            }
            // Loads the image from the URL that the channel's file gives for this context.
            ImageLoadTool.getInstance().loadImage(img, entity.getImgFile().getFileUrl(context));
            title.setText(entity.getTitle());
            dis.setText(entity.getDescription());
        }
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is stored as the tag that the else branch reads back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_channel, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Channel entity = mDataList.get(position);
        holder.bindData(mContext, entity);// 绑定数据
        return convertView;
    }
    
    
}
