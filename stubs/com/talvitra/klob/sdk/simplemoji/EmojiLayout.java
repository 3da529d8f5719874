// Stand-in for the klob SDK's EmojiLayout: an input bar (an edit text and a send button) laid over the bottom of
// the activity's content; show() opens it with the keyboard, hide() closes both. Emoji come from the keyboard.
package com.talvitra.klob.sdk.simplemoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class EmojiLayout {
    public EditText mEmojiconEditText;
    private final LinearLayout mBar;
    private final InputMethodManager mImm;

    public EmojiLayout(Activity activity, View.OnClickListener onSend) {
        mImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mBar = new LinearLayout(activity);
        mBar.setBackgroundColor(Color.WHITE);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mEmojiconEditText = new EditText(activity);
        mBar.addView(mEmojiconEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText("发送");
        send.setOnClickListener(onSend);
        mBar.addView(send);
        mBar.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        mBar.setVisibility(View.VISIBLE);
        mEmojiconEditText.requestFocus();
        mImm.showSoftInput(mEmojiconEditText, 0);
    }

    public void hide() {
        mImm.hideSoftInputFromWindow(mEmojiconEditText.getWindowToken(), 0);
        mBar.setVisibility(View.GONE);
    }
}
