package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** The rule behind connection popup > Change period: the new period goes to the device's outgoing connection. */
class ConnectionPeriodTest {
    @Test
    void changedPeriodReachesTheOutgoingConnection() throws Exception {
        ProgramFixture.window();
        Device d = DeviceType.createPhantom(DeviceType.LTPB, new StringDeviceAddress("127.0.0.32"), null,
            Device$SoftwareVersion.UNKNOWN, 0);
        d.getFirmware2().addOutgoingConnection(1, 10, 7, InetAddress.getByName("127.0.0.33"));
        connection(d).setDelay(250);   // what ChangePeriodMenuItem does with the user's answer
        assertEquals(250.0, connection(d).getDelay(), 1e-9);
    }

    private static Connection connection(Device d) {
        for (Object o : d.getEditableItems())
            if (o instanceof IpSourceConnection) return (Connection) o;
        throw new AssertionError("no outgoing connection");
    }
}
