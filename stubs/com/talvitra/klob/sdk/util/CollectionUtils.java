// Stand-in for the klob SDK's CollectionUtils: null-or-empty checks on collections.
package com.talvitra.klob.sdk.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotNull(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNull(Collection<?> collection) {
        return !isNotNull(collection);
    }
}
