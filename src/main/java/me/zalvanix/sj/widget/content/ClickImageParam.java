/*
 * Carries what an image view needs to open the pager: the address list, the start index and
 * whether deletion is allowed. The one-address constructor builds a new mutable list holding that
 * address at position 0, with editing turned off.
 */
package me.zalvanix.sj.widget.content;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片视图的 tag：点开后看的图片地址、从第几张开始、可否编辑（见 ClickSmallImage）
 */
public class ClickImageParam {
    public List<String> urls;
    public int pos;
    public boolean needEdit;

    public ClickImageParam(List<String> urls, int pos, boolean needEdit) {
        this.urls = urls;
        this.pos = pos;
        this.needEdit = needEdit;
    }

    /** 单张图片 */
    public ClickImageParam(String url) {
        this(new ArrayList<String>(), 0, false);
        urls.add(url);
    }
}
