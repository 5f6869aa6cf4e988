/*
 * Checks OKDNS and OKDNSMapper against a local DnsServer that answers A records from a given
 * table. dns() puts its address in qn.dns.udp, which DnsUdpResolver uses instead of the server it
 * is given. OKDNS is expected to return the table's addresses in order and to fall back to the
 * system for names not in the table. OKDNSMapper is expected to keep the first public IPv4
 * address, to return the name itself when there is none, and to remember its answer.
 */
package com.sy277.sdk.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class DnsTest {
    private static DnsServer dns(Map<String, List<String>> table) throws Exception {
        DnsServer server = new DnsServer(table);
        // The property is not cleared when the server closes.
        System.setProperty("qn.dns.udp", server.address());
        return server;
    }

    @Test
    public void lookupGivesTheResolversAddressesInOrderElseTheSystems() throws Exception {
        Map<String, List<String>> table = new HashMap<>();
        table.put("game.test", Arrays.asList("203.0.113.5", "198.51.100.7"));
        try (DnsServer ignored = dns(table)) {
            List<String> got = new OKDNS().lookup("game.test").stream().map(InetAddress::getHostAddress).collect(Collectors.toList());
            assertEquals(Arrays.asList("203.0.113.5", "198.51.100.7"), got);
            // sdk.sy277.test is not in the table, and the system lookup is expected to give
            // 127.0.0.1.
            assertEquals("127.0.0.1", new OKDNS().lookup("sdk.sy277.test").get(0).getHostAddress());
        }
    }

    @Test
    public void mapperKeepsTheFirstPublicIpv4() throws Exception {
        Map<String, List<String>> table = new HashMap<>();
        table.put("mixed.test", Arrays.asList("0.1.2.3", "10.1.1.1", "127.0.0.2", "172.20.0.1", "192.168.1.1", "224.0.0.1", "172.32.0.1", "100.64.1.1"));
        table.put("private.test", Arrays.asList("10.0.0.1", "192.168.0.1"));
        try (DnsServer ignored = dns(table)) {
            assertEquals("172.32.0.1", OKDNSMapper.getIp("mixed.test"));
            // With only private addresses, the host name itself comes back.
            assertEquals("private.test", OKDNSMapper.getIp("private.test"));
        }
        // The server is closed here, so this answer can only come from OKDNSMapper's cache.
        assertEquals("from its cache", "172.32.0.1", OKDNSMapper.getIp("mixed.test"));
    }
}
