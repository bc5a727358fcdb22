/*
 * Action listener that selects its radio button, opens a file chooser and, on approval, puts the
 * chosen file's URL text into the target text area.
 */
package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

final class FileChooserAction implements ActionListener {

	final JRadioButton button;
	final URL baseUrl;
	final Component parent;
	final JTextArea target;

	FileChooserAction(JRadioButton btn, URL url, Component comp, JTextArea txt) {
		button = btn;
		baseUrl = url;
		parent = comp;
		target = txt;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		button.setSelected(true);
		JFileChooser chooser = new JFileChooser();
		// Only a file: base URL whose parent folder exists sets the starting folder; a null or
		// other URL leaves the chooser's default folder.
		if (baseUrl != null && "file".equals(baseUrl.getProtocol())) {
			File f = new File(baseUrl.getFile()).getParentFile();
			if (f != null && f.exists()) {
				chooser.setCurrentDirectory(f);
			}
		}
		int returned = chooser.showOpenDialog(parent);
		if (returned == JFileChooser.APPROVE_OPTION) {
			File chosen = chooser.getSelectedFile();
			try {
				// Produces text such as file:/tmp/a.txt.
				target.setText(chosen.toURI().toURL().toExternalForm());
			} catch (Exception ex) {
			}
		}
	}

}
