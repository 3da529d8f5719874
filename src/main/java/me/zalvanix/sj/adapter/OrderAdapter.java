/*
 * Lists orders by showing the Good each order refers to, reusing the item_good layout of the goods
 * list. bindView reuses or creates a ViewHolder and fills the image, point price, title and
 * out-of-stock overlay directly from the order's Good.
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
import me.zalvanix.sj.model.bmob.Order;

public class OrderAdapter extends BaseListAdapter<Order> {
    public OrderAdapter(Context context, List<Order> list) {
        super(context, list);
    }

    public OrderAdapter(Context context, List<Order> list, FootUpdate.LoadMore load) {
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

        final Order entity = getItem(position);
        // Each Order must have its Good attached, because it is read without a null check.
        final Good goodinfo = entity.getGood();
        ImageLoadTool.getInstance().loadImage(holder.img, goodinfo.getImg());
        holder.price.setText(goodinfo.getPrice() + "积分");
        holder.title.setText(goodinfo.getTitle());
        // Stock of zero or less shows the out-of-stock overlay; positive stock hides it, so a
        // recycled row does not keep it.
        if (goodinfo.getStock() <= 0) {
            holder.productOos.setVisibility(View.VISIBLE);
        } else {
            holder.productOos.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the four item_good views that this adapter fills.
     */
    public static class ViewHolder {
        private ImageView img;
        private TextView price;
        private TextView title;
        private ImageView productOos;

        public ViewHolder(View view) {
            initViews(view);
        }

        private void initViews(View root) {
            img = (ImageView) root.findViewById(R.id.img);
            productOos = (ImageView) root.findViewById(R.id.product_oos);
            title = (TextView) root.findViewById(R.id.title);
            price = (TextView) root.findViewById(R.id.price);
        }

        /**
         * Binds a Good to the same four views in the same way as the inline code in bindView,
         * appending the points unit to the price; for example, 80 becomes "80积分".
         */
        public void bindData(Good entity) {
            ImageLoadTool.getInstance().loadImage(img, entity.getImg());
            price.setText(entity.getPrice() + "积分");
            title.setText(entity.getTitle());
            if (entity.getStock() <= 0) {
                productOos.setVisibility(View.VISIBLE);
            } else {
                productOos.setVisibility(View.GONE);
            }
        }
    }
}
