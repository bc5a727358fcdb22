/*
 * Swing action listener that hands its fixed coupon to AuthHeader.useCoupon on every action event.
 */
package com.briririx.savvy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class CouponHandler implements ActionListener {
    final Coupon coupon;

    CouponHandler(Coupon coupon) {
        // A null coupon fails here, at construction, rather than on a later click.
        Objects.requireNonNull(coupon);
        this.coupon = coupon;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AuthHeader.useCoupon(this.coupon);
    }
}
