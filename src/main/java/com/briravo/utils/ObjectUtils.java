package com.briravo.utils;

/**
 * 对象转换工具. Each method gives the default when the value is null or empty.
 */
public class ObjectUtils {

    /**
     * The value as text, or def when it is null or its text is empty.
     */
    public static String convertToStr(Object o, String def) {
        if (o == null) {
            return def;
        }
        String s = o.toString();
        if (s.isEmpty()) {
            return def;
        }
        return s;
    }

    /**
     * The value as an int (numbers directly, text parsed after trimming), or def when it is null
     * or not a number.
     */
    public static int convertToInt(Object o, int def) {
        if (o == null) {
            return def;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
