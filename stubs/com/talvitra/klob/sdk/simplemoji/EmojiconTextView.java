// Stand-in for the klob SDK's EmojiconTextView: a TextView; emoji in the text are drawn by the system font.
package com.talvitra.klob.sdk.simplemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
