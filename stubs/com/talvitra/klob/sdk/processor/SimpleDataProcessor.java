// Stand-in for the klob SDK's SimpleDataProcessor: runs the handler's start() on a worker thread, then over()
// on the main thread.
package com.talvitra.klob.sdk.processor;

import com.talvitra.klob.sdk.concurrent.SimpleTask;

public class SimpleDataProcessor {

    public SimpleDataProcessor(final SimpleDataHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.start();
                SimpleTask.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.over();
                    }
                });
            }
        }).start();
    }
}
