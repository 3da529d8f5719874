/*
 * Click handler that opens the image pager activity at the clicked picture, reading the image
 * list, position and edit flag from the view's tag.
 */
package me.zalvanix.sj.widget.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvitra.klob.sdk.widget.OverridePendingUtil;

import java.util.ArrayList;

import me.zalvanix.sj.sdkui.photo.ImagePagerActivity_;

/**
 * 说明：点击查看大图
 */
public class ClickSmallImage implements View.OnClickListener{

    private Context mContext;

    public ClickSmallImage(Context context){
        mContext = context;
    }
    @Override
    public void onClick(View view){
        // The tag must be a ClickImageParam, as ContentArea sets it, and its urls list must be an
        // ArrayList, or the casts throw.
        ClickImageParam clickImageParam = (ClickImageParam) view.getTag();
        ImagePagerActivity_.IntentBuilder_ builder = ImagePagerActivity_.intent(mContext);
        builder.mArrayUri((ArrayList<String>) clickImageParam.urls).mPagerPosition(clickImageParam.pos).needEdit(clickImageParam.needEdit).start();
        OverridePendingUtil.in((Activity) mContext);
    }
}
