/*
 * Calls the wrapped, non-null menu item's actionPerformed with a null event when run.
 */
package com.briririx.savvy.ui;

import java.util.Objects;

class MenuItemRunnable implements Runnable {
	final DMenuItem item;

	MenuItemRunnable(DMenuItem item) {
		super();
		Objects.requireNonNull(item);
		this.item = item;
	}

	public void run() {
		item.actionPerformed(null);
	}
}
