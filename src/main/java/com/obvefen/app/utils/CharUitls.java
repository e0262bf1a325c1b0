package com.obvefen.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 字符工具: MD5 texts and byte lists.
 */
public class CharUitls {

    /**
     * 32 位小写 MD5 of the UTF-8 bytes. Callers that need upper case add toUpperCase().
     */
    public static String toMD5(String text) {
        byte[] digest = md5(text == null ? "" : text);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 32 位大写 MD5 of the UTF-8 bytes.
     */
    public static String md5Upper32(String text) {
        return toMD5(text).toUpperCase();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bytes of the list in order; a null entry is taken as 0.
     */
    public static byte[] listTobyte(List<Byte> list) {
        if (list == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            Byte b = list.get(i);
            bytes[i] = b == null ? 0 : b;
        }
        return bytes;
    }
}
