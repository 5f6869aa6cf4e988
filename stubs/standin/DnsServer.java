// Stand-in DNS server on loopback UDP for tests and the example: answers A records from the table
// it is given (name -> addresses, in order), and no records for any other name.
package standin;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Section;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DnsServer implements AutoCloseable {
    private final DatagramSocket socket;

    public DnsServer(final Map<String, List<String>> table) throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    Message query = new Message(java.util.Arrays.copyOf(buf, packet.getLength()));
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    Name name = query.getQuestion().getName();
                    answer.addRecord(query.getQuestion(), Section.QUESTION);
                    String key = name.toString(true);
                    // An unlisted name gets an empty answer whose response code stays at the
                    // default of no error, whereas a real DNS server answers a name that does not
                    // exist with NXDOMAIN.
                    for (String ip : table.getOrDefault(key, Collections.emptyList())) {
                        answer.addRecord(new ARecord(name, DClass.IN, 60, InetAddress.getByName(ip)), Section.ANSWER);
                    }
                    byte[] out = answer.toWire();
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, "dns-standin");
        thread.setDaemon(true);
        thread.start();
    }

    /** "127.0.0.1:port", the value for qn.dns.udp. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void close() {
        socket.close();
    }
}
