/*
 * Menu entry, labelled with a fixed prefix plus a function block's label, that opens the block's
 * sfd.dvg sheet and selects the block there. Each of the three perform variants gets a window,
 * opens the target page in it and then selects the block; they differ only in which window is
 * used.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.PortTarget;
import com.briririx.savvy.model.FunctionBlock;

/**
 * Menu item to open the sheet of the function block affecting an item and select it.
 */
@SuppressWarnings("serial")
public class JumpToAffectingFbMenuItem extends DMenuItem {

	private FunctionBlock functionBlock;

	public JumpToAffectingFbMenuItem(FunctionBlock fb) {
		super(Toolbox.getString("MENU_JUMP_TO_AFFECTING_FB") + fb.getLabel());
		this.functionBlock = fb;

		// Disabled while the device is locked.
		setEnabled(!fb.getDevice().isLocked());
	}

	/**
	 * A new PortTarget is built on every call, so each perform variant builds two: one for the
	 * page name and one to open.
	 */
	private PortTarget createSfdSheet() {
		return new PortTarget(functionBlock, "sfd.dvg");
	}

	@Override
	void perform() {
		MainWindow frame = WindowManager.get().getFrontFrame();
		frame.openTarget(createSfdSheet().getPageName(), createSfdSheet());
		frame.select((Item)functionBlock);
	}

	@Override
	void performInNewFrame() {
		MainWindow frame = WindowManager.newFrame(WindowManager.get().getFrontFrame());
		frame.openTarget(createSfdSheet().getPageName(), createSfdSheet());
		frame.select((Item)functionBlock);
	}

	@Override
	void performInNewFrameFront() {
		// The page opens in a new window made from the current front window, and toFront is then
		// called on that earlier front window.
		MainWindow parent = WindowManager.get().getFrontFrame();
		MainWindow frame = WindowManager.newFrame(parent);
		parent.toFront();
		frame.openTarget(createSfdSheet().getPageName(), createSfdSheet());
		frame.select((Item)functionBlock);
	}
}
