/*
 * Resolves host names for OkHttp through an ordered chain of public DoH and UDP resolvers, and
 * falls back to the system resolver. The constructor orders the resolvers by the default locale's
 * ISO3 country. lookup asks the DnsManager for records and turns each record value into addresses.
 * OkHttpHelper installs a fresh instance on each client it builds for API calls and downloads, and
 * OKDNSMapper calls lookup directly.
 */
package com.sy277.sdk.net;

import okhttp3.Dns;
import com.sy277.sdk.qn.DnsManager;
import com.sy277.sdk.qn.IResolver;
import com.sy277.sdk.qn.NetworkInfo;
import com.sy277.sdk.qn.Record;
import com.sy277.sdk.qn.dns.DnsUdpResolver;
import com.sy277.sdk.qn.dns.DohResolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OKDNS implements Dns {

    /**
     * Stays null if building any resolver throws; lookup then goes straight to the system
     * resolver.
     */
    private DnsManager dnsManager;

    public OKDNS() {
        String areaCode = Locale.getDefault().getISO3Country();
        boolean isChina = "CHN".equals(areaCode);
        try {
            IResolver aliDoh = new DohResolver("https://dns.alidns.com/dns-query");
            IResolver dns114 = new DnsUdpResolver("114.114.114.114");
            IResolver dnsPod = new DnsUdpResolver("119.29.29.29");
            IResolver googleDns2 = new DnsUdpResolver("8.8.4.4");
            IResolver googleDns1 = new DnsUdpResolver("8.8.8.8");
            this.dnsManager = new DnsManager(
                    NetworkInfo.normal,
                    new IResolver[]{
                            isChina ? aliDoh : googleDns2,
                            isChina ? dns114 : googleDns1,
                            isChina ? dnsPod : aliDoh,
                            isChina ? googleDns2 : dns114,
                            isChina ? googleDns1 : dnsPod,
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (dnsManager == null) return Dns.SYSTEM.lookup(hostname);
        try {
            Record[] records = dnsManager.queryRecords(hostname);
            // An empty answer and an IOException both fall through to Dns.SYSTEM, so a failed
            // query does not fail the lookup by itself.
            if (records == null || records.length == 0) {
                return Dns.SYSTEM.lookup(hostname);
            } else {
                List<InetAddress> addressList = new ArrayList<>();
                for (Record record : records) {
                    // When a record value is an IP literal, getAllByName parses it without another
                    // network query; a host name here would be resolved by the system.
                    InetAddress[] arr = InetAddress.getAllByName(record.value);
                    for (InetAddress inetAddress : arr) {
                        if (inetAddress != null) {
                            addressList.add(inetAddress);
                        }
                    }
                }
                return addressList;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Dns.SYSTEM.lookup(hostname);
        }

    }
}
