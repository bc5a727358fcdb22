/*
 * Menu item that opens a CreateDialog on the stored frame. Constructing the dialog is the whole
 * action, and no reference to it is kept.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.JFrame;

public class DirPhantomAction extends DMenuItem
    {
        private JFrame frame;
        
        public DirPhantomAction(JFrame frame)
            {
                super(Toolbox.getString("MENU_DIR_PHANTOM"));
                this.frame=frame;
            }
        
        @Override
        void performAction()
            {
                new CreateDialog(frame);
            }
    }
