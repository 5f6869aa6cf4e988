/*
 * Domain lists read once, at class load, from comma-separated system properties, defaulting to one
 * domain. A blank property yields an empty array. Entries are split but not trimmed one by one, so
 * "a, b" keeps a leading space on the second.
 */
package com.sy277.sdk.api;

public class Constant {
    /** 探测的域名（以 "sdk." + 域名 访问），可由系统属性 sy277.https.domains / sy277.http.domains 以逗号分隔配置 */
    public static String[] HTTPS_URLS = domains("sy277.https.domains");
    public static String[] HTTP_URLS = domains("sy277.http.domains");
    public static String REQUEST_URL = "https://sdk.sy277.example/";
    public static String REQUEST_DOMAIN = "sy277";

    private static String[] domains(String key) {
        String value = System.getProperty(key, "sy277.example").trim();
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
