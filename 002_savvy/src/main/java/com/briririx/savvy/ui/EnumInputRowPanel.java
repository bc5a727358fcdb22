package com.briririx.savvy.ui;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This class provides row format and border/background
 * color for the user input fields panel of ValueEditor.
 */

class EnumInputRowPanel extends javax.swing.JPanel {
        /**
         * The owning <code>ValueEditor</code>.
         */
        final ValueEditor owner;

        /**
         * Takes over the dialog's own entry fields and Add button, so the dialog must create them
         * first.
         */
        EnumInputRowPanel(ValueEditor c) {
            owner = c;

            setOpaque(true);
            setBorder(ValueEditor.ROW_BORDER);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(c.newValueField);
            add(Box.createHorizontalStrut(5));
            add(c.newTextField);
            add(Box.createHorizontalGlue());
            add(c.addButton);
        }

        /**
         * Fixed padding, regardless of the border.
         */
        public Insets getInsets() {
            return ValueEditor.ROW_INSETS;
        }

}
