package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.Toolbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Serial session whose port, framing and slave address are chosen by the user; the caller opens it
 * with a timeout and reads bytes directly.
 */
public class SerialDebugSession {
   private static final BaudRate defaultBaudRate = SerialPortChannel.DEFAULT_BAUD_RATE;

   public static SerialDebugSession promptSession() {
      try {
         SerialDebugSession session = null;
         JPanel panel = new JPanel(new GridBagLayout());
         JLabel portLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
         // A null group lists ports without filtering to the Modbus RTU group.
         SerialPortChannel[] serialPorts = SerialPortChannel.listPorts(null);
         if(serialPorts.length == 0) throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
         JComboBox portChooser = new JComboBox(serialPorts);
         JLabel baudLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
         JComboBox baudChooser = new JComboBox(BaudRate.ALL);
         baudChooser.setSelectedItem(defaultBaudRate);
         // The line framing is user-selectable here, unlike the fixed settings of the RTU session.
         JLabel dataBitsLabel = new JLabel("Data Bits:");
         JComboBox dataBitsChooser = new JComboBox(DataBits.ALL);
         dataBitsChooser.setSelectedItem(SerialPortChannel.DEFAULT_DATA_BITS);
         JLabel parityLabel = new JLabel("Parity:");
         JComboBox parityChooser = new JComboBox(Parity.ALL);
         parityChooser.setSelectedItem(SerialPortChannel.MONITOR_PARITY);
         JLabel stopBitsLabel = new JLabel("Stop Bits:");
         JComboBox stopBitsChooser = new JComboBox(StopBits.ALL);
         stopBitsChooser.setSelectedItem(SerialPortChannel.DEFAULT_STOP_BITS);
         JLabel addrLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
         JTextField addrField = new JTextField("1", 3);

         GridBagConstraints cons = new GridBagConstraints();
         cons.insets = new Insets(2,2,2,2);
         cons.gridy = 0;
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;
         panel.add(portLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(portChooser, cons);
         cons.gridy = 1;
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;
         panel.add(baudLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(baudChooser, cons);
         cons.gridy = 2;
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;
         panel.add(dataBitsLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(dataBitsChooser, cons);
         cons.gridy = 3;
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;
         panel.add(parityLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(parityChooser, cons);
         cons.gridy = 4;
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;
         panel.add(stopBitsLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(stopBitsChooser, cons);
         cons.gridy = 5;
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;
         panel.add(addrLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(addrField, cons);

         int result = JOptionPane.showOptionDialog(null, panel, Toolbox.getString("Setup Serial Debugger"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg"), null, null);
         if(result == 0) {  // OK
            SerialPortChannel port = (SerialPortChannel)portChooser.getSelectedItem();
            BaudRate baudRate = (BaudRate)baudChooser.getSelectedItem();
            DataBits dataBits = (DataBits)dataBitsChooser.getSelectedItem();
            Parity parity = (Parity)parityChooser.getSelectedItem();
            StopBits stopBits = (StopBits)stopBitsChooser.getSelectedItem();
            // A non-numeric address throws NumberFormatException, rethrown unchecked to the
            // caller.
            int address = Integer.parseInt(addrField.getText().trim());
            // The address is range-checked in this dialog but not again in the constructor.
            if(address < 1 || address > 247) throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODP"));
            session = new SerialDebugSession(port, baudRate, dataBits, parity, stopBits, address);
         }
         return session;
      } catch(Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public final int slaveAddress;
   private final SerialConfig serialConfig;
   private final SerialPortChannel port;
   private boolean opened = false;

   private SerialDebugSession(SerialPortChannel port, BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits, int address) {
      this.port = port;
      slaveAddress = address;
      serialConfig = new SerialConfig(port.portName);
      serialConfig.setBitRate(baudRate.bitsPerSecond);
      serialConfig.setDataBits(dataBits.value);
      serialConfig.setParity(parity.value);
      serialConfig.setStopBits(stopBits.value);
      serialConfig.setHandshake(0);
   }

   /**
    * Purges after opening so data buffered before this session is not returned by read.
    */
   public void openPort(int timeout) throws IOException {
      port.open(this, serialConfig, SerialPortChannel.MONITOR_GROUP, timeout);
      port.flushInput();
      opened = true;
   }

   /**
    * Returns whatever the port read call reports, which may be fewer than length bytes.
    */
   public int read(byte[] rcvBuf, int offset, int length) throws IOException {
      return port.read(rcvBuf, offset, length);
   }

   /**
    * Safe to call more than once or before openPort; the port is closed only while this session
    * has it open.
    */
   public void disconnect() {
      if(opened) {
         port.close(this);
         opened = false;
      }
   }

   @Override
   public String toString() {
      return port.toString();
   }

   // rethrows any exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
