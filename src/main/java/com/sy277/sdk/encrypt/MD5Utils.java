/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex characters; checked exceptions are
 * rethrown as IllegalStateException.
 */
package com.sy277.sdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {
    public static String encode(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two digits, so 0x0a becomes "0a"; a negative byte such as
                // -1 becomes "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
