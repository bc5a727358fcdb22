/*
 * Shows a device's event log and live log messages in a read-only text area. The constructor first
 * appends the log already held by the device's Dwm7Device firmware, then sends command 2 and
 * command 1; closing the window sends command 2 again. Replies arrive through the PacketAgent
 * receive callback, which decodes event frames into text, drops one frame kind and hex-dumps the
 * rest.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.PacketAgent;

import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugLoggerFrame
extends JFrame
implements PacketAgent, WindowListener
{
	private Device				device;
	private Dwm7Device			modbusDevice;
	private JTextArea			logArea;

	public DebugLoggerFrame(Device d)
	{
		super("Debug Logger");

		device = d;
		// Requires getFirmware2 to return a Dwm7Device; any other type makes this cast throw
		// before the window is built.
		modbusDevice = (Dwm7Device)device.getFirmware2();

		setBackground(Palette.WHITE);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		addWindowListener(this);

		logArea = new JTextArea();
		logArea.setFont(new Font("monospaced", Font.PLAIN, 14));
		logArea.setEditable(false);
		add(new JScrollPane(logArea));

		try
		{
			// append old log
			appendText(modbusDevice.getEventLog());

			// restart the logger
			stopLogging();
			startLogging();
		}
		catch (Exception ex)
		{
			// A failure here is shown, but the window still opens.
			Toolbox.showError(ex);
		}

		pack();
		setVisible(true);
	}

	private void startLogging()
	throws IOException
	{
		sendCommand((byte)1);
	}

	private void stopLogging()
	throws IOException
	{
		sendCommand((byte)2);
	}

	private void sendCommand(byte cmd)
	throws IOException
	{
		// Six-byte message: bytes 0 to 2 stay zero, bytes 3 and 4 hold a fixed pair, and byte 5
		// holds the command. Passing this frame as the agent routes replies to receive.
		byte[] msg = new byte[6];
		msg[3] = (byte)0x82;
		msg[4] = (byte)0x7C;
		msg[5] = cmd;
		EthernetDaemon.sendToAgent(msg, device.getAddress(), this);
	}

	//
	// WindowListener interface
	//

	public void windowActivated(WindowEvent evt)
	{
	}

	public void windowClosing(WindowEvent evt)
	{
		try
		{
			stopLogging();
		}
		catch (Exception ex)
		{
			Toolbox.showError(ex);
		}
	}

	public void windowDeactivated(WindowEvent evt)
	{
	}

	public void windowDeiconified(WindowEvent evt)
	{
	}

	public void windowIconified(WindowEvent evt)
	{
	}

	public void windowOpened(WindowEvent evt)
	{
	}

	public void windowClosed(WindowEvent evt)
	{
	}

	//
	// MessageAgent interface
	//

	public void appendText(String str)
	{
		logArea.append(str);
	}

	@Override
	public void receive(DeviceAddress addr, int len, byte[] msg)
	{
		try
		{
			if (msg[3] == (byte)0x82 && msg[4] == (byte)0x7D)
			{
				// Guards the count byte. msg[3] and msg[4] are read before any length check, so a
				// shorter message throws and is only logged below.
				if (msg.length > 5)
				{
					// Count of 16-byte event records starting at offset 6; with a count of 3, the
					// records begin at 6, 22 and 38.
					int			count = msg[5] & 0xFF;
					for (int i = 0; i < count; i++)
					{
						StringBuffer	buffer = new StringBuffer();
						modbusDevice.appendEvent(buffer, msg, 6 + i * 16);
						appendText(buffer.toString());
					}
				}
			}
			else if (msg[3] == (byte)0x82 && msg[4] == (byte)0x87)
			{
				// ignored
				;
			}
			else
				appendText(Device.hexDump(msg) + "\n");
		}
		catch (Exception ex)
		{
			Toolbox.logException(ex);
		}
	}
}
