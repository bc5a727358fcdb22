package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Shows the vendor server's licences report.
 */
public class ReportLicensesMenuItem extends DMenuItem {

    public ReportLicensesMenuItem() {
        super(Toolbox.getString("MENU_REPORT_LICENSES"));
    }

    @Override
    void performAction() throws IOException {
        InfoWindow.show(getText(), ECommerce.fetchReport("licenses"));
    }
}
