/*
 * ORMLite row for one search record. sendTime has a unique index, so two records with the same
 * timestamp cannot both be stored in one table.
 */
package me.zalvanix.sj.model.local;

import com.j256.ormlite.field.DatabaseField;

/**
 * 搜索记录，每个用户一张表（见 SearchDao）
 */
public class SearchItem {

    @DatabaseField(generatedId = true, columnName = "_id")
    private Integer id;
    @DatabaseField(defaultValue = "")
    private String tag;
    @DatabaseField(uniqueIndexName = "searchitem_sendTime_idx")
    private long sendTime;

    public String getTag() {
        return tag;
    }
}
