/*
 * Lets the user pick devices with a group filter shown beside a save dialog, then writes their
 * addresses to a UTF-8 discovery XML file. The last directory used is kept in the "Discovery-dir"
 * preference. An existing file is overwritten only after the user confirms, and the file is added
 * to the recent files once writing has finished.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.DiscoverFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceDirectoryView;
import com.briririx.savvy.model.Device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CreateDiscoveryMenuItem extends DMenuItem {

	private AbstractFrame frame;

	public CreateDiscoveryMenuItem(AbstractFrame frame, boolean enabled) {
		super(Toolbox.getString("MENU_CREATE_DISCOVERY"));
		this.frame = frame;
		setEnabled(enabled);
	}

	@Override
	void performAction() throws FileNotFoundException, UnsupportedEncodingException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// The filter editor is placed inside the file chooser, so the device selection is made in
		// the same dialog as the file name and read only after the dialog closes.
		GroupOperation theFilter = new GroupOperation(new DeviceSelection(),
				GroupOperation$EntryAny.class);
		JComponent theFilterEditor = theFilter.createView(250, 300);
		File saveFile = null;
		String startingDirectory
			= Toolbox.prefs.get(
					"Discovery-dir", "");
		JFileChooser fileChooser = new JFileChooser(startingDirectory);
		fileChooser.setAccessory(theFilterEditor);
		fileChooser.setFileFilter(new DiscoverFileFilter());
		int choice = fileChooser.showSaveDialog(frame);
		// Only an approved dialog stores the directory; a cancel leaves saveFile null and nothing
		// is written.
		if (choice == JFileChooser.APPROVE_OPTION) {
			Toolbox.prefs.put("Discovery-dir",
					fileChooser.getCurrentDirectory().getAbsolutePath());
			saveFile = Toolbox.chosenFile(fileChooser);
			if (saveFile.exists()) {
				int answer = JOptionPane.showConfirmDialog(null,
						Toolbox.getString("DIALOG_OVERWRITE"),
						Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
						Toolbox.getIcon("wrenchWarn.jpg"));
				// A declined overwrite resets saveFile to null, which skips the write below just
				// as a cancel does.
				if (answer != JOptionPane.OK_OPTION) {
					saveFile = null;
				}
			}
		}
		if (saveFile != null) {
			PrintWriter out = null;
			try {
				// The XML prolog declares UTF-8, so the writer must use the same encoding; each
				// line ends in CRLF.
				out = new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(saveFile), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				sb.append("\r\n");
				sb.append("<!DOCTYPE com.bardac.discover SYSTEM \"http://briririx.com/tech/dtd/discover-1.dtd\">");
				sb.append("\r\n");
				sb.append("<com.bardac.discover>");
				sb.append("\r\n");
				out.print(sb);
				// Each selected device gives one address element whose ip attribute holds the
				// address's describe() text; with no selection the root element is written empty.
				for (Device device: theFilter.getSelectedDevices()) {
					sb = new StringBuilder();
					sb.append("\t<address ip=\"");
					sb.append(device.getAddress().describe());
					sb.append("\"/>");
					sb.append("\r\n");
					out.print(sb);
				}
				sb = new StringBuilder();
				sb.append("</com.bardac.discover>");
				sb.append("\r\n");
				out.print(sb);
				// This runs only when every write above returned, so a file that failed to open is
				// never added to the recent list.
				DeviceDirectoryView.addRecentFile(saveFile);
			} finally {
				if (out != null)
					out.close();
			}
		}
	}

}
