/*
 * Formats a byte array as hex text; masking with 0xff turns a negative byte into 0..255, so -1
 * gives ff.
 */
package com.lorravel.framework.util;

public class HEXHelper {
    /**
     * @return the bytes as lower-case hex, two digits a byte
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
