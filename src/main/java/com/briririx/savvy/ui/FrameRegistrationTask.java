package com.briririx.savvy.ui;

import com.briririx.savvy.model.Directory;

/**
 * Registers the coupon manager frame as a listener with the
 * Directory; run via invokeLater.
 */
class FrameRegistrationTask implements Runnable {

    final CouponManagerFrame frame;

    FrameRegistrationTask(CouponManagerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        // Done on the event thread, from invokeLater in the frame's constructor.
        Directory.addListener(frame);
    }

}
