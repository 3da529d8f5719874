/*
 * Masks sensitive words in user text, using the list from KeywordFilter.
 */
package me.zalvanix.sj.utils;

import android.text.TextUtils;

import me.zalvanix.sj.MyApp;

public class TextFilter {

    /**
     * 把词表中的词替换为等长的 *
     */
    public static String getSafeContent(String content) {
        if (TextUtils.isEmpty(content)) return content;
        for (String word : KeywordFilter.getInstance().getWords(MyApp.getInstance())) {
            if (content.contains(word)) {
                // Builds a run of * as long as the word, so a three-character word becomes ***;
                // null or empty content is returned unchanged.
                content = content.replace(word, new String(new char[word.length()]).replace('\0', '*'));
            }
        }
        return content;
    }
}
