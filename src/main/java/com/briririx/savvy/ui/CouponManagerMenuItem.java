package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * A subclass of DMenuItem that will open the coupon manager window.
 */

public class CouponManagerMenuItem extends DMenuItem {

    public CouponManagerMenuItem() {
        super(Toolbox.getString("COUPON_MANAGER_WINDOW"));
    }

    @Override
    void performAction() {
        // Opening goes through the frame's static show method.
        CouponManagerFrame.showWindow();
    }

}
