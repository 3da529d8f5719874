// Stand-in for the klob SDK's CacheFactory: a CacheDispatcher over the app's ACache.
package com.talvitra.klob.sdk.cache;

import android.content.Context;

public class CacheFactory {

    public static CacheDispatcher create(Context context) {
        return new CacheDispatcher(ACache.get(context));
    }
}
