package com.briririx.savvy.canvas;

import java.util.Objects;

/**
 Task that disposes the painter's current layout and builds a new one.
 */
class Refresher implements Runnable {
	final Painter owner;

	Refresher (Painter owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * The old layout is disposed before the new one is built, so the two are never attached at
	 * once.
	 */
	public void run () {
		if (owner.layout != null)
			owner.layout.dispose();
		// The factory must not return null, because attach is called on the result right away.
		owner.layout = owner.layoutFactory.build(owner.diagram);
		assert (owner.layout != null);
		owner.layout.attach(owner, true);
		// The diagram is told about the painter only when one is set.
		if (owner.diagram != null)
			owner.diagram.setView((Selection) owner);
	}

}
