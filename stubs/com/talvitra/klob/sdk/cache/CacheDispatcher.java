// Stand-in for the klob SDK's CacheDispatcher: runs ACacheTasks one after another as they are queued, so a read
// queued after a write sees it. They run at once, not on a worker thread, so that the answer (posted to the main
// looper) is there when Robolectric idles the looper.
package com.talvitra.klob.sdk.cache;

public class CacheDispatcher {

    private final ACache mCache;

    CacheDispatcher(ACache cache) {
        mCache = cache;
    }

    public void addGetTask(final ACacheTask task) {
        task.get(mCache);
    }

    public void addPutTask(final ACacheTask task) {
        task.put(mCache);
    }
}
