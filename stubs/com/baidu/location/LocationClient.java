/*
 * Stand-in for the Baidu location SDK's LocationClient, for one-shot requests. The device's position is the newest
 * fix that Android's LocationManager last knew (any provider), with province (admin area) and city (locality) from
 * android.location.Geocoder. start() returns at once; the fix is then handed, on the main thread, to every
 * registered listener (a fix without position, province and city when nothing is known). stop() drops a fix not yet
 * handed on.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mHandler.removeCallbacks(mDeliver);
    }

    /**
     * The fix is only Android's last known one and nothing new is located here, unlike the Baidu
     * SDK's LocationClient, which runs its own positioning.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
        } catch (SecurityException e) {
            // no location permission: nothing is known
        }
        if (last == null) return result;
        result.mLatitude = last.getLatitude();
        result.mLongitude = last.getLongitude();
        if (mOption.mNeedAddress) {
            try {
                List<Address> list = new Geocoder(mContext).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    result.mProvince = list.get(0).getAdminArea();
                    result.mCity = list.get(0).getLocality();
                }
            } catch (IOException e) {
                // no geocoder service: the fix stays without an address
            }
        }
        return result;
    }
}
