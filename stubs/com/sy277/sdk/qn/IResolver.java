// Replacement for the DNS library's API (no registry serves this version); dnsjava does the queries.
package com.sy277.sdk.qn;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface IResolver {
    /** The A records of the domain, empty when it has none. */
    Record[] resolve(String domain) throws IOException;

    static Record[] query(Resolver resolver, String domain) throws IOException {
        Message query = Message.newQuery(org.xbill.DNS.Record.newRecord(Name.fromString(domain, Name.root), Type.A, DClass.IN));
        List<Record> records = new ArrayList<>();
        for (org.xbill.DNS.Record r : resolver.send(query).getSection(Section.ANSWER)) {
            if (r instanceof ARecord) records.add(new Record(((ARecord) r).getAddress().getHostAddress()));
        }
        return records.toArray(new Record[0]);
    }
}
