/*
 * A Runnable that opens an AutotuneDialog for the owner's parent, passing the given values and
 * listener and that parent's stored mouse event.
 */
package com.briririx.savvy.ui;

class DialogOpener implements Runnable {
	
	DialogOpener(OwnerPanel owner, double[] values, Listener listener)
	{
		this.owner = owner;
		this.values = values;
		this.listener = listener;
	}

	@Override
	public void run() { new AutotuneDialog(owner.parent, values, listener, owner.parent.mouseEvent); }

	final double[] values;
	final Listener listener;
	final OwnerPanel owner;
}
