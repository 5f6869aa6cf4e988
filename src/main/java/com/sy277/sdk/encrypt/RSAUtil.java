/*
 * Decodes the Base64 key, encrypts the data's UTF-8 bytes through OkHttpHelper.encryptByPublicKey,
 * and returns the ciphertext as NO_WRAP Base64.
 */
package com.sy277.sdk.encrypt;

import com.sy277.sdk.net.OkHttpHelper;

import java.nio.charset.StandardCharsets;

public class RSAUtil {
    /** 用 Base64 公钥加密，结果为 Base64 文本 */
    public static String encryptByPublic(String data, String publicKey) throws Exception {
        byte[] key = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
        return new String(Base64.encodeBase64(OkHttpHelper.encryptByPublicKey(data.getBytes(StandardCharsets.UTF_8), key)));
    }
}
