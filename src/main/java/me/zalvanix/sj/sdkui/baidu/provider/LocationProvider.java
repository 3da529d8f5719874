/*
 * Wraps a Baidu LocationClient for a single request with address details. Each call creates its
 * own client and registers a wrapper listener that stops the client on the first result and then
 * passes the result on; after that the client is started. Only the application context is kept, so
 * the provider does not hold an activity.
 */
package me.zalvanix.sj.sdkui.baidu.provider;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：定位一次（带省市），结果在主线程交给 listener
 */
public class LocationProvider {
    private Context mContext;

    public LocationProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @param scanSpan 定位间隔，只有 0：定位一次
     */
    public void requestLocation(final BDLocationListener listener, int scanSpan) {
        final LocationClient client = new LocationClient(mContext);
        LocationClientOption option = new LocationClientOption();
        // Address lookup is turned on so the result carries the city that callers read.
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.stop();
                listener.onReceiveLocation(location);
            }
        });
        client.start();
    }
}
