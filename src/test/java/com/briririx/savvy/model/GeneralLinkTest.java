package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.ui.HexConverterFrame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The FB page link "HexConverter" opens the hex converter, which converts what is typed.
 * The "Autotune" link opens the tuner only on its function block (686); without one it is refused.
 */
class GeneralLinkTest {
    @Test
    void hexConverterLinkOpensAWorkingConverter() throws Exception {
        ProgramFixture.window();
        ProgramFixture.closeDialogs();
        GeneralLink link = new GeneralLink("HexConverter", "", "Hex", null);
        SwingUtilities.invokeAndWait(() -> link.onDrag(null, null, null));
        HexConverterFrame f = ProgramFixture.waitFor(HexConverterFrame.class, 5000);
        assertNotNull(f, "converter window");
        try {
            SwingUtilities.invokeAndWait(() -> {
                ProgramFixture.components(f, JTextField.class).get(0).setText("-2");
                ProgramFixture.components(f, JButton.class).get(0).doClick();
            });
            assertEquals(" FFFF FFFF FFFF FFFE", ProgramFixture.components(f, JLabel.class).get(0).getText());
        } finally {
            SwingUtilities.invokeAndWait(f::dispose);
        }
    }

    @Test
    void autotuneLinkWithoutItsBlockIsRefused() throws Exception {
        ProgramFixture.window();
        ProgramFixture.closeDialogs();
        GeneralLink link = new GeneralLink("Autotune", "", "Autotune", null);
        SwingUtilities.invokeLater(() -> link.onDrag(null, null, null));
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "refusal");
        assertEquals("Invalid Link for Autotune", ProgramFixture.components(d, JOptionPane.class).get(0).getMessage());
        SwingUtilities.invokeAndWait(d::dispose);
    }
}
