package com.briririx.savvy.ui;

/**
 * Runnable that refreshes the canvas when run; the owner is kept but run never reads it.
 */
class TaskRunnable implements Runnable {

	final TaskOwner owner;
	final ZoomPanel action;
	
	TaskRunnable(TaskOwner owner, ZoomPanel action) {
		this.owner = owner;
		this.action = action;
	}
	
	@Override
	public void run() {
		action.zoomToFit();
	}
}
