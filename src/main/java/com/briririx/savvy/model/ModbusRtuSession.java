package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.VersionInfo;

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
 * Builds Modbus RTU requests for function codes 0x03, 0x06 and 0x10 from caller-supplied data
 * bytes, sends them on a serial port and returns a text log of the bytes sent and received.
 */
public class ModbusRtuSession {
   private static final SerialPortGroup serialPortGroup = SerialPortChannel.MODBUS_GROUP;
   private static final BaudRate[] baudRates = BaudRate.ALL;
   private static final BaudRate defaultBaudRate = SerialPortChannel.DEFAULT_BAUD_RATE;

   /**
    * Shows a setup dialog and returns a session, or null if the user cancels. A non-numeric
    * address makes parseInt throw NumberFormatException, which is rethrown unchecked like every
    * other failure here.
    */
   public static ModbusRtuSession promptSession() {
      try {
         ModbusRtuSession session = null;
         JPanel panel = new JPanel(new GridBagLayout());
         JLabel portLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
         SerialPortChannel[] serialPorts = SerialPortChannel.listPorts(serialPortGroup);
         // An empty port list would leave the combo box with nothing to select, so fail before the
         // dialog is shown.
         if(serialPorts.length == 0) throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
         JComboBox portChooser = new JComboBox(serialPorts);
         JLabel baudLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
         JComboBox baudChooser = new JComboBox(baudRates);
         baudChooser.setSelectedItem(defaultBaudRate);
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
         panel.add(addrLabel, cons);
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.WEST;
         panel.add(addrField, cons);

         int result = JOptionPane.showOptionDialog(null, panel, Toolbox.getString("Setup ModbusRTU"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg"), null, addrField);
         // Index 0 is the OK button of an OK_CANCEL option dialog; cancel or closing the window
         // returns something else.
         if(result == 0) {  // OK
            SerialPortChannel port = (SerialPortChannel)portChooser.getSelectedItem();
            BaudRate baudRate = (BaudRate)baudChooser.getSelectedItem();
            int address = Integer.parseInt(addrField.getText().trim());
            // Only 1 to 247 are accepted here; anything outside that range is rejected before a
            // session is built.
            if(address < 1 || address > 247) throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODP"));
            session = new ModbusRtuSession(port, address, baudRate);
         }
         return session;
      } catch(Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private final int slaveAddress;
   private final BaudRate baudRate;
   private final SerialConfig serialConfig;
   private final SerialPortChannel port;
   private final int responseTimeout;
   private boolean opened = false;

   private ModbusRtuSession(SerialPortChannel port, int address, BaudRate baudRate) {
      this.port = port;
      assert address >= 1 && address <= 247;
      slaveAddress = address;
      this.baudRate = baudRate;
      serialConfig = new SerialConfig(port.portName);
      serialConfig.setBitRate(baudRate.bitsPerSecond);
      serialConfig.setDataBits(3);
      serialConfig.setStopBits(0);
      serialConfig.setParity(0);
      serialConfig.setHandshake(0);
      // Timeout in milliseconds: a fixed 50 plus the time for 198000 bits at the line rate, e.g.
      // 9600 bps gives 50 + 20 = 70.
      this.responseTimeout = 50 + 198000 / baudRate.bitsPerSecond;
   }

   private void openPort() {
      // Opening waits at least 300 ms, or four response timeouts if that is longer, e.g. 70 ms
      // gives 280, raised to 300.
      int openTimeout = responseTimeout * 4;
      if(openTimeout < 300) openTimeout = 300;
      port.open(this, serialConfig, serialPortGroup, openTimeout);
      opened = true;
   }

   public void disconnect() {
      if(opened) {
         port.close(this);
         opened = false;
      }
   }

   @Override
   public String toString() {
      return "" + port  + " address " + slaveAddress;
   }

   /**
    * Opens the port on first use. The switch runs while holding the port's monitor, so one request
    * and its reply are not interleaved with another caller's on the same port.
    */
   public String transact(int functionCode, byte[] data) {
      try {
         StringBuffer msg = new StringBuffer();
         if(!opened) openPort();
         synchronized(port) {
            switch(functionCode) {
               case 0x03: readHoldingRegisters(port, data, msg); break;
               case 0x06: writeSingleRegister(port, data, msg); break;
               case 0x10: writeMultipleRegisters(port, data, msg); break;
               default: throw new Exception("unknown function code " + functionCode);
            }
         }
         return msg.toString();
      } catch(Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private void readHoldingRegisters(SerialPortChannel port, byte[] data, StringBuffer msg) throws Exception {
      // Data is start address (2 bytes, big-endian) followed by register count (2 bytes); extra
      // bytes are logged and dropped.
      if(data.length < 4) throw new Exception("not enough data (4 bytes required)");
      if(data.length > 4) msg.append("WARNING: ignoring extra data\n");
      int count = (data[2] & 0xff) << 8 | (data[3] & 0xff);
      byte[] sendBuf = new byte[8];
      sendBuf[0] = (byte)slaveAddress;
      sendBuf[1] = (byte)0x03;
      sendBuf[2] = data[0];
      sendBuf[3] = data[1];
      sendBuf[4] = data[2];
      sendBuf[5] = data[3];
      SerialPortChannel.addCrc(sendBuf);
      discardJunk(port, msg);
      waitInterframe();
      port.write(sendBuf);
      msg.append("-> " + Device.hexDump(sendBuf) + "\n");
      // Sized for a normal reply; e.g. count 10 gives 5 + 20 = 25 bytes.
      byte[] rcvBuf = new byte[5 + count * 2];  // address, fcode, byte count, 2 crc bytes, count * 2 value bytes
      int rcvBytes = port.read(rcvBuf, 0, 2); // get address & function code
      if(rcvBytes == 0) msg.append(VersionInfo.current().version + " timeout\n");
      else if(rcvBytes == 2) {
         // A function code with the high bit set (0x83) marks an exception reply, which is only 3
         // more bytes: error code and CRC.
         if((rcvBuf[1] & 0xff) > 0x80)     // exception response
            rcvBytes = port.read(rcvBuf, 2, 3); // get error code + crc
         else
            rcvBytes = port.read(rcvBuf, 2, 3 + count * 2); // get rest of response
         // Adds the two header bytes so the CRC check and log cover the whole frame. A partial
         // header (one byte) skips the check and logs what was read.
         rcvBytes += 2;
         if(SerialPortChannel.checkCrc(rcvBuf, rcvBytes) == false)
            msg.append("CRC ERROR!\n");
      }
      // On timeout rcvBytes is 0, so only the prefix and arrow are logged.
      msg.append("<- " + Device.hexDump(rcvBuf, rcvBytes) + "\n");
   }

   private void writeSingleRegister(SerialPortChannel port, byte[] data, StringBuffer msg) throws Exception {
      // Data is register address and value, 2 bytes each; the normal reply echoes these, making it
      // 8 bytes like the request.
      if(data.length < 4) throw new Exception("not enough data (4 bytes required)");
      if(data.length > 4) msg.append("WARNING: ignoring extra data\n");
      byte[] sendBuf = new byte[8];
      sendBuf[0] = (byte)slaveAddress;
      sendBuf[1] = (byte)0x06;
      sendBuf[2] = data[0];
      sendBuf[3] = data[1];
      sendBuf[4] = data[2];
      sendBuf[5] = data[3];
      SerialPortChannel.addCrc(sendBuf);
      discardJunk(port, msg);
      waitInterframe();
      port.write(sendBuf);
      msg.append("-> " + Device.hexDump(sendBuf) + "\n");
      byte[] rcvBuf = new byte[8];
      int rcvBytes = port.read(rcvBuf, 0, 2); // get address & function code
      if(rcvBytes == 2) {
         if((rcvBuf[1] & 0xff) > 0x80)     // exception response
            rcvBytes = port.read(rcvBuf, 2, 3); // get error code + crc
         else
            rcvBytes = port.read(rcvBuf, 2, 6); // get param, value, crc
         rcvBytes += 2;
         if(SerialPortChannel.checkCrc(rcvBuf, rcvBytes) == false)
            msg.append("CRC ERROR!\n");
      }
      msg.append("<- " + Device.hexDump(rcvBuf, rcvBytes) + "\n");
   }

   private void writeMultipleRegisters(SerialPortChannel port, byte[] data, StringBuffer msg) throws Exception {
      // Data is start address (2), register count (2), byte count (1) and the values, so at least
      // one register (7 bytes) is required.
      if(data.length < 7) throw new Exception("not enough data (7 bytes minimum)");
      int count = (data[2] & 0xff) << 8 | (data[3] & 0xff);
      int numBytes = data[4] & 0xff;
      // The byte count must be exactly twice the register count, e.g. 3 registers need byte count
      // 6.
      if(count * 2 != numBytes) throw new Exception("byte count does not match parameter count specified");
      if(data.length < 5 + numBytes) throw new Exception("not enough data for parameter count specified");
      if(data.length > 5 + numBytes) msg.append("WARNING: ignoring extra data\n");
      // Address, function code, the 5 header bytes and 2 CRC bytes add 9 to the value bytes.
      byte[] sendBuf = new byte[9 + numBytes];
      sendBuf[0] = (byte)slaveAddress;
      sendBuf[1] = (byte)0x10;
      sendBuf[2] = data[0];
      sendBuf[3] = data[1];
      sendBuf[4] = data[2];
      sendBuf[5] = data[3];
      sendBuf[6] = data[4];
      System.arraycopy(data, 5, sendBuf, 7, numBytes);
      SerialPortChannel.addCrc(sendBuf);
      discardJunk(port, msg);
      waitInterframe();
      port.write(sendBuf);
      msg.append("-> " + Device.hexDump(sendBuf) + "\n");
      byte[] rcvBuf = new byte[8];
      int rcvBytes = port.read(rcvBuf, 0, 2); // get address & function code
      if(rcvBytes == 2) {
         if((rcvBuf[1] & 0xff) > 0x80)     // exception response
            rcvBytes = port.read(rcvBuf, 2, 3); // get error code + crc
         else
            rcvBytes = port.read(rcvBuf, 2, 6); // get param, count, crc
         rcvBytes += 2;
         if(SerialPortChannel.checkCrc(rcvBuf, rcvBytes) == false)
            msg.append("CRC ERROR!\n");
      }
      msg.append("<- " + Device.hexDump(rcvBuf, rcvBytes) + "\n");
   }

   /**
    * Drops any bytes already waiting so they are not mistaken for the reply, and logs them.
    */
   private void discardJunk(SerialPortChannel port, StringBuffer msg) throws IOException {
      int junkTest = port.available();
      if(junkTest > 0) {
         byte[] junkBuf = new byte[junkTest];
         port.readAvailable(junkBuf);
         msg.append("Junk: " + Device.hexDump(junkBuf) + "\n");
      }
   }

   private void waitInterframe() throws InterruptedException {
      // Pause before sending of 40000 bits' worth of time in ms, e.g. 9600 bps gives 4 ms; integer
      // division gives 0 at rates above 40000.
      Thread.sleep(40000 / baudRate.bitsPerSecond);
   }

   // rethrows any exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
