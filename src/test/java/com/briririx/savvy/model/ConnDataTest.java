package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.briririx.savvy.ProgramFixture;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** A copied connection (device copy) keeps offsets of its own. */
class ConnDataTest {

    @Test
    void copyHasItsOwnOffsets() throws Exception {
        ProgramFixture.window();
        Device d = DeviceType.createPhantom(DeviceType.LTPB, new StringDeviceAddress("127.0.0.32"), null,
            Device$SoftwareVersion.UNKNOWN, 0);
        d.getFirmware2().addOutgoingConnection(1, 10, 7, InetAddress.getByName("127.0.0.33"));
        Connection c = null;
        for (Object o : d.getEditableItems())
            if (o instanceof IpSourceConnection) c = (Connection) o;
        ConnData original = new ConnData(null, c);
        original.setValueAt(3, 2.0);
        ConnData copy = new ConnData(null, c);
        copy.copyFrom(original);
        copy.setValueAt(3, 5.0);
        assertEquals(2.0, original.getValueAt(3));
        assertEquals(5.0, copy.getValueAt(3));
    }

    /** A connection's target device listed under its USB address is found by its IP. */
    @Test
    void usbDeviceIsFoundByItsIp() throws Exception {
        ProgramFixture.window();
        InetAddress ip = InetAddress.getByName("127.0.0.34");
        Device d = DeviceType.createPhantom(DeviceType.LTPB, new UsbDeviceAddress(ip), null,
            Device$SoftwareVersion.UNKNOWN, 0);
        Directory.addDevice(d);
        assertSame(d, Directory.findByInetAddress(ip));
    }
}
