/*
 * Holds the server key that SY277SDK.pay passes to RSAUtil.encryptByPublic to wrap the AES key.
 */
package com.sy277.sdk.encrypt;

public class RSAEncrypt {
    /** 服务器的 RSA 公钥（X.509，Base64） */
    public static final String pub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDadx5kIzjkWG5AYyuEqalnyuLH18oGOli+bfKgoRaXNGbwXTL8Zft3VnXhmUW6DJzsFVUooG+SpaLY/N5+oyydoKXzkfH8BOklmFOz1NRaR11O1E2778mZK6/SYFm3ebo0i07dD7Pl5tPa3FXAs+0S1B962w/0dA2veNxmI+UyXwIDAQAB";
}
