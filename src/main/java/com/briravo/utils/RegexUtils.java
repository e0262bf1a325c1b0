/*
 * Checks a string against a precompiled pattern for mainland mobile numbers.
 */
package com.briravo.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtils {
    /**
     * 大陆手机号: 11 digits, starting with 1 and then 3-9.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isChinaPhoneLegal(String phone) {
        // Null gives false, because matcher(null) would throw.
        if (phone == null) {
            return false;
        }
        // matches() needs the whole string to fit the pattern, so "+8613812345678" fails.
        return CHINA_PHONE.matcher(phone).matches();
    }
}
