package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

/** Loads the saved coupons from the preferences; run via invokeAndWait */

class LoadCouponsTask implements Runnable {

    @Override
    public void run() {
        try {
            // A null default is passed when nothing is stored; how loadSaved treats null is up to
            // it, and any exception is only logged.
            ECommerce.loadSaved(Toolbox.prefs.getByteArray("CouponManager-contents", null));
        } catch (Exception x) {
            Toolbox.logException(x);
        }
    }
}
