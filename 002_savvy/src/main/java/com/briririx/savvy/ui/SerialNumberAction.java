package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class SerialNumberAction extends DMenuItem {
  public SerialNumberAction() {
    super(Toolbox.getString("MENU_SERIALIZE"));
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, AbstractFrame.menuShortcutKeyMask));
    setIcon(Toolbox.getIcon("factory.gif"));
  }

  // with a configured serial number file the next number is taken from it, otherwise the user is asked
  @Override
  void performAction() throws IOException {
    String serializeFile = Toolbox.prefs.get("serialize-file", null);
    if (serializeFile != null) {
      uploadSerialNumber(serializeFile);
    } else {
      promptSerialNumber();
    }
  }

  @Override
  void performAltAction() {
    promptSerialNumber();
  }

  private void promptSerialNumber() {
    String defaultValue = Toolbox.prefs.get("serialize-number", "0-4-bb-");
    JTextField dialogTextField = new JTextField(defaultValue, 20);
    Object[] dialogMessage = new Object[] { new JLabel("Serial Number"), dialogTextField };
    int rval = JOptionPane.showOptionDialog(null, dialogMessage, "Set Serial Number",
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null,
      dialogTextField);
    if (rval == JOptionPane.OK_OPTION) {
      int macInt = Device.macToInt(dialogTextField.getText());
      Firmware.applyConfigWord(macInt);
      macInt++;
      Toolbox.prefs.put("serialize-number", Device.formatMac(macInt));
      runOnEventThread();
    }
  }

  private void uploadSerialNumber(String serializeFile) throws IOException {
    URL serializeFileUrl = new URL(serializeFile);
    int macInt = readSerialNumber(serializeFileUrl);
    Firmware.applyConfigWord(macInt);
    writeSerialNumber(serializeFileUrl, macInt + 1);
    Toolbox.prefs.put("serialize-number", Device.formatMac(macInt + 1));
    Toolbox.showMessage("Serialization successful: " + Device.formatMac(macInt));
  }

  private int readSerialNumber(URL serializeFileUrl) throws IOException {
    int macInt = 0;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(serializeFileUrl.openStream()));
      String inputLine = null;
      while ((inputLine = reader.readLine()) != null) {
        if (inputLine.startsWith("serial.number=")) {
          macInt = Device.macToInt(inputLine.substring("serial.number=".length()));
        }
      }
    } finally {
      if (reader != null) reader.close();
    }
    return macInt;
  }

  private void writeSerialNumber(URL serializeFileUrl, int macInt) throws IOException {
    URLConnection serializeFileConnection = serializeFileUrl.openConnection();
    serializeFileConnection.setDoOutput(true);
    serializeFileConnection.connect();
    PrintWriter writer = null;
    try {
      writer = new PrintWriter(serializeFileConnection.getOutputStream());
      writer.println("# This is a computer-generated file.  DO NOT EDIT!");
      writer.println("# it contains the next unused serial number");
      writer.println("serial.number=" + Device.formatMac(macInt));
    } finally {
      if (writer != null) writer.close();
    }
  }

}
