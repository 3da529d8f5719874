// Stand-in for the klob SDK's CacheDispatcher: runs ACacheTasks one after another on a worker thread, so a
// read queued after a write sees it.
package com.talvitra.klob.sdk.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheDispatcher {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private final ACache mCache;

    CacheDispatcher(ACache cache) {
        mCache = cache;
    }

    public void addGetTask(final ACacheTask task) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.get(mCache);
            }
        });
    }

    public void addPutTask(final ACacheTask task) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.put(mCache);
            }
        });
    }
}
