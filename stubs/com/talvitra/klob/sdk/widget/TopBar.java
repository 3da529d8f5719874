// Stand-in for the klob SDK's TopBar: a title bar built in code with a back button on the left, the title and an
// image button on the right. It stays hidden until KActivity or KFragment sets it up (initTopBarFor*).
package com.talvitra.klob.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopBar extends LinearLayout {
    private final TextView mLeft;
    private final TextView mTitle;
    private final ImageButton mRight;

    public interface onRightImageButtonClickListener {
        void onClick();
    }

    public TopBar(Context context) {
        super(context);
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#45c01a"));
        mLeft = new TextView(context);
        mLeft.setText("〈");
        mTitle = new TextView(context);
        mTitle.setSingleLine();
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        for (TextView t : new TextView[]{mLeft, mTitle}) {
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.WHITE);
        }
        mRight = new ImageButton(context);
        mRight.setBackgroundColor(Color.TRANSPARENT);
        addView(mLeft, new LayoutParams(h, h));
        addView(mTitle, new LayoutParams(0, h, 1));
        addView(mRight, new LayoutParams(h, h));
        setVisibility(GONE);
    }

    /**
     * Shows the bar; a null onLeft hides the back button, a rightIcon of 0 hides the right button.
     */
    public void init(String title, View.OnClickListener onLeft, int rightIcon,
                     final onRightImageButtonClickListener onRight) {
        setDefaultTitle(title);
        mLeft.setVisibility(onLeft == null ? INVISIBLE : VISIBLE);
        mLeft.setOnClickListener(onLeft);
        mRight.setVisibility(rightIcon == 0 ? INVISIBLE : VISIBLE);
        if (rightIcon != 0) {
            mRight.setImageResource(rightIcon);
        }
        mRight.setOnClickListener(onRight == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight.onClick();
            }
        });
        setVisibility(VISIBLE);
    }

    public void setDefaultTitle(String title) {
        mTitle.setText(title);
    }

    public ImageButton getRightImageButton() {
        return mRight;
    }
}
