/*
 * Lazy singleton that holds the sensitive-word list loaded from a raw resource. init reads the
 * file once, trimming each line and skipping blank ones. getWords calls init first, so callers do
 * not need to call them in any order. If reading fails, the stack trace is logged and the words
 * read before the error are kept; the file is not read again.
 */
package me.zalvanix.sj.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;

/**
 * 敏感词表，随应用发布于 res/raw/keywords.txt，每行一个词
 */
public class KeywordFilter {
    private static KeywordFilter sInstance;
    private List<String> mWords;

    public static synchronized KeywordFilter getInstance() {
        if (sInstance == null) {
            sInstance = new KeywordFilter();
        }
        return sInstance;
    }

    /**
     * 读取词表，只读一次
     */
    public synchronized void init(Context context) {
        if (mWords != null) return;
        List<String> words = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.keywords), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) words.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mWords = words;
    }

    public List<String> getWords(Context context) {
        init(context);
        return mWords;
    }
}
