/*
 * Lists news entries in two row layouts, chosen by how many images an entry has. getItemViewType
 * picks the layout, and getViewTypeCount tells the list there are two, so a recycled row is only
 * reused for its own type. bindView inflates or reuses the matching holder and fills title,
 * category, date and images. Both holders share a base class that looks up the text views and add
 * the image views of their own layout.
 */
package me.zalvanix.sj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.widget.klist.FootUpdate;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.model.bmob.News;
import me.zalvanix.sj.utils.CollectionUtils;

public class NewsAdapter extends BaseListAdapter<News> {
    public NewsAdapter(Context context, List<News> list) {
        super(context, list);
    }

    public NewsAdapter(Context context, List<News> list, FootUpdate.LoadMore load) {
        super(context, list, load);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null image list, or one with at most two images, gives type 0; three or more give type
        // 1. For example, 2 images use the simple layout showing only the first, and 4 use the
        // multiple layout showing the first three.
        return getItem(position).getImgs() == null ? 0 : (getItem(position).getImgs().size() > 2 ? 1 : 0);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        SimpleViewHolder simpleholder = null;
        MultipleViewHolder multipleViewHolder = null;
        if (convertView == null) {
            if (viewType == 0) {
                convertView = mInflater.inflate(R.layout.item_news_simple_img, null);
                simpleholder = new SimpleViewHolder(convertView);
                convertView.setTag(simpleholder);
            } else {
                convertView = mInflater.inflate(R.layout.item_news_mutiple_img, null);
                multipleViewHolder = new MultipleViewHolder(convertView);
                convertView.setTag(multipleViewHolder);
            }
        } else {
            if (viewType == 0) {
                simpleholder = (SimpleViewHolder) convertView.getTag();
            } else {
                multipleViewHolder = (MultipleViewHolder) convertView.getTag();
            }
        }
        final News entity = getItem(position);
        if (viewType == 0) {

            simpleholder.date.setText(entity.getDate());
            simpleholder.title.setText(entity.getTitle());
            simpleholder.type.setText(entity.getType());
            // Type 0 rows can have zero to two images, so the single image view is hidden unless
            // CollectionUtils.isNotNull accepts the list, and then it shows only the first image.
            if (CollectionUtils.isNotNull(entity.getImgs())) {
                simpleholder.img.setVisibility(View.VISIBLE);
                ImageLoadTool.getInstance().loadImage(simpleholder.img, entity.getImgs().get(0));
            } else {
                simpleholder.img.setVisibility(View.GONE);
            }
        } else {
            multipleViewHolder.date.setText(entity.getDate());
            multipleViewHolder.title.setText(entity.getTitle());
            multipleViewHolder.type.setText(entity.getType());
            // Type 1 is chosen only for more than two images, so indexes 0 to 2 exist.
            ImageLoadTool.getInstance().loadImage(multipleViewHolder.img1, entity.getImgs().get(0));
            ImageLoadTool.getInstance().loadImage(multipleViewHolder.img2, entity.getImgs().get(1));
            ImageLoadTool.getInstance().loadImage(multipleViewHolder.img3, entity.getImgs().get(2));
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView title;
        public TextView type;
        public TextView date;

        ViewHolder(View view) {
            initViews(view);
        }

        private void initViews(View root) {
            title = (TextView) root.findViewById(R.id.title);
            type = (TextView) root.findViewById(R.id.type);
            date = (TextView) root.findViewById(R.id.date);
        }
    }

    static class SimpleViewHolder extends ViewHolder {
        public ImageView img;

        /**
         * The base constructor already runs the base class's private initViews; this class's own
         * initViews then repeats that base lookup and adds the image view.
         */
        SimpleViewHolder(View view) {
            super(view);
            initViews(view);

        }

        private void initViews(View root) {
            super.initViews(root);
            img = (ImageView) root.findViewById(R.id.img);
        }
    }

    static class MultipleViewHolder extends ViewHolder {
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;

        /**
         * Follows the same steps as SimpleViewHolder, but looks up the three image views of the
         * multiple-image layout.
         */
        MultipleViewHolder(View view) {
            super(view);
            initViews(view);

        }

        private void initViews(View root) {
            super.initViews(root);
            img1 = (ImageView) root.findViewById(R.id.img1);
            img2 = (ImageView) root.findViewById(R.id.img2);
            img3 = (ImageView) root.findViewById(R.id.img3);
        }
    }
}
