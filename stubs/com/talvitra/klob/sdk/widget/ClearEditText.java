// Stand-in for the klob SDK's ClearEditText: an EditText that shows a clear icon on the right while it has focus and
// text; touching the icon empties the field.
package com.talvitra.klob.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearEditText extends EditText {
    private Drawable mClear;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        mClear.setBounds(0, 0, size, size);
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mClear : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (mClear != null) {
            updateIcon();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
