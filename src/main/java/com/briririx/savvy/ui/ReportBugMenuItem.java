/*
 * Opens a bug-report URL built from header and footer text. The alt, ctrl, alt-shift and
 * ctrl-shift handlers instead send users at engineer level or above to a dialog of debug options.
 * That dialog's radio group picks one of eight actions: saving a diagnostics file, opening one of
 * several debug windows, or showing the preferences dialog. Each debug window and the preferences
 * dialog, except the serial window, first requires accepting a proceed-or-cancel warning, and
 * saving asks before overwriting an existing file.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;
import com.briririx.savvy.model.ModbusRtuSession;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.util.prefs.BackingStoreException;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.text.BadLocationException;

/**
 * A subclass of DMenuItem that will open the bug report URL. Modified clicks offer
 * debug options instead, when the capabilities allow it.
 */

public class ReportBugMenuItem extends DMenuItem {

    /**
     * Parent component for the save-file chooser and its overwrite prompt.
     */
    private AbstractFrame owner;

    public ReportBugMenuItem(AbstractFrame owner) {
        super( Toolbox.getString("MENU_REPORT_BUG") );
        this.owner = owner;
    }

    @Override
    void performAction() throws IOException, URISyntaxException {
        // Header and footer are concatenated directly into the URL passed to the browser.
        String s = Toolbox.bugReportHeader() + Toolbox.bugReportFooter();
        Toolbox.browseUrl( s );
    }

    /**
     * This and the three handlers below all delegate to runDebugAction, so every modified click
     * takes the same debug path.
     */
    @Override
    void performAltAction() throws IOException, URISyntaxException, BackingStoreException, BadLocationException {
        runDebugAction();
    }

    @Override
    void performCtrlAction() throws IOException, URISyntaxException, BackingStoreException, BadLocationException {
        runDebugAction();
    }

    @Override
    void performAltShiftAction() throws IOException, URISyntaxException, BackingStoreException, BadLocationException {
        runDebugAction();
    }

    @Override
    void performCtrlShiftAction() throws IOException, URISyntaxException, BackingStoreException, BadLocationException {
        runDebugAction();
    }

    /**
     * Users below engineer level get the same result as a plain click.
     */
    private void runDebugAction() throws IOException, URISyntaxException, BackingStoreException, BadLocationException {
        if (Capabilities.isEngineerOrAbove()) {
            showDebugOptionsDialog();
        }
        else
            performAction();
    }

    private void showDebugOptionsDialog() throws IOException, BackingStoreException, BadLocationException {
        // Each label comes from a localized string key; the order here matches both the dialog's
        // display order and the if-chain below.
        JRadioButton for_bug = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_REPORT") );
        JRadioButton for_params = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_PARAMETER") );
        JRadioButton for_tcp = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_MBUS_TCP") );
        JRadioButton for_tcp2 = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_MBUS_TCP2") );
        JRadioButton for_rtu = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_MBUS_RTU") );
        JRadioButton for_serial = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_SERIAL") );
        JRadioButton for_vt100 = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_TERMINAL") );
        JRadioButton for_prefs = new JRadioButton( Toolbox.getString("DEBUG_OPTIONS_PREFS") );
        ButtonGroup bg = new ButtonGroup();
        bg.add( for_bug );
        bg.add( for_params );
        bg.add( for_tcp );
        bg.add( for_tcp2 );
        bg.add( for_rtu );
        bg.add( for_serial );
        bg.add( for_vt100 );
        bg.add( for_prefs );
        // Preselecting the first button means pressing OK without a choice saves a debug report;
        // the ButtonGroup keeps exactly one button selected.
        for_bug.setSelected( true );
        Object[] message = {
            Toolbox.getString("DEBUG_OPTIONS_NOTE_1"), Toolbox.getString("DEBUG_OPTIONS_NOTE_2"),
            for_bug, for_params, for_tcp, for_tcp2, for_rtu, for_serial, for_vt100, for_prefs
        };
        int option = JOptionPane.showConfirmDialog( null, message,
            Toolbox.getString("DEBUG_OPTIONS_TITLE"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg")
        );
        // Cancel, close or any other result does nothing; on OK the if-chain runs the branch for
        // the selected button, and since the group allows one selection only one branch runs.
        if ( option == JOptionPane.YES_OPTION ) {
            if ( for_bug.isSelected() )
                saveDebugReport();
            else if ( for_params.isSelected() )
                openParameterDebugWindow();
            else if (for_tcp.isSelected() )
                openTcpDebugWindow();
            else if ( for_tcp2.isSelected() )
                openTcp2DebugWindow();
            else if ( for_rtu.isSelected() )
                openRtuDebugWindow();
            else if ( for_serial.isSelected() )
                openSerialDebugWindow();
            else if ( for_vt100.isSelected() )
                openTerminalDebugWindow();
            else if ( for_prefs.isSelected() )
                openPrefsDebugWindow();
        }
    }

    /**
     * Writes the diagnostics between start and end marker lines into the chosen file as UTF-8; a
     * null file means the user backed out and nothing is written.
     */
    private void saveDebugReport() throws FileNotFoundException, UnsupportedEncodingException, BackingStoreException {
        File file = chooseSaveFile( owner );
        if ( file != null ) {
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(
                    new OutputStreamWriter( new FileOutputStream(file), "UTF-8" )
                );
                // Markers and CRLF terminators are written with print, so the line endings do not
                // depend on the platform.
                pw.print( "# START Acme drive.web savvy debug information file #" );
                pw.print( "\r\n" );
                Toolbox.writeDiagnostics(pw);
                pw.print( "# END Acme drive.web savvy debug information file #" );
                pw.print( "\r\n" );
            } finally {
                // Closing in finally flushes and releases the file even when writeDiagnostics
                // throws.
                if (pw != null) pw.close();
            }
        }
    }

