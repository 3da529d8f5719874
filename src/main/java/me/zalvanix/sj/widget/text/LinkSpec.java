/*
 * Plain holder for a url string and its start and end positions.
 */
package me.zalvanix.sj.widget.text;

/**
 * 说明：标记新的样式
 */
class LinkSpec {
    String url;
    int start;
    int end;
}
