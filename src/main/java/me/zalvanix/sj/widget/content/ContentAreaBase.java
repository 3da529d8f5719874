/*
 * Attaches the given click listener to the root's content_text view; a null listener leaves that
 * view's click handling as it was.
 */
package me.zalvanix.sj.widget.content;

import android.view.View;

import me.zalvanix.sj.R;

/**
 * 动态正文区：点击正文文字（content_text，tag 为 Feed）交给 onContentClick，可为 null
 */
public class ContentAreaBase {

    public ContentAreaBase(View rootView, View.OnClickListener onContentClick) {
        if (onContentClick != null) {
            rootView.findViewById(R.id.content_text).setOnClickListener(onContentClick);
        }
    }
}
