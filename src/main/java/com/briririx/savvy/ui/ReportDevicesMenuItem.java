package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Shows the vendor server's devices report.
 */
public class ReportDevicesMenuItem extends DMenuItem {

    public ReportDevicesMenuItem() {
        super(Toolbox.getString("MENU_REPORT_DEVICES"));
    }

    @Override
    void performAction() throws IOException {
        InfoWindow.show(getText(), ECommerce.fetchReport("devices"));
    }
}
