// Replacement for the DNS library's API: DNS over UDP through dnsjava. The system property
// qn.dns.udp ("host:port") replaces the server given, so that runs and tests stay on this machine.
package com.sy277.sdk.qn.dns;

import com.sy277.sdk.qn.IResolver;
import com.sy277.sdk.qn.Record;

import org.xbill.DNS.SimpleResolver;

import java.io.IOException;
import java.time.Duration;

public class DnsUdpResolver implements IResolver {
    private final SimpleResolver resolver;

    public DnsUdpResolver(String server) throws IOException {
        String[] target = System.getProperty("qn.dns.udp", server + ":53").split(":");
        resolver = new SimpleResolver(target[0]);
        resolver.setPort(Integer.parseInt(target[1]));
        resolver.setTimeout(Duration.ofSeconds(2));
    }

    @Override
    public Record[] resolve(String domain) throws IOException {
        return IResolver.query(resolver, domain);
    }
}
