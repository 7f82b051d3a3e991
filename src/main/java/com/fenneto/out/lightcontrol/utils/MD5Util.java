/*
 * Hashes the text's UTF-8 bytes with MD5 into 32 lowercase hex digits; any failure, null text
 * included, is rethrown as a RuntimeException.
 */
package com.fenneto.out.lightcontrol.utils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * 小写十六进制 MD5
     */
    public static String dmd5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
