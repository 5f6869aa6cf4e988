// Replacement for the DNS library's API: DNS over HTTPS through dnsjava. The system property
// qn.dns.doh (a URL) replaces the server given, so that runs and tests stay on this machine.
package com.sy277.sdk.qn.dns;

import com.sy277.sdk.qn.IResolver;
import com.sy277.sdk.qn.Record;

import java.io.IOException;
import java.time.Duration;

public class DohResolver implements IResolver {
    private final org.xbill.DNS.DohResolver resolver;

    public DohResolver(String url) {
        resolver = new org.xbill.DNS.DohResolver(System.getProperty("qn.dns.doh", url));
        resolver.setTimeout(Duration.ofSeconds(2));
    }

    @Override
    public Record[] resolve(String domain) throws IOException {
        return IResolver.query(resolver, domain);
    }
}
