package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A dialog form for managing private macro properties
 */
public class EditPrivateMacroDialog extends JOptionPane {

    /**
     * Not yet implemented; tells the user so
     */
    static public void show(Component owner)
    {
        // Nothing is edited; only a notice is shown.
        Toolbox.showMessage("Edit private macro is not yet implemented");
    }

}
