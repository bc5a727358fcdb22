/*
 * Shows a one-field dialog for choosing a serial port, and on OK returns a session that uses the
 * default baud rate, data bits and stop bits with the monitor parity. The constructor is private,
 * so sessions come only from showSerialDialog, and null means the user cancelled. open opens the
 * port in the monitor group and clears stale input; read delegates to the port; disconnect closes
 * it only after a successful open. Checked exceptions are rethrown unchecked through sneakyThrow.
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

/**
 * Manages a serial session for the ENC monitor
 */
public class SerialSession {
	
	private final SerialConfig serialConfig;
	private final SerialPortChannel port;
	/**
	 * Set only after both open and flushInput succeed, so a failed open leaves disconnect a no-op.
	 */
	private boolean open = false;
	
	/**
	 * Returns null if the user cancels the dialog.
	 */
	static public SerialSession showSerialDialog() {
		try {
			SerialSession s = null;
			JPanel panel = new JPanel(new GridBagLayout());
			JLabel serialPortLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
			SerialPortChannel[] ports = SerialPortChannel.listPorts(null);
			// With no ports, an error propagates and no dialog is shown.
			if ( ports.length == 0 ) {
				throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
			} else {
				JComboBox serialPorts = new JComboBox(ports);
				// Assemble panel
				GridBagConstraints c = new GridBagConstraints();
				c.insets = new Insets(2,2,2,2);
				c.gridy=0;
				c.gridx=0;
				c.anchor=GridBagConstraints.EAST;
				panel.add(serialPortLabel,c);
				c.gridx=1;
				c.anchor=GridBagConstraints.WEST;
				panel.add(serialPorts,c);
				String title = "Setup ENC Monitor";
				int result = JOptionPane.showOptionDialog(null, // parent component
						panel, // body
						Toolbox.getString(title), // title
						JOptionPane.OK_CANCEL_OPTION,
		        JOptionPane.QUESTION_MESSAGE,
		        Toolbox.getIcon("wrenchQuery.jpg"), // icon
		        null, // options
		        null); // default
				
				// Any result other than OK leaves s null.
				if ( result == JOptionPane.OK_OPTION) {
					
					SerialPortChannel port = (SerialPortChannel)serialPorts.getSelectedItem();
					// Only the port comes from the user; the line settings are fixed defaults.
					s = new SerialSession(port,SerialPortChannel.DEFAULT_BAUD_RATE, SerialPortChannel.DEFAULT_DATA_BITS, SerialPortChannel.MONITOR_PARITY,SerialPortChannel.DEFAULT_STOP_BITS);
					
				}
			}
			return s;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	private SerialSession(
			SerialPortChannel port, 
			BaudRate baudRate, 
			DataBits dataBits,
			Parity parity,
			StopBits stopBits) 
	{
		this.port = port;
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
			// This session is the owner, and disconnect closes with the same owner.
			port.open(this, serialConfig,SerialPortChannel.MONITOR_GROUP,timeout);
			// Drops bytes already buffered so reading starts with fresh data.
			port.flushInput();
			open = true;
		}
	}
	
	public int read(byte[] b,int offset, int length) throws IOException {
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
		// The cast is erased, so the throwable is rethrown unchanged.
		throw (T) thrown;
	}
}
