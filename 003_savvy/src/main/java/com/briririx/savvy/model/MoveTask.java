/*
 * Runs controller.move(row, col) with the given coordinates and passes any Exception to
 * errorHandler.reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Objects;

/**
 Task that runs the controller's move and reports any failure.
 */
class MoveTask implements Runnable {
	final ProgressListener errorHandler;
	final Action controller;
	final int row, col;


	MoveTask (Device device,
						Action controller,
						int row,
						int col,
						ProgressListener errorHandler) {
		this.controller = controller;
		this.row = row;
		this.col = col;
		this.errorHandler = errorHandler;
		// The device is only checked for null, not kept.
		Objects.requireNonNull(device);
	}


	public void run () {
		try {
			controller.move(row, col);
		}
		catch (Exception e) {
			errorHandler.reportError(e);
		}
	}
}
