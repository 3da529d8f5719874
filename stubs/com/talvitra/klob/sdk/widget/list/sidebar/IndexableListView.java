// Stand-in for the klob SDK's IndexableListView: a ListView; its fast scroller shows the sections of a
// SectionIndexer adapter.
package com.talvitra.klob.sdk.widget.list.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