    /**
     * Returns the chosen file, or null when the chooser is cancelled or overwriting an existing
     * file is declined.
     */
    static File chooseSaveFile(Component c) {
        File saveFile = null;
        JFileChooser fc = new JFileChooser();
        int status = fc.showSaveDialog( c );
        if ( status == JFileChooser.APPROVE_OPTION ) {
            saveFile = Toolbox.chosenFile( fc );
            if ( saveFile.exists() ) {
                int response = JOptionPane.showConfirmDialog(c,
                    Toolbox.getString("DIALOG_OVERWRITE"),
                    Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                    Toolbox.getIcon("wrenchWarn.jpg")
                );
                // Only OK keeps the file; cancel or closing the prompt yields null.
                if ( response != JOptionPane.YES_OPTION ) saveFile = null;
            }
        }
        return saveFile;
    }

    private void openParameterDebugWindow() {
        if ( confirmDebugWarning() )
            new DebugParameterFrame();
    }

    private void openTcpDebugWindow() {
        if ( confirmDebugWarning() )
            new ModbusDebugFrame();
    }

    private void openTcp2DebugWindow() throws IOException, BadLocationException {
        if ( confirmDebugWarning() ) {
            // A null address leaves the accepted warning as the only effect.
            InetSocketAddress address = promptSocketAddress();
            if (address != null)
                new ModbusTcpDebugger( address, address.toString() );
        }
    }

    private void openRtuDebugWindow() {
        // The prompted session goes straight to the frame constructor.
        if ( confirmDebugWarning() )
            new ModbusRtuDebugFrame( ModbusRtuSession.promptSession() );
    }

    // opens without the debug warning
    private void openSerialDebugWindow() {
        new SerialDebugFrame(ModbusDebugSession.promptSession());
    }

    private void openTerminalDebugWindow() {
        if ( confirmDebugWarning() )
            new DebugTerminal(false);
    }

    private void openPrefsDebugWindow() {
        if ( confirmDebugWarning() )
            showPreferenceDialog();
    }

    /**
     * Returns true only when the first, proceed button is pressed; the second button has default
     * focus, and closing the dialog returns CLOSED_OPTION, which is not 0.
     */
    private boolean confirmDebugWarning() {
        String title = Toolbox.getString("WARNING");
        String[] buttons = { Toolbox.getString("BUTTON_PROCEED"), Toolbox.getString("BUTTON_CANCEL") };
        String[] message = {
            Toolbox.getString("WARN_DEBUG_0"),
            Toolbox.getString("WARN_DEBUG_1"),
            Toolbox.getString("WARN_DEBUG_1a"),
            Toolbox.getString("WARN_DEBUG_2"),
            Toolbox.getString("WARN_DEBUG_3")
        };
        int response = JOptionPane.showOptionDialog( null, message, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
            Toolbox.getIcon("wrenchWarn.jpg"), buttons, buttons[1]
        );
        return (response == 0);
    }

}
