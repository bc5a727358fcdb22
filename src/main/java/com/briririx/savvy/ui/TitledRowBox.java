/*
 * Shows a sequence transfer's name in bold at the left of a bordered background row; its string
 * form is the transfer's own string form.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

class TitledRowBox extends BackgroundBox {
    // Model object
    SequenceTransfer item;

    public TitledRowBox(SequenceTransfer s, boolean n, boolean t) {
        item = s;

        JLabel title = new JLabel(s.name);
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        title.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // t takes precedence over n: if both are true the border is thick navy, and if neither is
        // true the border is white.
        if (t) {
            setBorder(ViewUtils.NAVY_THICK_BORDER);
        } else if (n) {
            setBorder(ViewUtils.NAVY_BORDER);
        } else {
            setBorder(ViewUtils.WHITE_BORDER);
        }


        // A 5-pixel gap before the title and glue after it keep the title at the left edge of the
        // row.
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(title);
        add(Box.createHorizontalGlue());

    }

    @Override
    public String toString() {
        return item.toString();
    }
}
