package cn.zenmerel.uartlib.util;

/**
 * Stand-in for the WCH uart library's FormatUtil: the first len bytes as upper-case hex pairs
 * separated by spaces.
 */
public class FormatUtil {

    public static String bytesToString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
