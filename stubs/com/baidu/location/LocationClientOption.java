/*
 * Stand-in for the Baidu location SDK's LocationClientOption: as in the SDK, province and city are looked up only
 * after setIsNeedAddress(true).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean mNeedAddress;

    public void setIsNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }
}
