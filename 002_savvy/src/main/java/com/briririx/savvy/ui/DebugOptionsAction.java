/*
 * Menu item that opens the bug-report address in a browser. When the debug capability is on, its
 * modifier variants open a dialog of debug tools instead. The selected radio button picks one of
 * seven routes: writing a debug information file to a location chosen in a save dialog, or opening
 * one of several debug and monitor frames. Most frame routes first pass through a proceed/cancel
 * warning. A cancel at the option dialog or the warning ends the action.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;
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

public class DebugOptionsAction extends DMenuItem {
  /**
   * Parent for the save and overwrite dialogs of the debug-file route; the other dialogs in this
   * class use a null parent.
   */
  private AbstractFrame parentComponent;
  public DebugOptionsAction(AbstractFrame parentComponent) {
    super(Toolbox.getString("MENU_REPORT_BUG"));
    this.parentComponent = parentComponent;
  }

  @Override
  void performAction() throws IOException, URISyntaxException {
    // The address and subject are simply joined; no separator is added here.
    Toolbox.browse(Toolbox.getBugReportAddress() + Toolbox.getBugReportSubject());
  }

  /**
   * All four modifier hooks below lead to runDebugAction, so only performAction goes straight to
   * the bug-report page.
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

  // debug options are only offered when the debug capability is present
  private void runDebugAction() throws IOException, URISyntaxException, BackingStoreException, BadLocationException {
    if (Capabilities.isDebugEnabled()) {
      showDebugOptions();
    } else {
      // Without the debug capability, every modifier variant behaves exactly like the plain
      // action.
      performAction();
    }
  }

  private void showDebugOptions () throws IOException, BackingStoreException, BadLocationException {
    JRadioButton button_report = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_REPORT"));
    JRadioButton button_parmview = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_PARAMETER"));
    JRadioButton button_tcp = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_MBUS_TCP"));
    JRadioButton button_tcp_new = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_MBUS_TCP2"));
    JRadioButton button_rtu = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_MBUS_RTU"));
    JRadioButton button_serdbg = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_SERIAL"));
    JRadioButton button_terminal = new JRadioButton(Toolbox.getString("DEBUG_OPTIONS_TERMINAL"));

    // Grouping makes the seven buttons mutually exclusive, and preselecting the report button
    // keeps exactly one selected, so OK always reaches one of the branches below.
    ButtonGroup buttons = new ButtonGroup();
    buttons.add(button_report);
    buttons.add(button_parmview);
    buttons.add(button_tcp);
    buttons.add(button_tcp_new);
    buttons.add(button_rtu);
    buttons.add(button_serdbg);
    buttons.add(button_terminal);

    button_report.setSelected(true);

    // JOptionPane lays out each array element as its own row, so the two notes appear as labels
    // above the radio buttons.
    Object[] debugInfo = new Object[] {
      Toolbox.getString("DEBUG_OPTIONS_NOTE_1"), Toolbox.getString("DEBUG_OPTIONS_NOTE_2"),
      button_report, button_parmview, button_tcp, button_tcp_new, button_rtu, button_serdbg, button_terminal
    };

    int answer = JOptionPane.showConfirmDialog(null, debugInfo,
      Toolbox.getString("DEBUG_OPTIONS_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));

    // YES_OPTION has the same value as OK_OPTION (0), so this is the OK button; Cancel or closing
    // the dialog skips every branch.
    if (answer == JOptionPane.YES_OPTION) {
      if (button_report.isSelected()) {
        writeDebugFile();
      } else if (button_parmview.isSelected()) {
        openParameterView();
      } else if (button_tcp.isSelected()) {
        openHardwareTrace();
      } else if (button_tcp_new.isSelected()) {
        openTcpMonitor();
      } else if (button_rtu.isSelected()) {
        openRtuMonitor();
      } else if (button_serdbg.isSelected()) {
        openSerialMonitor();
      } else if (button_terminal.isSelected()) {
        openTerminal();
      }
    } // else cancel
  }

  private void writeDebugFile() throws FileNotFoundException, UnsupportedEncodingException, BackingStoreException {
    // A null file means the chooser was cancelled or the overwrite was declined, and then nothing
    // is written.
    File outputFile = chooseSaveFile(parentComponent);
    if (outputFile != null) {
      PrintWriter writer = null;
      try {
        // Opening the stream creates or truncates the file; the explicit UTF-8 encoding keeps the
        // output independent of the platform default.
        writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
        writer.print("# START Acme netdrive savvy debug information file #");
        // Line breaks are written as explicit CRLF rather than with println, so the markers end
        // the same way on every platform.
        writer.print("\r\n");
        // Toolbox.writeDebugInfo fills the body between the start and end markers, and it is the
        // only call here that can raise BackingStoreException.
        Toolbox.writeDebugInfo(writer);
        writer.print("# END Acme netdrive savvy debug information file #");
        writer.print("\r\n");
      } finally {
        // Closing in finally flushes the buffered text and releases the file even when
        // writeDebugInfo throws.
        if (writer != null) writer.close();
      }
    }
  }

  /**
   * Shows a save dialog and asks before overwriting an existing file; returns the chosen file, or
   * null on cancel or on a declined overwrite.
   */
  private static File chooseSaveFile(Component frame) {
    File outputFile = null;
    JFileChooser chooser = new JFileChooser();
    int option = chooser.showSaveDialog(frame);
    if (option == JFileChooser.APPROVE_OPTION) {
      outputFile = Toolbox.getChosenFile(chooser);
      if (outputFile.exists()) {
        option = JOptionPane.showConfirmDialog(frame, Toolbox.getString("DIALOG_OVERWRITE"),
            Toolbox.getString("DIALOG_OVERWRITE_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
            Toolbox.getIcon("wrenchWarn.jpg"));
        // Any answer but OK, including closing the confirmation window, discards the selection.
        if (option != JOptionPane.OK_OPTION) outputFile = null;
      }
    }
    return outputFile;
  }

  /**
   * Each frame route below except the serial monitor first calls confirmDebugWarning and opens
   * nothing unless the user chooses Proceed.
   */
  private void openParameterView() {
    if (confirmDebugWarning()) {
      new ParameterDebugFrame();
    }
  }
  private void openHardwareTrace() {
    if (confirmDebugWarning()) {
      new ModbusTcpDebugFrame();
    }
  }
  private void openTcpMonitor() throws IOException, BadLocationException {
    if (confirmDebugWarning()) {
      // A null address ends this route without opening a monitor.
      InetSocketAddress address = promptSocketAddress();
      if (address != null) {
        new ModbusTcpMonitorFrame(address, address.toString());
      }
    }
  }
  private void openRtuMonitor() {
    if (confirmDebugWarning()) {
      new ModbusRtuMonitorFrame(ModbusRtuSession.promptSession());
    }
  }
  private void openSerialMonitor() {
    new SerialDebugFrame(ModbusDebugSession.promptSession());
  }
  private void openTerminal() {
    if (confirmDebugWarning()) {
      new TerminalFrame(false);
    }
  }

  /**
   * The return value is the index of the pressed button, so only Proceed (index 0) yields true;
   * Cancel (1) and closing the window (-1) yield false. Cancel is the initially focused choice.
   */
  private boolean confirmDebugWarning() {
    String[] buttons = { Toolbox.getString("BUTTON_PROCEED"), Toolbox.getString("BUTTON_CANCEL") };
    int answer = JOptionPane.showOptionDialog(null,
                                  new String[] {
      Toolbox.getString("WARN_DEBUG_0"), Toolbox.getString("WARN_DEBUG_1"), Toolbox.getString("WARN_DEBUG_1a"), Toolbox.getString("WARN_DEBUG_2"),
      Toolbox.getString("WARN_DEBUG_3") },
                                  Toolbox.getString("WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"),
                                  buttons, buttons[1]);
    return answer == 0;
  }
}
