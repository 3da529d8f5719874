/*
 * Binds a feed's images into a list item. The constructor finds a single-image view and nine grid
 * slots, sizes each slot to a third of the usable screen width and attaches the given click
 * listener. setData then shows either the single view or one to three grid rows, depending on how
 * many URLs the feed has. It loads each image and tags each view with a ClickImageParam, so
 * ClickSmallImage can open the pager at that position.
 */
package me.zalvanix.sj.widget.content;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.util.photo.PixelUtil;
import com.talvitra.klob.sdk.widget.GifMarkImageView;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.utils.CollectionUtils;

public class ContentArea extends ContentAreaBase {
    private static final String TAG = "ContentArea";


    // 显示图片名
    private static final int[] itemImages = new int[]{R.id.image0, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8};
    private static final int itemImagesMaxCount = itemImages.length;
    /**
     * Slot views indexed like itemImages; setImageUrl fills the first imageCount of them and hides
     * the rest.
     */
    private ImageView images[] = new ImageView[itemImagesMaxCount];


    private int contentMarginBottom = 0;
    private GifMarkImageView imageSingle;
    private View imageLayout;
    private View imageLayout0;
    private View imageLayout1;
    private View imageLayout2;
    ImageLoadTool imageLoad;

    /**
     * 初始化正文内容控件
     *
     * @param rootView 列表item布局
     */
    public ContentArea(View rootView,View.OnClickListener onContentClick,View.OnClickListener onClickSmallImage, ImageLoadTool loadParam) {
        super(rootView,onContentClick);

        imageSingle = (GifMarkImageView) rootView.findViewById(R.id.imageSingle);
        imageSingle.setOnClickListener(onClickSmallImage);
        imageSingle.setFocusable(false);
        imageSingle.setLongClickable(true);

        imageLayout = rootView.findViewById(R.id.imageLayout);
        imageLayout0 = rootView.findViewById(R.id.imagesLayout0);
        imageLayout1 = rootView.findViewById(R.id.imagesLayout1);
        imageLayout2 = rootView.findViewById(R.id.imagesLayout2);
        Resources resources = rootView.getContext().getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();
        int sWidthPix = dm.widthPixels;

        int pxPadding = resources.getDimensionPixelSize(R.dimen.padding_12);

        // Three square slots share the width left after two side paddings and two 3dp gaps; with
        // 1080 px, 36 px padding and 9 px per 3dp this gives (1080 - 72 - 18) / 3 = 330 px.
        int mPxImageWidth = ((sWidthPix - (pxPadding * 2) - (PixelUtil.dp2px(3) * 2)) / 3);
        for (int i = 0; i < itemImagesMaxCount; i++) {
            // Each slot is cast to GifMarkImageView, so the layout must use that class for image0
            // to image8.
            images[i] = (GifMarkImageView) rootView.findViewById(itemImages[i]);
            images[i].setOnClickListener(onClickSmallImage);
            images[i].setFocusable(false);
            images[i].setLongClickable(true);
            ViewGroup.LayoutParams layoutParams = images[i].getLayoutParams();
            layoutParams.width = mPxImageWidth;
            layoutParams.height = mPxImageWidth;
        }

        imageLoad = loadParam;

    }

    public void setData(Feed data) {


        // With no image list, the single view and every image row are hidden, so nothing from an
        // earlier feed stays shown.
        if (CollectionUtils.isNotNull(data.getImgUrls())) {
            setImageUrl(data.getImgUrls());
        } else {
            imageSingle.setVisibility(View.GONE);
            imageLayout0.setVisibility(View.GONE);
            imageLayout1.setVisibility(View.GONE);
            imageLayout2.setVisibility(View.GONE);
        }
    }

    private void setImageUrl(List<String> uris) {

        // Capped at the nine slots.
        int imageCount = uris.size();
        // URLs past the ninth are not shown, but the tags still carry the full list, so the pager
        // can page through all of them.
        if (imageCount > itemImagesMaxCount) {
            imageCount = itemImagesMaxCount;
        }
        // Layout by count: 1 uses the single view, 2 shows row 0, 3 to 6 show rows 0 and 1, and 7
        // to 9 show all three rows.
        if (imageCount == 1) {
            imageSingle.setVisibility(View.VISIBLE);
            imageLayout0.setVisibility(View.GONE);
            imageLayout1.setVisibility(View.GONE);
            imageLayout2.setVisibility(View.GONE);

            ImageLoadTool.getInstance().loadImage(imageSingle, uris.get(0));
            imageSingle.setTag(new ClickImageParam(uris,0,false));
            imageSingle.showGifFlag(uris.get(0));
        } else {
            if (imageCount < 3) {
                imageSingle.setVisibility(View.GONE);
                imageLayout0.setVisibility(View.VISIBLE);
                imageLayout1.setVisibility(View.GONE);
                imageLayout2.setVisibility(View.GONE);
            } else if (imageCount <= 6) {
                imageSingle.setVisibility(View.GONE);
                imageLayout0.setVisibility(View.VISIBLE);
                imageLayout1.setVisibility(View.VISIBLE);
                imageLayout2.setVisibility(View.GONE);
            } else if (imageCount > 6 && imageCount < 10) {
                imageSingle.setVisibility(View.GONE);
                imageLayout0.setVisibility(View.VISIBLE);
                imageLayout1.setVisibility(View.VISIBLE);
                imageLayout2.setVisibility(View.VISIBLE);
            }
            int index = 0;
            for (; index < imageCount; index++) {
                images[index].setVisibility(View.VISIBLE);
                 images[index].setTag(new ClickImageParam(uris,index,false));
                ImageLoadTool.getInstance().loadImageWithAnimate(images[index], uris.get(index));
                if (images[index] instanceof GifMarkImageView) {
                    ((GifMarkImageView) images[index]).showGifFlag(uris.get(index));
                }
            }
            // Hides the slots beyond imageCount (with 5 images, slots 5 to 8), so slots filled by
            // an earlier, larger feed disappear.
            for (; index < itemImagesMaxCount; index++) {
                images[index].setVisibility(View.GONE);
            }
        }
    }

}
