/*
 * Builds one function block from a block description and adds it to the container. When a point
 * was given, it also places the block's graphic there. The block number picks the next free index,
 * the new block is added, and only then is its graphic stored and committed. Only the constructor
 * that takes a point checks whether the container can take the block.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

public class AddFunctionBlockMenuItem extends DMenuItem {

	private FunctionBlockInfo block;
	private BlockContainer blocks;
	private UserGraphicPoint point = null;

	public AddFunctionBlockMenuItem(FunctionBlockInfo block, BlockContainer blocks) {
		super(block.label);
	    this.block = block;
	    this.blocks = blocks;
	}

	public AddFunctionBlockMenuItem(FunctionBlockInfo block, BlockContainer blocks,
			UserGraphicPoint point) {
		super(block.label);
	    this.block = block;
	    this.blocks = blocks;
	    this.point = point;
	    updateEnabled();
	}

	@Override
	void performAction() {
		// The index comes from the container for this block number, so repeated adds of the same
		// block type get distinct indexes.
		int inbx = blocks.nextIndex(block.number);
		FunctionBlock fb = new FunctionBlock(blocks, block, inbx);
		blocks.addBlock(fb);
		// With no point there is no location to draw at, so only the model gets the block; a
		// device without user data also gets no graphic.
		if (point != null) {
			UserData ud = blocks.getDevice().getUserData();
			if (ud != null) {
				ud.addBlockGraphic(fb, point, block.compact,
						UserData.DEFAULT_ORIENTATION);
				// Commit runs after the graphic is added, so the stored user data includes the new
				// block.
				ud.commit();
			}
		}
	}

	/**
	 * Public so callers can refresh the enabled state after the container changes; it disables the
	 * item when canAdd rejects this block.
	 */
	public void updateEnabled() {
		setEnabled(blocks.canAdd(block));
	}

}
