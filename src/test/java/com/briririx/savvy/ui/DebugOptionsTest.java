package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Alt + Help > Report bug (engineer level) opens the debug tools; pointed at this
 * machine with no device, each ends at the device's absence.
 */
class DebugOptionsTest {
    private int level;

    @BeforeEach
    void engineer() throws Exception {
        ProgramFixture.window();
        level = Capabilities.getLevel();
        assertTrue(Capabilities.requestLevelChange(Capabilities.LEVEL_ENGINEER, null));
    }

    @AfterEach
    void restore() throws Exception {
        Capabilities.requestLevelChange(level, null);
        for (Window x : Window.getWindows())
            if (x.isShowing() && !(x instanceof WindowFrame)) SwingUtilities.invokeAndWait(x::dispose);
    }

    /** Picks a debug option and proceeds past the debug warning where one comes. */
    private static void choose(String option) throws Exception {
        // Read on the event thread: the level change of the test before rebuilds the menus there.
        WindowFrame w = ProgramFixture.window();
        ReportBugMenuItem[] found = new ReportBugMenuItem[1];
        SwingUtilities.invokeAndWait(() -> found[0] = (ReportBugMenuItem) ProgramFixture.menuItems(
            w.getJMenuBar(), i -> i instanceof ReportBugMenuItem).get(0));
        ReportBugMenuItem item = found[0];
        SwingUtilities.invokeLater(() -> item.actionPerformed(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "", ActionEvent.ALT_MASK)));
        Dialog options = ProgramFixture.waitForDialog(Toolbox.getString("DEBUG_OPTIONS_TITLE"), 10000);
        assertNotNull(options, "debug options");
        SwingUtilities.invokeAndWait(() -> {
            for (JRadioButton b : ProgramFixture.components(options, JRadioButton.class))
                if (b.getText().equals(Toolbox.getString(option))) b.setSelected(true);
            ProgramFixture.components(options, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
        });
        Dialog warning = ProgramFixture.waitForDialog(Toolbox.getString("WARNING"), 3000);
        if (warning != null) {
            JOptionPane p = ProgramFixture.components(warning, JOptionPane.class).get(0);
            SwingUtilities.invokeAndWait(() -> p.setValue(p.getOptions()[0]));
        }
    }

    private static String errorText() throws Exception {
        Dialog error = ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 10000);
        assertNotNull(error, "error shown");
        return String.valueOf(ProgramFixture.components(error, JOptionPane.class).get(0).getMessage());
    }

    @Test
    void modbusTcpGetReachesTheClosedPort() throws Exception {
        choose("DEBUG_OPTIONS_MBUS_TCP");
        ModbusDebugFrame f = ProgramFixture.waitFor(ModbusDebugFrame.class, 5000);
        List<JTextField> fields = ProgramFixture.components(f, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("1");
        });
        JButton get = ProgramFixture.components(f, JButton.class).stream()
            .filter(b -> "get".equals(b.getActionCommand())).findFirst().get();
        SwingUtilities.invokeLater(get::doClick);
        assertTrue(errorText().contains("refused"), "no Modbus TCP device on port 502 here");
    }

    @Test
    void modbusRtuNeedsASerialPort() throws Exception {
        choose("DEBUG_OPTIONS_MBUS_RTU");
        assertTrue(errorText().contains("No serial ports"));
    }

    @Test
    void debugTerminalSendsRawBytes() throws Exception {
        choose("DEBUG_OPTIONS_TERMINAL");
        DebugTerminal t = ProgramFixture.waitFor(DebugTerminal.class, 5000);
        List<JTextField> fields = ProgramFixture.components(t, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("0 0 0 4 132"); // a 3-byte tag, then the bytes
        });
        JButton send = ProgramFixture.components(t, JButton.class).get(0);
        SwingUtilities.invokeLater(send::doClick);
        assertNull(ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 2000), "sent");
        String log = ProgramFixture.components(t, JTextArea.class).get(0).getText();
        assertTrue(log.contains("127.0.0.1") && log.trim().endsWith("04 84"), log);
    }
}
