package com.briririx.savvy.ui;

import com.briririx.savvy.model.DeviceRegistry;

import java.util.Objects;

/**
 * Registers the coupon manager frame as a listener with the device registry.
 * Posted to the Swing thread from the frame's constructor.
 */
class FrameRegistrationTask implements Runnable {
	final CouponManagerFrame frame;

	FrameRegistrationTask(CouponManagerFrame frame) {
		super();
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public void run() {
		// Runs on the Swing thread, so the frame starts getting model events only after it is
		// fully built.
		DeviceRegistry.addListener(frame);
	}
}
