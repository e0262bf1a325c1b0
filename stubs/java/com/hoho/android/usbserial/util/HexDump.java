package com.hoho.android.usbserial.util;

/**
 * Stand-in for usb-serial-for-android's HexDump: byte arrays as hex text. toHexString gives two
 * upper-case digits per byte with nothing between them; dumpHexString gives a readable dump of
 * 16 bytes a line with offsets and the printable characters.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    public static String toHexString(byte[] array, int offset, int length) {
        char[] buf = new char[length * 2];
        int j = 0;
        for (int i = offset; i < offset + length; i++) {
            buf[j++] = HEX_DIGITS[(array[i] >>> 4) & 0x0F];
            buf[j++] = HEX_DIGITS[array[i] & 0x0F];
        }
        return new String(buf);
    }

    public static String dumpHexString(byte[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder result = new StringBuilder();
        for (int line = 0; line < array.length; line += 16) {
            int end = Math.min(line + 16, array.length);
            result.append("\n0x").append(toHexString(new byte[]{
                    (byte) (line >> 24), (byte) (line >> 16), (byte) (line >> 8), (byte) line}));
            StringBuilder text = new StringBuilder();
            for (int i = line; i < line + 16; i++) {
                if (i < end) {
                    result.append(' ').append(toHexString(array, i, 1));
                    char c = (char) (array[i] & 0xFF);
                    text.append(c >= ' ' && c <= '~' ? c : '.');
                } else {
                    result.append("   ");
                }
            }
            result.append(' ').append(text);
        }
        return result.toString();
    }
}
