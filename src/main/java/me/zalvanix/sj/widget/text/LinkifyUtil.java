/*
 * Turns matching text in a TextView into link spans and installs a touch listener that hit-tests
 * those spans itself. A tap on a link runs the link; other touches fall through to the view's
 * normal handling.
 */
package me.zalvanix.sj.widget.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 给文字里的网址、邮箱等加链接。点在链接上只打开链接，点在别处仍是文字视图自己的点击
 */
public class LinkifyUtil {

    public static void addLinks(TextView view, int linkifyMask) {
        Spannable text = new SpannableString(view.getText());
        // When nothing matches, the text and touch handling are left as they were.
        if (!Linkify.addLinks(text, linkifyMask)) {
            return;
        }
        view.setText(text);
        view.setOnTouchListener(ON_LINK_TOUCH);
    }

    private static final View.OnTouchListener ON_LINK_TOUCH = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView view = (TextView) v;
            Layout layout = view.getLayout();
            if (layout == null || !(view.getText() instanceof Spanned)) {
                return false;
            }
            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll; x 120 with a left padding of 20 and no scroll gives 100.
            int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
            int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) view.getText()).getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal snaps a tap past the end of a line to its last character, so
            // any x beyond getLineRight counts as a miss.
            if (links.length == 0 || x > layout.getLineRight(line)) {
                return false;
            }
            // Down and move events over a link are consumed as well, so the view's own click does
            // not fire; the link runs only on release.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                links[0].onClick(view);
            }
            return true;
        }
    };
}
