package com.sy277.sdk.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class OKDNSMapper {
    private final static HashMap<String, String> mapper = new HashMap<>();

    private static boolean isInRange(int num, int min, int max) {
        return num > min && num < max;
    }


    public static String getIp(String url) {
        if (mapper.containsKey(url)) return mapper.get(url);
        try {
            List<InetAddress> list = new OKDNS().lookup(url);
            for (InetAddress address : list) {
                if (address == null) continue;
                String ip = address.getHostAddress();
                if (!ip.contains(".")) {
                    continue;
                }
                String ip2 = ip.replace(".", "");
                if (!TextUtils.isDigitsOnly(ip2)) continue;
                String[] spArr = ip.split("\\.");
                if (spArr.length != 4) continue;
                int n0 = Integer.parseInt(spArr[0]);
                int n1 = Integer.parseInt(spArr[1]);
                if (
                        isInRange(n0, 0, 10) ||
                                isInRange(n0, 10, 127) ||
                                isInRange(n0, 127, 224)
                ) {
                    switch (n0) {
                        case 172: {
                            if (isInRange(n1, 15, 32)) {
                                continue;
                            }
                            break;
                        }
                        case 192: {
                            if (n1 == 168) {
                                continue;
                            }
                            break;
                        }
                    }
                } else {
                    continue;
                }
                mapper.put(url, ip);
                return ip;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return url;

    }
}
