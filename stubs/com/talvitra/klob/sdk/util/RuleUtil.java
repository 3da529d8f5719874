// Stand-in for the klob SDK's RuleUtil: mainland mobile numbers (11 digits, 13x-19x) and e-mail addresses.
package com.talvitra.klob.sdk.util;

import java.util.regex.Pattern;

public class RuleUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
