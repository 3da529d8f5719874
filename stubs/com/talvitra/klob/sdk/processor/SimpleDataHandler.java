// Stand-in for the klob SDK's SimpleDataHandler: start() runs off the main thread, over() on it afterwards.
package com.talvitra.klob.sdk.processor;

public interface SimpleDataHandler {

    void start();

    void over();
}
