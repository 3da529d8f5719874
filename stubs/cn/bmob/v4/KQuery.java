// Stand-in for the maker's cn.bmob.v4.KQuery: a BmobQuery that starts with the app-wide page size LIMIT_COUNT;
// setLIMIT_COUNT changes this query's page size only.
package cn.bmob.v4;

import cn.bmob.v3.BmobQuery;

public class KQuery<T> extends BmobQuery<T> {
    public static int LIMIT_COUNT = 20;

    public KQuery() {
        setLimit(LIMIT_COUNT);
    }

    public void setLIMIT_COUNT(int count) {
        setLimit(count);
    }
}
