package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Shows the vendor server's sales report.
 */
public class ReportSalesMenuItem extends DMenuItem {

    public ReportSalesMenuItem() {
        super(Toolbox.getString("MENU_REPORT_SALES"));
    }

    @Override
    void performAction() throws IOException {
        InfoWindow.show(getText(), ECommerce.fetchReport("sales"));
    }
}
