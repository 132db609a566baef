/*
 * Hashes strings with MD5 and renders the digest as hexadecimal text.
 */
package com.pellalix.xyUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class YYEncryptDecrypt {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" if MD5 is unavailable.
     */
    public static String MD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff yields 0 to 255, printed as two digits, so the 16-byte digest always
                // gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
