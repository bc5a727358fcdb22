/*
 * Opens the function block dialog for a container at a target point and x, y position, over the
 * frame that holds the given component.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Component;

public class NewFunctionBlockMenuItem extends DMenuItem {

	private BlockContainer blocks;
	private UserGraphicPoint target;
	private int x;
	private int y;
	private Component component;

	public NewFunctionBlockMenuItem(BlockContainer blocks, UserGraphicPoint target,
			int x, int y, Component cmp) {
		super(Toolbox.getString("MENU_NEW_FUNCTION_BLOCK"), cmp);
		this.blocks = blocks;
		this.target = target;
		this.x = x;
		this.y = y;
		this.component = cmp;
		// Enabled only if the container was editable when the item was built; later changes are
		// not picked up.
		setEnabled(blocks.isEditable());
            }

            @Override
            void performAction() {
              // The frame is looked up from the component when the item is chosen, not when it is
              // built.
              new FunctionBlockDialog(blocks, target, x, y, ViewUtils.getFrame(component));
	}

}
