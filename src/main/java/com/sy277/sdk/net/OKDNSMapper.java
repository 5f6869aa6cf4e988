/*
 * Resolves a host name to one public IPv4 address and caches it per name in a static map for the
 * process. getIp runs a fresh OKDNS lookup and skips any address that is not a dotted four-part
 * number. It also skips any address whose first octet is 0, 10, 127 or 224 and up, and any in
 * 172.16–172.31 or 192.168. The first remaining address is stored and returned. When nothing
 * qualifies or the lookup throws UnknownHostException, the input is returned uncached, so the next
 * call tries again.
 */
package com.sy277.sdk.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class OKDNSMapper {
    private final static HashMap<String, String> mapper = new HashMap<>();

    private static boolean isInRange(int num, int min, int max) {
        // Bounds are exclusive, so isInRange(x, 0, 10) accepts 1 to 9.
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
                String digits = ip.replace(".", "");
                if (!TextUtils.isDigitsOnly(digits)) continue;
                String[] octets = ip.split("\\.");
                if (octets.length != 4) continue;
                int firstOctet = Integer.parseInt(octets[0]);
                int secondOctet = Integer.parseInt(octets[1]);
                // Accepts first octets 1–9, 11–126 and 128–223.
                if (
                        isInRange(firstOctet, 0, 10) ||
                                isInRange(firstOctet, 10, 127) ||
                                isInRange(firstOctet, 127, 224)
                ) {
                    switch (firstOctet) {
                        case 172: {
                            // With exclusive bounds this means 16 to 31, so 172.20.x.x is skipped
                            // but 172.32.x.x is kept.
                            if (isInRange(secondOctet, 15, 32)) {
                                continue;
                            }
                            break;
                        }
                        case 192: {
                            if (secondOctet == 168) {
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
