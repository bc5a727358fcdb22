package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** A row with a label and a delete button in the setup action list.
 */

abstract class AbstractRowPanel extends Box implements ActionListener {
    
    /**
     * Lays out a bordered row with a label and a delete button. The label and button are not added
     * here, so subclasses must add them.
     */
    AbstractRowPanel(String tip) {
        super(BoxLayout.X_AXIS);
        
        // lay out row contents
        setBorder(BorderFactory.createEtchedBorder());

        label = new JLabel(tip);
        label.setSize(200, label.getWidth());
        
        deleteButton = new JButton();
        deleteButton.addActionListener(this);
        deleteButton.setMargin(Palette.NO_INSETS);
        deleteButton.setIcon(Toolbox.getIcon("canMaster/Delete.gif"));

    }
    
    /**
     * The row may grow wide but keeps its preferred height, taken when laid out, after the
     * subclass has added the row's contents.
     */
    public Dimension getMaximumSize() {
        return new Dimension(4000, getPreferredSize().height);
    }
    
    
    /**
     * The delete button removes this row from the enclosing SetupActionPanel.
     */
    public void actionPerformed(ActionEvent ev) {
        SetupActionPanel p = (SetupActionPanel)SwingUtilities.getAncestorOfClass(SetupActionPanel.class, this);
        p.removeAction(this);
    }

    /** Serialize contents to the byte buffer.
     * Returns the new index into the bytes.
     */
    public abstract int encodeInto(byte[] buf, int pos);
    
    
    protected JLabel label;
    protected JButton deleteButton;
}
