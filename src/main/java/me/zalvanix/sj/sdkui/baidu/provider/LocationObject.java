/*
 * Serializable value for a chosen place, holding its kind, city and name in public mutable fields.
 * The undefined factory builds the no-location marker with empty strings, and the location screen
 * checks type to detect it.
 */
package me.zalvanix.sj.sdkui.baidu.provider;

import java.io.Serializable;

/**
 * 选择的位置；Undefined 表示不显示位置
 */
public class LocationObject implements Serializable {

    public enum Type {
        Undefined, Normal
    }

    public Type type;
    public String city;
    public String name;

    public LocationObject(Type type, String city, String name) {
        this.type = type;
        this.city = city;
        this.name = name;
    }

    public static LocationObject undefined() {
        return new LocationObject(Type.Undefined, "", "");
    }

    @Override
    public String toString() {
        return "LocationObject{" + type + ", " + city + ", " + name + '}';
    }
}
