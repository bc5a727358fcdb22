/*
 * A fixed-size Swing window sends raw byte payloads to a device address and logs traffic in both
 * directions. The Send button, or Enter, parses the data field as hex or decimal, depending on
 * hexMode. It then parses the address and passes both to EthernetDaemon, with this window as the
 * agent that gets replies, and logs the sent bytes. Replies come in through receive and are logged
 * with their address and type. The shortcut mask plus K clears the log.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PacketAgent;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public class DebugTerminal extends JFrame implements PacketAgent, ActionListener {
	private JTextField addressField;
	private JTextField dataField;
	private JButton sendButton;
	private JTextArea logArea;
	/**
	 * Fixed at construction; selects which Device parser reads the data field on every send.
	 */
	private final boolean hexMode;

	public DebugTerminal(boolean hexMode) {
		super("Debug Terminal");
		this.hexMode = hexMode;
		setLocation(20, 30);
		setSize(800, 600);
		this.setBackground(Palette.WHITE);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setResizable(false);

		JLabel addressLabel = new JLabel("Address:", SwingConstants.RIGHT);
		addressField = new JTextField("", 20);
		JLabel dataLabel = new JLabel("Data:", SwingConstants.RIGHT);
		dataField = new JTextField("0 0 0 ", 30);
		dataField.setActionCommand("send");
		dataField.addActionListener(this);
		sendButton = new JButton("Send");
		// As the root pane's default button, Send fires when Enter is pressed in the window.
		this.getRootPane().setDefaultButton(sendButton);
		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);
		
		logArea = new JTextArea();
		logArea.setFont(new Font("monospaced", Font.PLAIN, 14));
		logArea.setEditable(false);
		
		JScrollPane sp = new JScrollPane(logArea);

		Container cp = this.getContentPane();
		((JComponent) cp).registerKeyboardAction(this, "clear", KeyStroke.getKeyStroke(
				KeyEvent.VK_K, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// With no layout manager, each component needs the explicit bounds set below, and the
		// window is not resizable.
		cp.setLayout(null);
		addressLabel.setBounds(5, 5, 80, 28);
		cp.add(addressLabel);
		addressField.setBounds(90, 5, 200, 28);
		cp.add(addressField);
		dataLabel.setBounds(300, 5, 50, 28);
		cp.add(dataLabel);
		dataField.setBounds(360, 5, 300, 28);
		cp.add(dataField);
		sendButton.setBounds(670, 5, 80, 28);
		cp.add(sendButton);
		
		sp.setBounds(5, 35, 790, 540);
		cp.add(sp);
		
		setVisible(true);
	}

	public void appendLine(String s) {
		Document document = logArea.getDocument();
		// Putting the caret at the end leaves an empty selection there, so replaceSelection
		// appends rather than overwrites.
		logArea.setCaretPosition(document.getLength());	// maximum value for position of caret
		logArea.replaceSelection(s + "\n");	// inserts s
	}

	public static String formatLine(DeviceAddress a, int type) {
		String as = a.toString();
		String acs = Integer.toString(type);
		StringBuffer sb = new StringBuffer();
		// right-align "address:type" in a 20 character column
		for (int i = 0; i < (21 - as.length() - acs.length() - 1); i++)
			sb.append(" ");
		sb.append(as);
		sb.append(":");
		sb.append(acs);
		return sb.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			final String action = e.getActionCommand();
			if (action.equals("send")) {
				byte[] data;
				if (hexMode)
					data = Device.parseHexBytes(dataField.getText());
				else
					data = Device.parseDecimalBytes(dataField.getText());
				DeviceAddress addr = DeviceAddress.parse(addressField.getText());
				EthernetDaemon.sendToAgent(data, addr, this);
				// Sent lines always show type 48556 and use " <- ", while received lines use " ->
				// ".
				appendLine(formatLine(addr, 48556)
						+ " <- " + Device.hexDump(data));
			} else if (action.equals("clear")) {
				Document document = logArea.getDocument();
				document.remove(0, document.getLength());
			} else
				throw new RuntimeException(
						"unhandled Action command in DebugTerminal: " + action);
		} catch (Exception ex) {
			// Parse or send failures are reported here rather than escaping the event handler.
			Toolbox.reportError(ex);
		}
	}
	
	/**
	 *
	 * Callback method through which received data is given. 
	 *
	 */
	@Override
	public void receive(DeviceAddress address, int type, byte[] data) {
		try {
			appendLine(formatLine(address, type) + " -> " + Device.hexDump(data));
		} catch (Exception x) {
			// Failures while logging received data are only logged, not reported.
			Toolbox.logError(x);
		}
	}
}
