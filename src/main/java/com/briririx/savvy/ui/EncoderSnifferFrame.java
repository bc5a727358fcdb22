/*
 * Watches a serial Modbus session for one frame type, logging encoder readings that swing in sign
 * and nonzero error values. A daemon reader thread, started by the constructor, scans the byte
 * stream one byte at a time for the session's address followed by a 6, then hands the rest of the
 * frame to handleFrame. Each log line starts with the milliseconds since lastTime, which the
 * thread sets when the port opens and the clear shortcut resets. The thread disconnects the port
 * once windowClosing clears runner or a read throws.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusSerialSession;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public class EncoderSnifferFrame
extends JFrame
implements ActionListener, WindowListener, Runnable
{
	private ModbusSerialSession	port;
	private JTextArea			output;
	private Thread				runner = null;
	/**
	 * Base of the elapsed-time column. The reader thread writes it when the port opens, and
	 * actionPerformed writes it on clear.
	 */
	private long				lastTime = 0;
	/**
	 * Last signed position seen for encoder 16, kept between frames to detect sign swings; it
	 * starts at 0.
	 */
	private int					previousValue = 0;
	private int					slot = 0;
	private int					channel = 0;
	private int					sequence = 0;

	public EncoderSnifferFrame(ModbusSerialSession p)
	{
		super("Encoder \"Sniffer\"");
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
		runner.setName("Encoder Sniffer runner");
		runner.setDaemon(true);
		runner.start();

		// open the window and return (now thread provides continuous updates)
		setVisible(true);
	}

	public void run()
	{
		try
		{
			// Holds one frame: the address at 0, the slot at 1, and six more bytes at 2 to 7.
			byte[] buf = new byte[16];
			port.open(20);
			lastTime = System.currentTimeMillis();
			while (runner != null)
			{
				try
				{
					// check for the start of a frame
					if (port.read(buf, 0, 1) != 0)
					{
						if ((buf[0] & 0xFF) == port.address)
						{
							// read slot, and check that it's an encoder frame
							if (port.read(buf, 1, 1) != 0)
							{
								if ((buf[1] & 0xFF) == 6)
									handleFrame(buf);
							}
						}
					}
				}
	 			catch (Exception ex)
	 			{
	 				// A failed read is shown once and ends the loop; the port is closed below.
	 				Toolbox.showError(ex);
	 				break;
	 			}
			}
			port.disconnect();
		}
		catch (Exception ex)
		{
			Toolbox.logException(ex);
		}
	}

	/**
	 * Reads the remaining six bytes into buf[2..7], and a short read drops the frame. The encoder
	 * number is byte 3 plus one, and the position is the big-endian 16-bit value in bytes 4 and 5,
	 * so bytes 0x12 0x34 give 4660.
	 */
	private void handleFrame(byte[] buf) throws IOException
	{
		if (port.read(buf, 2, 6) == 6)
		{
			int encoder = (buf[3] & 0xFF) + 1;
			int position = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);

			if (encoder == 16)
			{
				// Converts the position to signed 16 bit: 65535 becomes -1 and 40000 becomes
				// -25536.
				if (position > Short.MAX_VALUE)
					position -= 65536;

				// check for large jumps from positive to negative direction (or vice versa)
				if ((position >= 40 && previousValue < -40) || (position < -40 && previousValue >= 40))
				{
					StringBuffer	buffer = new StringBuffer();
					buffer.append(System.currentTimeMillis() - lastTime);
					// Left-pads the elapsed milliseconds to eight characters, so 1234 becomes four
					// spaces then 1234; values of eight or more digits get no padding.
					int spaces = 8 - buffer.length();
					for (int i = 0; i < spaces; i++)
						buffer.insert(0, ' ');
					buffer.append(" : ");
					buffer.append(position);
					buffer.append(" (");
					buffer.append(previousValue);
					buffer.append(")\n");
					output.append(buffer.toString());
				}
				previousValue = position;
			}
			else if (encoder == 18)	// error frame?
			{
				// only record nonzero error flags
				if (position != 0)
				{
					StringBuffer	buffer = new StringBuffer();
					buffer.append(System.currentTimeMillis() - lastTime);
					int spaces = 8 - buffer.length();
					for (int i = 0; i < spaces; i++)
						buffer.insert(0, ' ');
					buffer.append(" ERROR: ");
					buffer.append(position);
					buffer.append("\n");
					output.append(buffer.toString());
				}
			}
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
				// Resetting lastTime restarts the elapsed-time column from zero along with the
				// cleared text.
				doc.remove(0, doc.getLength());
				lastTime = System.currentTimeMillis();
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
}
