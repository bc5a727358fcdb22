/*
 * Logs encoder event records read from a serial session, each with a wall-clock timestamp and a
 * hex dump. The constructor starts a daemon thread that opens the port and reads fixed ten-byte
 * records until windowClosing clears runner, then disconnects. The last byte of each record
 * selects a label naming encoder 1 or 2 and an event kind. The clear shortcut empties the text
 * area.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.SerialSession;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public class RemoteEncoderMonitorFrame
extends JFrame
implements ActionListener, WindowListener, Runnable
{
	private SerialSession			port;
	private JTextArea					output;
	private Thread						runner = null;
	/**
	 * Shared by all instances through timestamp(): month, day and two-digit year, then 12-hour
	 * time with milliseconds and an AM/PM marker.
	 */
	private static DateFormat			timestampFormat	= new SimpleDateFormat("MM-dd-yy hh:mm:ss.SSS a");

	public RemoteEncoderMonitorFrame(SerialSession p)
	{
		super("Remote Encoder Monitor");
		port = p;

		setLocation(20, 30);
		setSize(800, 600);
		setBackground(Palette.WHITE);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(this);
		setResizable(false);

		output = new JTextArea();
		output.setFont(new Font("monospaced", Font.PLAIN, 14));
		output.setEditable(false);
		output.setLineWrap(true);
		output.append("# cmd-K to clear\n\n");
		JScrollPane outputScroll = new JScrollPane(output);

		Container pane = getContentPane();
		((JComponent)pane).registerKeyboardAction(this, "clear", KeyStroke.getKeyStroke(KeyEvent.VK_K, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		pane.setLayout(null);

		outputScroll.setBounds(5, 5, 790, 570);
		pane.add(outputScroll);

		// create the thread that reads from the port
		runner = new Thread(this);
		runner.setName("Remote Encoder Monitor runner");
		runner.setDaemon(true);
		runner.start();

		// open the window and return (now thread provides continuous updates)
		setVisible(true);
	}

	public void run()
	{
		try
		{
			// Opens with a timeout of 1000. The loop has no inner catch, so an exception from open
			// or read goes to the outer catch, where it is only logged and disconnect is not
			// reached.
			byte[] buf = new byte[10];
			port.open(1000);
			while (runner != null)
			{
				// A read that returns fewer than ten bytes discards the record, and the next read
				// fills buf from offset 0 again instead of completing it.
				if (port.read(buf, 0, 10) == 10)
				{
					// Byte 9 picks the label: 1, 2 and 3 are ENC1 and 5, 6 and 7 are ENC2, with Z,
					// Y+ and Y- in that order. Any other value, such as 0 or 4, writes nothing.
					switch (buf[9])
					{
						case 1:
							output.append(timestamp());
							output.append(" ENC1 Z  ");
							output.append(Device.hexDump(buf));
							output.append("\n");
							break;
						case 2:
							output.append(timestamp());
							output.append(" ENC1 Y+ ");
							output.append(Device.hexDump(buf));
							output.append("\n");
							break;
						case 3:
							output.append(timestamp());
							output.append(" ENC1 Y- ");
							output.append(Device.hexDump(buf));
							output.append("\n");
							break;
						case 5:
							output.append(timestamp());
							output.append(" ENC2 Z  ");
							output.append(Device.hexDump(buf));
							output.append("\n");
							break;
						case 6:
							output.append(timestamp());
							output.append(" ENC2 Y+ ");
							output.append(Device.hexDump(buf));
							output.append("\n");
							break;
						case 7:
							output.append(timestamp());
							output.append(" ENC2 Y- ");
							output.append(Device.hexDump(buf));
							output.append("\n");
							break;
					}
				}
			}
			port.disconnect();
		}
		catch (Exception ex)
		{
			Toolbox.logException(ex);
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			if (cmd.equals("clear"))
			{
				Document doc = output.getDocument();
				// Only the text is removed; timestamps are wall-clock, so there is no time base to
				// reset.
				doc.remove(0, doc.getLength());
			}
			else
				throw new RuntimeException("unhandled Action command in DebugEncoderSniffer: " + cmd);
		}
		catch (Exception ex)
		{
			Toolbox.showError(ex);
			return;
		}
	}

	//
	// WindowListener interface
	//

	public void windowActivated(WindowEvent evt)
	{
	}

	public void windowClosing(WindowEvent evt)
	{
		runner = null;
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
	// Static methods
	//

	public static String timestamp()
	{
		return timestampFormat.format(new Date());
	}
}
