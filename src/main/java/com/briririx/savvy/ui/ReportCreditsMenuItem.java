package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Shows the vendor server's credits report.
 */
public class ReportCreditsMenuItem extends DMenuItem {

    public ReportCreditsMenuItem() {
        super(Toolbox.getString("MENU_REPORT_CREDITS"));
    }

    @Override
    void performAction() throws IOException {
        InfoWindow.show(getText(), ECommerce.fetchReport("credits"));
    }
}
