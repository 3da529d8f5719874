// Stand-in for the klob SDK's IRealTime: a screen that fetches fresh data and redraws itself with it.
package com.talvitra.klob.sdk.app;

public interface IRealTime {

    void getRealTimeData();

    void notifyUI();
}
