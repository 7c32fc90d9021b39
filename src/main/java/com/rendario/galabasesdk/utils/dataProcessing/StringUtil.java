/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16-byte digest as 32 hex characters.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtil {

    /**
     * 32 位 MD5 十六进制串；upperCase 为 true 时大写。input 为 null 时返回 ""
     */
    public static String md5Decode32(String input, boolean upperCase) {
        if (input == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into the range 0 to 255 before
                // formatting, so byte -1 prints as "ff" rather than a sign-extended value.
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
