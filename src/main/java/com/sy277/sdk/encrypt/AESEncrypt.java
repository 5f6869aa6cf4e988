/*
 * Encrypts text with AES in ECB mode, using the SDK's AES key string as UTF-8 bytes, and returns
 * Base64 with no line breaks.
 */
package com.sy277.sdk.encrypt;

import com.sy277.sdk.core.SY277SDK;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding，密钥为 getAESKey()，结果为 Base64 文本 */
public class AESEncrypt {
    private static final AESEncrypt instance = new AESEncrypt();

    public static AESEncrypt getInstance() {
        return instance;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes, or cipher.init throws.
        byte[] key = SY277SDK.getInstance().getAESKey().getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(Base64.encodeBase64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }
}
