package com.briririx.savvy.ui;

/**
 * Runnable that refreshes the canvas when run; the owner is kept but run never reads it.
 */
class TaskRunnable implements Runnable {

	final TaskOwner owner;
	final ZoomableCanvas action;
	
	TaskRunnable(TaskOwner owner, ZoomableCanvas action) {
		this.owner = owner;
		this.action = action;
	}
	
	@Override
	public void run() {
		action.refresh();
	}
}
