// Stand-in for a LAN device (an M7S) on this machine: no device, it answers only the queries the program's own code shows.
package landevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Answers on UDP 48556 as model/EthernetDaemon frames it (bytes 0-2, the tag, come back in the reply,
 * which goes to the sender): the firmware query 82 02 (AddressUtils' discovery, Device$Factory) with
 * 82 03 01 00, the type query 81 02 82 with 81 03 83 and the M7S type code. Replies go out from the
 * device address; discover local's queries also come in on the discovery address.
 * Start: java -cp target/classes landevice.LanDevice [device address [discovery address]]
 */
public final class LanDevice implements Runnable {
    static final byte M7S = 18; // DeviceType.M7S

    private final DatagramSocket device, listen;
    private LanDevice(DatagramSocket device, DatagramSocket listen) { this.device = device; this.listen = listen; }

    /** Answers from the device address and listens there and on the discovery address. */
    public static void start(String address, String discovery) throws IOException {
        DatagramSocket device = new DatagramSocket(new InetSocketAddress(address, 48556));
        new Thread(new LanDevice(device, device), "LAN device " + address).start();
        if (!discovery.equals(address))
            new Thread(new LanDevice(device, new DatagramSocket(new InetSocketAddress(discovery, 48556))), "LAN device " + discovery).start();
    }

    public void run() {
        byte[] q = new byte[1500];
        for (DatagramPacket p = new DatagramPacket(q, q.length); !listen.isClosed(); p.setLength(q.length)) {
            try {
                listen.receive(p);
                byte[] reply = p.getLength() < 6 ? null
                    : q[3] == (byte) 0x82 && q[4] == 2 ? new byte[] {q[0], q[1], q[2], (byte) 0x82, 3, 1, 0}
                    : q[3] == (byte) 0x81 && q[4] == 2 && q[5] == (byte) 0x82 ? new byte[] {q[0], q[1], q[2], (byte) 0x81, 3, (byte) 0x83, M7S}
                    : null;
                if (reply != null) device.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) { System.err.println(e); }
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "127.0.0.2", args.length > 1 ? args[1] : "127.0.0.1");
    }
}
