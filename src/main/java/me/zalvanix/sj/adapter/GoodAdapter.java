/*
 * Lists shop goods with image, point price, title and stock. bindView either reuses the ViewHolder
 * kept in a recycled row's tag or inflates item_good and creates one. ViewHolder.bindData then
 * fills the views from the Good at that position.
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
import me.zalvanix.sj.model.bmob.Good;

public class GoodAdapter extends BaseListAdapter<Good> {
    public GoodAdapter(Context context, List<Good> list) {
        super(context, list);
    }

    public GoodAdapter(Context context, List<Good> list, FootUpdate.LoadMore load) {
        super(context, list, load);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_good, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Good entity = getItem(position);

        holder.bindData(entity);
        return convertView;
    }

    /**
     * Caches the five item_good views of a row so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private ImageView img;
        private TextView price;
        private TextView title;
        private ImageView productOos;
        private TextView stock;

        public ViewHolder(View view) {
            initViews(view);
        }

        private void initViews(View root) {
            img = (ImageView) root.findViewById(R.id.img);
            productOos = (ImageView) root.findViewById(R.id.product_oos);
            title = (TextView) root.findViewById(R.id.title);
            price = (TextView) root.findViewById(R.id.price);
            stock = (TextView) root.findViewById(R.id.stock);
        }

        public void bindData(Good entity) {
            ImageLoadTool.getInstance().loadImage(img, entity.getImg());
            // The price is shown as the number followed by the points unit; for example, 50
            // becomes "50积分".
            price.setText(entity.getPrice() + "积分");
            title.setText(entity.getTitle());
            // Zero or negative stock shows the out-of-stock overlay, and any positive stock hides
            // it again, which matters for recycled rows that showed it before.
            if (entity.getStock() <= 0) {
                productOos.setVisibility(View.VISIBLE);
            } else {
                productOos.setVisibility(View.GONE);
            }
            stock.setText("库存"+entity.getStock());
        }
    }
}
