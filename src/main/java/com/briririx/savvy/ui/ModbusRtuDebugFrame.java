/*
 * Interactive ModbusRTU console: the user picks a function code, types the data bytes in hex, and
 * sends them once or repeatedly, with each exchange's text result appended to a log. No thread
 * runs at first. Ticking Continuous starts a daemon thread that repeats the same transaction until
 * the box is cleared or the window is closed, and the inputs stay disabled meanwhile so every pass
 * sends the same values. The function code always comes from the first two characters of the
 * selected combo item. Closing the window stops the loop and disconnects the session.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ModbusRtuSession;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public class ModbusRtuDebugFrame
extends JFrame
implements ActionListener, ItemListener, WindowListener, Runnable
{
	private ModbusRtuSession		port;
	private JComboBox 			functionCombo;
	private JTextField 			dataField;
	private JButton 			sendButton;
	private JCheckBox 			continuousBox;
	private boolean 			continuous = false;
	private JTextArea			logArea;
	/**
	 * Identity of the one thread allowed to keep looping; volatile, so a write on the event thread
	 * is seen by the loop at its next check.
	 */
	private volatile Thread		runner = null;

	public ModbusRtuDebugFrame(ModbusRtuSession p)
	{
		super("Debug ModbusRTU");
		port = p;

		setLocation(20, 30);
		setSize(800, 600);
		setBackground(Palette.WHITE);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(this);
		setResizable(false);

		functionCombo = new JComboBox<String>(new String[] { "03 Read Holding Registers","06 Preset Single Register","16 Preset Multiple Registers" });
		functionCombo.setActionCommand("fc");
		functionCombo.addActionListener(this);

		JLabel label = new JLabel("Data:", SwingConstants.RIGHT);
		dataField = new JTextField("", 30);
		dataField.setActionCommand("send");
		dataField.addActionListener(this);

		sendButton = new JButton("Send");
		// Enter in the frame triggers Send through the default button, and the data field also
		// sends on its own action.
		getRootPane().setDefaultButton(sendButton);
		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);

		continuousBox = new JCheckBox("Continuous");
		continuousBox.addItemListener(this);

		logArea = new JTextArea();
		logArea.setFont(new Font("monospaced", Font.PLAIN, 14));
		logArea.setEditable(false);
		JScrollPane logScroll = new JScrollPane(logArea);

		Container pane = getContentPane();
		((JComponent)pane).registerKeyboardAction(this, "clear", KeyStroke.getKeyStroke(KeyEvent.VK_K, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		pane.setLayout(null);

		functionCombo.setBounds(5, 5, 220, 28);
		pane.add(functionCombo);

		label.setBounds(230, 5, 40, 28);
		pane.add(label);

		dataField.setBounds(280, 5, 300, 28);
		pane.add(dataField);

		sendButton.setBounds(590, 5, 80, 28);
		pane.add(sendButton);

		continuousBox.setBounds(680, 5, 110, 28);
		pane.add(continuousBox);

		logScroll.setBounds(5, 35, 790, 540);
		pane.add(logScroll);

		// Starts with the FC=03 help, which matches the combo's initial selection.
		appendLog(	"# FC=03 data: <ah> <al> <ch> <cl>\n" +
					"# -> <sa> <03> <ah> <al> <ch> <cl> <crc> <crc>\n" +
					"# <- <sa> <03> <bc> <dh> <dl> ... <crc> <crc>\n");

		// open the window and return (all asynchronous from here)
		setVisible(true);
	}

	/**
	 * Moving the caret to the end before replaceSelection makes the text land at the end even when
	 * the user has selected something. Each entry gets an extra newline, so the help blocks end in
	 * a blank line.
	 */
	public void appendLog(String s)
	{
		Document doc = logArea.getDocument();
		logArea.setCaretPosition(doc.getLength());
		logArea.replaceSelection(s + "\n");
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			if (cmd.equals("send"))
			{
				// parse the message body into bytes
				byte[] body = Device.parseHexBytes(dataField.getText());
				// The first two characters are read as decimal: "03" gives 3, "06" gives 6, and
				// "16" gives 16, which equals the 0x10 case below.
				int fc = Integer.parseInt(((String)functionCombo.getSelectedItem()).substring(0, 2));
				// The inner catch shows a failed transaction. A bad hex field or number fails
				// before this point and goes to the outer catch instead.
				try
				{
					appendLog(port.transact(fc, body));
				}
				catch (Exception ex)
				{
					Toolbox.showError(ex);
	 			}
			}
			else if (cmd.equals("fc"))
			{
				int fc = Integer.parseInt(((String)functionCombo.getSelectedItem()).substring(0, 2));
				switch (fc)
				{
					case 0x03:
						appendLog(	"# FC=03 data: <ah> <al> <ch> <cl>\n" +
									"# -> <sa> <03> <ah> <al> <ch> <cl> <crc> <crc>\n" +
									"# <- <sa> <03> <bc> <dh> <dl> ... <crc> <crc>\n");
						break;
					case 0x06:
						appendLog(	"# FC=06 data: <ah> <al> <dh> <dl>\n" +
									"# -> <sa> <06> <ah> <al> <dh> <dl> <crc> <crc>\n" +
									"# <- <sa> <06> <ah> <al> <dh> <dl> <crc> <crc>\n\n");
						break;
					case 0x10:
						appendLog(	"# FC=16 data: <ah> <al> <ch> <cl> <bc> <dh> <dl> ...\n" +
									"# -> <sa> <10> <ah> <al> <ch> <cl> <bc> <dh> <dl> ... <crc> <crc>\n" +
									"# <- <sa> <10> <ah> <al> <ch> <cl> <crc> <crc>\n");
						break;
				}
			}
			else if (cmd.equals("clear"))
			{
				Document doc = logArea.getDocument();
				doc.remove(0, doc.getLength());
			}
			else
				throw new RuntimeException("unhandled Action command in DebugModbusRTU: " + cmd);
		}
		catch (Exception ex)
		{
			Toolbox.showError(ex);
			return;
		}
	}

	public void itemStateChanged(ItemEvent ie)
	{
		setContinuous(continuousBox.isSelected());
	}

	public void setContinuous(boolean flag)
	{
		// The field is set before setSelected, so if setSelected fires itemStateChanged, the
		// nested call sees an equal flag and does nothing.
		if (flag != continuous)
		{
			continuous = flag;
			continuousBox.setSelected(continuous);
			functionCombo.setEnabled(!continuous);
			dataField.setEnabled(!continuous);
			sendButton.setEnabled(!continuous);

			if (continuous)
			{
				// spawn/kick-off a continuous read
				runner = new Thread(this);
				runner.setName("ModbusRTU runner");
				runner.setDaemon(true);
				runner.start();
			}
			else
				runner = null;
		}
	}

	public void run()
	{
		// The inputs are read afresh each pass, but they are disabled while continuous, so every
		// pass sends the same request.
		while (continuous && runner == Thread.currentThread())
		{
			try
			{
				// parse the message body into bytes
				byte[] body = Device.parseHexBytes(dataField.getText());
				int fc = Integer.parseInt(((String)functionCombo.getSelectedItem()).substring(0, 2));
				// The runner check is repeated under the session lock, so a thread replaced while
				// waiting for the lock leaves without sending. A failure shows an error, and the
				// loop tries again on the next pass.
				synchronized (port)
				{
					if (runner != Thread.currentThread())
						break;
					appendLog(port.transact(fc, body));
				}
			}
			catch (Exception ex)
			{
				Toolbox.showError(ex);
 			}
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
		// Clearing both fields ends the loop at its next check; a disconnect failure is only
		// logged.
		continuous = false;
		runner = null;
		try
		{
			port.disconnect();
		}
		catch (Exception ex)
		{
			Toolbox.logException(ex);
		}
	}
}
