// Replacement for the DNS library's API: asks the resolvers in order, first answer with A records wins.
package com.sy277.sdk.qn;

import java.io.IOException;
import java.net.UnknownHostException;

public class DnsManager {
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers;
    }

    public Record[] queryRecords(String domain) throws IOException {
        IOException last = null;
        for (IResolver resolver : resolvers) {
            try {
                Record[] records = resolver.resolve(domain);
                if (records.length > 0) return records;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last != null ? last : new UnknownHostException(domain);
    }
}
