// Stand-in for the klob SDK's FootUpdate: holds the LoadMore callback type that list adapters are given.
package com.talvitra.klob.sdk.widget.klist;

public class FootUpdate {

    public interface LoadMore {
        void onLoadMore();
    }
}
