/*
 * Encodes bytes as Base64 with NO_WRAP, so the output never has line breaks.
 */
package com.sy277.sdk.encrypt;

public class Base64 {
    public static byte[] encodeBase64(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
