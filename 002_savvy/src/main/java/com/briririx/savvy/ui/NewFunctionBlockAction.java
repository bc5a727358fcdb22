/*
 * Menu item that opens the function-block dialog for a container, folder and position. The item
 * stays disabled when the container is not editable. The dialog is parented to the frame that
 * holds the given component.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Component;

public class NewFunctionBlockAction extends DMenuItem
    {
        private BlockContainer model;
        private UserGraphicPoint folder;
        private int posX;
        private int posY;
        private Component component;

        public NewFunctionBlockAction(BlockContainer model, UserGraphicPoint folder, int posX, int posY, Component component)
            {
                super(Toolbox.getString("MENU_NEW_FUNCTION_BLOCK"),component);
                
                this.model=model;
                this.folder=folder;
                this.posX=posX;
                this.posY=posY;
                this.component=component;
                // The editable state is read once, at construction, and is not re-checked later.
                setEnabled(model.isEditable());
            }

        @Override
        void performAction()
            {
                // The frame is looked up from the component at run time and not stored.
                new FbDialog(model,folder,posX,posY,ViewUtils.getFrame(component));
            }
    }
