/*
 * Shows a modal form for choosing a serial port, baud rate, data bits, parity, stop bits and a
 * Modbus address, and on OK returns a session configured with those values. The constructor is
 * private, so sessions come only from showModbusDialog; a null result means the user cancelled.
 * Call open before read; disconnect closes the port only if open completed. Checked exceptions
 * raised while building or reading the form, including a bad address, are rethrown unchecked
 * through sneakyThrow, so callers get them without a throws clause.
 */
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
 * Manages a serial Modbus session for the encoder debugger
 */
public class ModbusSerialSession {
	
	/**
	 * Baud rate preselected in the dialog.
	 */
	private static final BaudRate defaultBaudRate = SerialPortChannel.DEFAULT_BAUD_RATE;
	
	/**
	 * Modbus address, 1 to 32.
	 **/
	public final int address;
	
	private final SerialConfig serialConfig;
	private final SerialPortChannel port;
	/**
	 * Set only after both port.open and flushInput return, so if either throws it stays false and
	 * disconnect does nothing.
	 */
	private boolean open = false;
	
	/**
	 * Returns null if the user cancels the dialog.
	 */
	static public ModbusSerialSession showModbusDialog() {
		try {
			ModbusSerialSession session = null;
			JPanel panel = new JPanel(new GridBagLayout());
			JLabel serialPortLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
			SerialPortChannel[] ports = SerialPortChannel.listPorts(null);
			// With no ports there is nothing to choose, so the dialog is not shown and an error
			// propagates instead.
			if ( ports.length == 0 ) {
				throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
			} else {
				JComboBox serialPorts = new JComboBox(ports);
				JLabel baudRateLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
				JComboBox baudRates = new JComboBox(BaudRate.ALL);
				baudRates.setSelectedItem(defaultBaudRate);  
				
				JLabel dataBitsLabel = new JLabel("Data Bits:");
				JComboBox dataBitLengths = new JComboBox(DataBits.ALL);
				dataBitLengths.setSelectedItem(SerialPortChannel.DEFAULT_DATA_BITS);  
				
				JLabel parityLabel = new JLabel("Parity:");
				JComboBox parities = new JComboBox(Parity.ALL);
				// Defaults to the Modbus parity, while SerialSession uses the monitor parity.
				parities.setSelectedItem(SerialPortChannel.MODBUS_PARITY);  
				
				JLabel stopBitsLabel = new JLabel("Stop Bits:");
				JComboBox stopBitPeriods = new JComboBox(StopBits.ALL);
				stopBitPeriods.setSelectedItem(SerialPortChannel.DEFAULT_STOP_BITS);  
				
				JLabel mbusAddrLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
				// Starts at 1, the lowest accepted address, in a field three columns wide.
				JTextField mbusAddressField = new JTextField("1",3);
							
				// Assemble panel
				GridBagConstraints c = new GridBagConstraints();
				// Each row puts a right-aligned label in column 0 and a left-aligned control in
				// column 1. One constraints object is reused because GridBagLayout copies the
				// constraints on each add.
				c.insets = new Insets(2,2,2,2);
				
				c.gridy=0;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(serialPortLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(serialPorts,c);
				
				c.gridy=1;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(baudRateLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(baudRates,c);
				
				c.gridy=2;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(dataBitsLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(dataBitLengths,c);
				
				c.gridy=3;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(parityLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(parities,c);
				
				c.gridy=4;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(stopBitsLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(stopBitPeriods,c);
				
				c.gridy=5;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(mbusAddrLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(mbusAddressField,c);			
				
				String title = "Setup Encoder Debugger";
				int result = JOptionPane.showOptionDialog(null, // parent component
						panel, // body
						Toolbox.getString(title), // title
						JOptionPane.OK_CANCEL_OPTION,
		        JOptionPane.QUESTION_MESSAGE,
		        Toolbox.getIcon("wrenchQuery.jpg"), // icon
		        null, // options
		        null); // default			
		        
				// Cancel or closing the window gives some other result, so session stays null.
				if ( result == JOptionPane.OK_OPTION) {
					// Read from the controls
					
					SerialPortChannel p = (SerialPortChannel)serialPorts.getSelectedItem();
					BaudRate baudRate = (BaudRate)baudRates.getSelectedItem();
					DataBits dataBits = (DataBits)dataBitLengths.getSelectedItem();
					Parity parity = (Parity)parities.getSelectedItem();
					StopBits stopBits = (StopBits)stopBitPeriods.getSelectedItem();
					// Trimming lets " 7 " parse as 7. Empty or non-numeric text throws
					// NumberFormatException, which is rethrown by the catch below.
					int addr = Integer.parseInt(mbusAddressField.getText().trim());
				
					// Values outside 1 to 32, such as 0 or 33, are rejected.
					if ( addr < 1 || addr > 32 ) {
						throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODP"));
					}
					
					session = new ModbusSerialSession(p,baudRate,dataBits,parity,stopBits,addr);
				}
			}
			return session;
		} catch (Throwable t) {
			// sneakyThrow never returns; the declared RuntimeException result only lets this be
			// written as a throw.
			throw sneakyThrow(t);
		}
	}
	
	private ModbusSerialSession(SerialPortChannel port, BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits, int addr) {
		this.port = port;
		this.address = addr;
		// The settings are copied into the SerialConfig once, so the session's settings are fixed
		// after construction.
		serialConfig = new SerialConfig(port.portName);
		serialConfig.setBitRate(baudRate.bitsPerSecond);
		serialConfig.setDataBits(dataBits.value);
		serialConfig.setParity(parity.value);			
		serialConfig.setStopBits(stopBits.value);
		// No handshake
		serialConfig.setHandshake(0);
	}
	
	public void open(int timeout) throws IOException  {
		{
			// This session is passed as owner, and disconnect closes with the same owner.
			port.open(this, serialConfig,SerialPortChannel.MODBUS_GROUP,timeout);
			// Discards input already buffered so reads start with fresh data.
			port.flushInput();
			open = true;
		}
	}
	
	public int read(byte[] b,int offset, int length) throws IOException {
		// Delegates straight to the port without checking the open flag.
		return port.read(b, offset, length);
	}
	
	public void disconnect()  {
		if ( open ) {			
			port.close(this);
			open = false;
		}
	}

	@Override
	public String toString() {
		return port.toString();
	}
	
	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is, without wrapping.
		throw (T) thrown;
	}
}
