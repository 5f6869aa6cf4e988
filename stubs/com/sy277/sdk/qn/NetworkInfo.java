// Replacement for the DNS library's API: the network the queries go out on.
package com.sy277.sdk.qn;

public class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();
}
