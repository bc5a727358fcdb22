/*
 * Runnable that calls refreshLayout on the given dialog, used to queue relayout onto the event
 * thread.
 */
package com.briririx.savvy.ui;

/** Runnable that calls SetAddressDialog.refreshLayout () */
class SetAddressDialogRefresh implements Runnable {

	final SetAddressDialog dialog;

	SetAddressDialogRefresh (SetAddressDialog dia) {
		dialog = dia;
	}

	@Override
    public void run() {
		dialog.refreshLayout();
	}
}
