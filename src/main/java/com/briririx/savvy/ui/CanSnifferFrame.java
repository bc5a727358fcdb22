/*
 * Shows a read-only text log of what a ModbusDebugSession delivers, and sends four single-letter
 * commands to it from keyboard shortcuts. The constructor builds the window and starts a daemon
 * reader thread before showing it. That thread opens the port, appends each non-empty read as a
 * line of text, and disconnects when it stops. Closing the window clears the runner field, which
 * is the loop's only stop signal. Shortcut presses reach actionPerformed on the event thread and
 * write straight to the same session.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class CanSnifferFrame
extends JFrame
implements ActionListener, WindowListener, Runnable
{
	/**
	 * Session shared by two sides: the reader thread opens, reads and disconnects it, and
	 * actionPerformed writes to it.
	 */
	private ModbusDebugSession		sniffer;
	private JTextArea		output;
	/**
	 * Set once in the constructor and cleared by windowClosing; the reader loop runs only while it
	 * is non-null.
	 */
	private Thread			runner = null;

	public CanSnifferFrame(ModbusDebugSession p)
	{
		super("CANbus \"Sniffer\"");
		sniffer = p;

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
		output.setWrapStyleWord(true);
		output.append("# cmd-S to set speed to 500kbps\n");
		output.append("# cmd-O to open\n");
		output.append("# cmd-C to close\n");
		output.append("# cmd-E to echo/synchronize\n");
		JScrollPane outputScroll = new JScrollPane(output);

		// WHEN_IN_FOCUSED_WINDOW makes each shortcut fire whichever child has focus, and its
		// action command selects the text that actionPerformed sends.
		Container pane = getContentPane();
		((JComponent)pane).registerKeyboardAction(this, "speed", KeyStroke.getKeyStroke(KeyEvent.VK_S, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		((JComponent)pane).registerKeyboardAction(this, "open", KeyStroke.getKeyStroke(KeyEvent.VK_O, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		((JComponent)pane).registerKeyboardAction(this, "close", KeyStroke.getKeyStroke(KeyEvent.VK_C, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		((JComponent)pane).registerKeyboardAction(this, "sync", KeyStroke.getKeyStroke(KeyEvent.VK_E, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// With a null layout the scroll pane keeps the fixed bounds set below.
		pane.setLayout(null);

		outputScroll.setBounds(5, 5, 790, 570);
		pane.add(outputScroll);

		// create the thread that reads from the port
		runner = new Thread(this);
		runner.setName("CANbus Sniffer runner");
		runner.setDaemon(true);
		runner.start();

		// open the window and return (now thread provides continuous updates)
		setVisible(true);
	}

	public void run()
	{
		try
		{
			byte[] buf = new byte[256];
			// Opens with a timeout of 100; if this throws, the outer catch only logs it and the
			// loop never starts.
			sniffer.openPort(100);
			// The loop ends when windowClosing clears runner or a read fails; the port is then
			// closed by this thread, not by the window.
			while (runner != null)
			{
				try
				{
					// read the next packet
					int len = sniffer.read(buf);
					// A zero-length read is skipped, so nothing is written when no data arrived;
					// each non-empty read becomes one line, decoded as UTF-8.
					if (len != 0)
					{
						String str = new String(buf, 0, len, "UTF-8");
						output.append(str);
						output.append("\n");
					}
				}
	 			catch (Exception ex)
	 			{
	 				// A failed read shows an error once and ends the loop, so the port is closed
	 				// below.
	 				Toolbox.showError(ex);
	 				break;
	 			}
			}
			sniffer.disconnect();
		}
		catch (Exception ex)
		{
			Toolbox.logException(ex);
		}
	}

	/**
	 * Maps the four action commands from the key bindings to a letter plus newline written to the
	 * session. Any other command throws and reaches the same error dialog as a failed write.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			if (cmd.equals("speed"))
				sniffer.write("S6\n".getBytes("UTF-8"));
			else if (cmd.equals("open"))
				sniffer.write("O\n".getBytes("UTF-8"));
			else if (cmd.equals("close"))
				sniffer.write("C\n".getBytes("UTF-8"));
			else if (cmd.equals("sync"))
				sniffer.write("E\n".getBytes("UTF-8"));
			else
				throw new RuntimeException("unhandled Action command in DebugCAN: " + cmd);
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
