/*
 * Swing action listener that asks the user to confirm, then discards its fixed order item through
 * ECommerce.discardItem.
 */
package com.briririx.savvy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JOptionPane;

class DiscardCouponListener implements ActionListener {
    final OrderItem coupon;

    DiscardCouponListener(OrderItem coupon) {
        Objects.requireNonNull(coupon);
        this.coupon = coupon;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Option type 2 is OK_CANCEL_OPTION and message type 2 is WARNING_MESSAGE.
        int i = JOptionPane.showConfirmDialog(null, Toolbox.getString("DIALOG_DISCARD_COUPON"), Toolbox.getString("DIALOG_DISCARD_COUPON_TITLE"), 2, 2, Toolbox.getIcon("wrenchWarn.jpg"));
        // Only OK (0) discards; Cancel (2) or closing the dialog (-1) does nothing.
        if (i == 0) {
            ECommerce.discardItem(this.coupon);
        }
    }
}
