package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PageChoice;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Creates or edits a login tile (type 12): the list of user names with their passcodes and the
 * panel page each opens. The entries are stored in the tile data (SensorTile.serialize) on a
 * device of the panel, which then commits its user data.
 */
public class LoginTileDialog extends JDialog implements ActionListener
{
	static final Insets ROW_INSETS = new Insets(2, 5, 2, 5);
	static final Border ROW_BORDER = new LineBorder(java.awt.Color.lightGray, 1);

	private PanelTileD tile;
	private final String panelName;
	private final int page, x, y;
	private final ArrayList credentials;
	private final JPanel rows = new JPanel();
	private final JComboBox deviceCombo = new JComboBox();
	private final JTextField usernameField = new JTextField(12);
	private final JTextField passcodeField = new JTextField(6);
	private final JComboBox destinationCombo;

	/** Edits an existing login tile. */
	public LoginTileDialog(Frame frame, PanelTileD tile)
	{
		this(frame, tile.getDevice().getFirmware2().getPanelName(), tile.getIndex(), tile.getX(), tile.getY(), tile);
	}

	/** Creates a login tile at the given page and cell of the named panel. */
	public LoginTileDialog(Frame frame, String panelName, int page, int x, int y)
	{
		this(frame, panelName, page, x, y, null);
	}

	private LoginTileDialog(Frame frame, String panelName, int page, int x, int y, PanelTileD tile)
	{
		super(frame, Toolbox.getString("MENU_EDIT_LOGIN_TILE"), true);
		this.tile = tile;
		this.panelName = panelName;
		this.page = page;
		this.x = x;
		this.y = y;
		credentials = (tile == null) ? new ArrayList() : SensorTile.deserialize(tile.getData());
		destinationCombo = new JComboBox(PanelData.getPageChoices(panelName));

		// the device that stores the tile: the tile's own, or one of the panel's devices
		if (tile != null) {
			deviceCombo.addItem(tile.getDevice());
			deviceCombo.setEnabled(false);
		} else {
			for (Iterator i = Directory.getDeviceList().iterator(); i.hasNext(); ) {
				Device d = (Device) i.next();
				// with no panel name yet, any device that holds panel data (as LinkRendererDialog)
				if (d.isDeviceFlagged(panelName))
					deviceCombo.addItem(d);
			}
		}

		rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
		rebuildRows();

		JPanel entry = new JPanel();
		entry.setLayout(new BoxLayout(entry, BoxLayout.X_AXIS));
		usernameField.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("USERNAME")));
		passcodeField.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("PASSCODE")));
		entry.add(usernameField);
		entry.add(passcodeField);
		entry.add(destinationCombo);
		entry.add(button("add", "BUTTON_ADD"));

		JPanel buttons = new JPanel();
		buttons.add(deviceCombo);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(button("cancel", "BUTTON_CANCEL"));
		buttons.add(button("ok", "BUTTON_OK"));

		getContentPane().add(rows, BorderLayout.NORTH);
		getContentPane().add(entry, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
	}

	private JButton button(String command, String key)
	{
		JButton b = new JButton(Toolbox.getString(key));
		b.setActionCommand(command);
		b.addActionListener(this);
		return b;
	}

	private void rebuildRows()
	{
		rows.removeAll();
		for (Iterator i = credentials.iterator(); i.hasNext(); )
			rows.add(new AccountRow(this, (TileEntry) i.next()));
		rows.revalidate();
		pack();
	}

	/** The name of the page a login opens. */
	String getDestinationName(int destination)
	{
		return PanelData.getLinkName(destination, panelName);
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("delete")) {
			// the delete button sits in the row of the entry it removes
			Component c = (Component) e.getSource();
			while (c != null && !(c instanceof AccountRow))
				c = c.getParent();
			if (c != null) {
				credentials.remove(((AccountRow) c).credential);
				rebuildRows();
			}
		} else if (command.equals("add")) {
			try {
				int passcode = Integer.parseInt(passcodeField.getText());
				PageChoice choice = (PageChoice) destinationCombo.getSelectedItem();
				if (usernameField.getText().length() > 0 && choice != null && passcode >= 0 && passcode <= 0xFFFF) {
					credentials.add(new TileEntry(usernameField.getText(), passcode, choice.getPage()));
					usernameField.setText("");
					passcodeField.setText("");
					rebuildRows();
				}
			} catch (NumberFormatException ex) {
				Toolbox.showMessage(Toolbox.getString("PASSCODE"));
			}
		} else if (command.equals("cancel")) {
			dispose();
		} else if (command.equals("ok") && submit()) {
			dispose();
		}
	}

	private boolean submit()
	{
		try {
			Device device = (Device) deviceCombo.getSelectedItem();
			if (device == null)
				throw new RuntimeException("no device of panel " + panelName + " for the login tile");
			if (device.isLocked()) {
				Toolbox.showMessage((Object) Toolbox.getString("ERROR_DEV_LOCKED"));
				return false;
			}
			UserData userData = device.getUserData();
			byte[] data = SensorTile.serialize(credentials);
			if (tile == null) {
				tile = userData.addTile(12, page, x, y, 0, 0, 0, 0, 0, 0, data);
			} else {
				userData.removeTile(tile);
				tile.setData(data);
				userData.copyTile(tile);
			}
			userData.commit();
			userData.fireEvent(new DeviceEvent(userData, 33));
			return true;
		} catch (Exception ex) {
			Toolbox.showError(ex);
			return false;
		}
	}
}
