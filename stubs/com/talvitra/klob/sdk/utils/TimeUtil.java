// Stand-in for the klob SDK's TimeUtil: dates as "yyyy-MM-dd HH:mm:ss" strings (the Bmob format), calendar days
// and the relative times shown in lists and chats.
package com.talvitra.klob.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /** Null when the text does not match the pattern. */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Whether the time lies on another calendar day than today (an unreadable time counts as another day). */
    public static boolean otherDay(String time) {
        Date date = stringToDate(time, FORMAT);
        return date == null || daysBetween(date, new Date()) != 0;
    }

    /** Calendar days from the first date to the second (negative when the second is earlier). */
    public static int daysBetween(Date from, Date to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前"; older times as the date. */
    public static String getThen(String time) {
        Date date = stringToDate(time, FORMAT);
        if (date == null) {
            return time == null ? "" : time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return format(date.getTime(), "yyyy-MM-dd");
    }

    /** Time in milliseconds: "14:05" today, "昨天 14:05", "03-12 14:05" this year, else "2015-03-12 14:05". */
    public static String getChatTime(long time) {
        int days = daysBetween(new Date(time), new Date());
        if (days == 0) {
            return format(time, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(time, "HH:mm");
        }
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        return format(time, c.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
