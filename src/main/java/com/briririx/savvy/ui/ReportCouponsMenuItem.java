package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Shows the vendor server's coupons report.
 */
public class ReportCouponsMenuItem extends DMenuItem {

    public ReportCouponsMenuItem() {
        super(Toolbox.getString("MENU_REPORT_COUPONS"));
    }

    @Override
    void performAction() throws IOException {
        InfoWindow.show(getText(), ECommerce.fetchReport("coupons"));
    }
}
