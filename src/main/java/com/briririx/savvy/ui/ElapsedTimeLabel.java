package com.briririx.savvy.ui;

import javax.swing.JLabel;

/**
 * Label for the elapsed time.
 */
class ElapsedTimeLabel extends JLabel {

    /**
     * Opaque white background so the label stands out against its container.
     */
    ElapsedTimeLabel() {
        super("Elapsed Time");
        setBackground( Palette.WHITE );
        setOpaque( true );
    }

}
