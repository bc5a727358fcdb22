package com.briririx.savvy.ui;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This class provides row format and border/background
 * color for the user input fields panel of EnumDialog.
 */

class EnumInputRowPanel extends javax.swing.JPanel {
        /**
         * The owning <code>EnumDialog</code>.
         */
        final EnumDialog owner;

        /**
         * Takes over the dialog's own entry fields and Add button, so the dialog must create them
         * first.
         */
        EnumInputRowPanel(EnumDialog c) {
            owner = c;

            setOpaque(true);
            setBorder(EnumDialog.ROW_BORDER);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(c.valueField);
            add(Box.createHorizontalStrut(5));
            add(c.textField);
            add(Box.createHorizontalGlue());
            add(c.addButton);
        }

        /**
         * Fixed padding, regardless of the border.
         */
        public Insets getInsets() {
            return EnumDialog.ROW_INSETS;
        }

}
