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

/**
 * Raw serial session for watching and injecting Modbus traffic: no slave address, no framing and
 * no CRC handling, just bytes in and out.
 */
public class ModbusDebugSession {
   private static final BaudRate defaultBaudRate = SerialPortChannel.DEFAULT_BAUD_RATE;

   public static ModbusDebugSession promptSession() {
      try {
         ModbusDebugSession session = null;
         JPanel panel = new JPanel(new GridBagLayout());
         JLabel portLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
         // Lists every port, not only those of the Modbus RTU group.
         SerialPortChannel[] serialPorts = SerialPortChannel.listPorts(null);
         if(serialPorts.length == 0) throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
         JComboBox portChooser = new JComboBox(serialPorts);
         JLabel baudLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
         JComboBox baudChooser = new JComboBox(BaudRate.ALL);
         baudChooser.setSelectedItem(defaultBaudRate);
         JLabel dataBitsLabel = new JLabel("Data Bits:");
         JComboBox dataBitsChooser = new JComboBox(DataBits.ALL);
         dataBitsChooser.setSelectedItem(SerialPortChannel.DEFAULT_DATA_BITS);
         JLabel parityLabel = new JLabel("Parity:");
         JComboBox parityChooser = new JComboBox(Parity.ALL);
         parityChooser.setSelectedItem(SerialPortChannel.MODBUS_PARITY);
         JLabel stopBitsLabel = new JLabel("Stop Bits:");
         JComboBox stopBitsChooser = new JComboBox(StopBits.ALL);
         stopBitsChooser.setSelectedItem(SerialPortChannel.DEFAULT_STOP_BITS);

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

         int result = JOptionPane.showOptionDialog(null, panel, Toolbox.getString("Setup Modbus Debugger"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg"), null, null);
         // Index 0 is OK; cancel or closing the dialog leaves the session null.
         if(result == 0) {  // OK
            SerialPortChannel port = (SerialPortChannel)portChooser.getSelectedItem();
            BaudRate baudRate = (BaudRate)baudChooser.getSelectedItem();
            DataBits dataBits = (DataBits)dataBitsChooser.getSelectedItem();
            Parity parity = (Parity)parityChooser.getSelectedItem();
            StopBits stopBits = (StopBits)stopBitsChooser.getSelectedItem();
            session = new ModbusDebugSession(port, baudRate, dataBits, parity, stopBits);
         }
         return session;
      } catch(Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private final SerialConfig serialConfig;
   private final SerialPortChannel port;
   private boolean opened = false;

   private ModbusDebugSession(SerialPortChannel port, BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) {
      this.port = port;
      serialConfig = new SerialConfig(port.portName);
      serialConfig.setBitRate(baudRate.bitsPerSecond);
      serialConfig.setDataBits(dataBits.value);
      serialConfig.setParity(parity.value);
      serialConfig.setStopBits(stopBits.value);
      serialConfig.setHandshake(0);
   }

   /**
    * Opens under the Modbus debug group and purges, so reads start with bytes arriving after the
    * open.
    */
   public void openPort(int timeout) throws IOException {
      port.open(this, serialConfig, SerialPortChannel.MODBUS_GROUP, timeout);
      port.flushInput();
      opened = true;
   }

   /**
    * Returns only what is already buffered, up to the array length, so a count of zero is possible
    * and the caller polls.
    */
   public int read(byte[] rcvBuf) throws IOException {
      return port.readAvailable(rcvBuf);
   }

   public void write(byte[] sendBuf) throws IOException {
      port.write(sendBuf);
   }

   /**
    * Closing is a no-op unless openPort succeeded, so repeated calls are harmless.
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
