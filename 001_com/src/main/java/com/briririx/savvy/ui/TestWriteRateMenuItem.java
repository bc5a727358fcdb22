package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceYaskawaF7;

import javax.swing.JOptionPane;

public class TestWriteRateMenuItem extends DMenuItem {

    private DeviceYaskawaF7 device;

    public TestWriteRateMenuItem(DeviceYaskawaF7 device) {
        super("Test Write Rate");
        this.device = device;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void perform() {
        // Asks for the pause between transactions; Cancel returns null and does nothing.
        String resp = (String) JOptionPane.showInputDialog(null,
                "Delay between transactions (ms)","Set Delay",
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"), null, null);
        if (resp != null) {
            // Text that is not a whole number throws here instead of reaching the range check.
            int responseDelay = Integer.parseInt(resp);
            // Accepts 0 to 100 ms inclusive; the test always runs 100 writes.
            if (responseDelay >= 0 && responseDelay <= 100) {
                ResultsDialog.showText("Test Write Rate Results", device.testWriteRate(100, responseDelay));
            } else {
                Toolbox.showError((Object)"range is 0 to 100 ms");
                // Out of range shows an error and asks again.
                retry();
            }
        }
    }



}
