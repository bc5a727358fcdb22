/*
 * Base for one horizontal row in a BlockList. It sets up a label, a delete button and arrow and
 * times icons for subclasses, and each subclass writes its own bytes through writeBytes. Pressing
 * delete removes the row from the enclosing BlockList, which then lays out again.
 */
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

public abstract class InstructionBlock extends Box implements ActionListener {

    protected JLabel label;

    protected JButton deleteButton;

    protected JLabel arrowLabel;
    protected JLabel timesLabel;

    protected AddressSpinner addressSpinner;

    /**
     * Left null here; they are set only by subclasses that use a value field, spinner or dropdown.
     */
    protected AddressField valueField = null;
    protected IntSpinnerBase intSpinner = null;
    protected ModbusInfoButton dropdown = null;

    final ParameterEditorDialog editor;

    /**
     * Writes this row's bytes starting at cursor and returns the index just after them, which
     * BlockList.encode passes to the next row.
     */
    public abstract int writeBytes(byte[] data, int cursor);

    public InstructionBlock(ParameterEditorDialog editor, String labelText) {
        super(BoxLayout.X_AXIS);
        this.editor = editor;

        setBorder(BorderFactory.createEtchedBorder());
        label = new JLabel(labelText);

        label.setSize(200,label.getWidth());

        deleteButton = new JButton();
        // The block listens to its own delete button, so actionPerformed runs when delete is
        // pressed.
        deleteButton.addActionListener(this);
        deleteButton.setMargin(Palette.NO_INSETS);
        deleteButton.setIcon(Toolbox.getIcon("MbTm/Delete.gif"));

        arrowLabel = new JLabel(Toolbox.getIcon("MbTm/Arrow.png"));
        timesLabel = new JLabel(Toolbox.getIcon("MbTm/Times.png"));

    }

    /**
     * The row may stretch across but never grows past its preferred height in a vertical box; the
     * height is taken when laid out, after the subclass has added the row's components.
     */
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(4000, getPreferredSize().height);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The list is found by walking up the component tree, so the row must be inside a
        // BlockList when delete is pressed.
        BlockList list = (BlockList)SwingUtilities.getAncestorOfClass(BlockList.class,this);

        list.removeChild(this);
    }

}
