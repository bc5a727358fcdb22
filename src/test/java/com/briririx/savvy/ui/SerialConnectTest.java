package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import org.junit.jupiter.api.Test;

/** Directory > Serial > ODE2, PL and ERPL ask for a serial port; with none they report that (needs a device). */
class SerialConnectTest {
    @Test
    void noSerialPortIsReported() throws Exception {
        WindowFrame w = ProgramFixture.window();
        for (String type : new String[] {"TYPE_ODE2", "TYPE_DRIVE_PL", "TYPE_DRIVE_ERPL"}) {
            MenuDriver.directory(w);
            MenuDriver.clickLater(MenuDriver.item(w, x -> x instanceof ConnectDeviceMenuItem && x.getText().equals(Toolbox.getString(type))));
            assertEquals(Toolbox.getString("ERROR_NO_SERIAL_PORTS"), MenuDriver.answer(javax.swing.JOptionPane.OK_OPTION), type);
        }
    }
}
