package com.briririx.savvy.ui;

import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XioFirmwareFileFilter;
import com.briririx.savvy.model.Action;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class LoadXioFirmwareMenuItem extends DMenuItem {

	final Component parent;
	final Action controller;

	public LoadXioFirmwareMenuItem(Component pComponent, Action pController, boolean busy) {
		super(Toolbox.getString("MENU_LOAD_XIO_FIRMWARE"), pComponent);
		parent     = pComponent;
		controller = pController;
		// The busy flag is passed straight to setEnabled, so the item is enabled exactly when the
		// caller passes true.
		setEnabled(busy);
	}

	@Override
	void perform() throws FileNotFoundException {
		JLabel warning0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_GENERAL"));
		warning0.setForeground(Theme.warningColor);
		
		// Build a radiobox, starting with an option to use the latest firmware.
		ButtonGroup fwRadio = new ButtonGroup();
		// Selected by default, so accepting the dialog unchanged loads the controller's latest Xio
		// firmware.
		JRadioButton useLatest = new JRadioButton(Toolbox.getString("USE_LATEST"), true);
		fwRadio.add(useLatest);

		// Follow with an option to choose a different firmware.
		JRadioButton  chooseFw = new JRadioButton(Toolbox.getString("CHOOSE_FW"));
		fwRadio.add(chooseFw);

		Box warning = new Box(BoxLayout.Y_AXIS);
		warning.add(warning0);
		warning.add(Box.createVerticalStrut(10));
		warning.add(useLatest);
		warning.add(chooseFw);
		
		// Wrap the warning message and choice in a confirmation dialog
		// box which also allows the user to abort the load.
		String[] runOptions = {
				Toolbox.getString("BUTTON_PROCEED"),
				Toolbox.getString("BUTTON_CANCEL")
		};
		// Only the first button (Proceed) counts as go-ahead; Cancel is the default, and closing
		// the dialog also cancels.
		boolean proceed = 0 == JOptionPane.showOptionDialog(
				null,
				warning,
				Toolbox.getString("WARNING"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				Toolbox.getIcon("wrenchWarn.jpg"),
				runOptions,
				runOptions[1]
				);
		
		// If OK, either start loading the "latest" file, or open the file chooser.
		if (proceed) {
			// Stays null if the chooser is cancelled or there is no latest stream, and then no
			// load starts.
			InputStream infile = null;
			if (chooseFw.isSelected()) {
				File file = null;
				// Open the file chooser.
				JFileChooser fileChooser = new JFileChooser(
						Toolbox.prefs.get("xioFirmware-dir", Platform.getHomePath()));
				fileChooser.setFileFilter(new XioFirmwareFileFilter());
				int option = fileChooser.showOpenDialog(parent);
				if (option == JFileChooser.APPROVE_OPTION) {
					Toolbox.prefs.put("xioFirmware-dir", fileChooser.getCurrentDirectory().getAbsolutePath());
					file = fileChooser.getSelectedFile();
					// A FileNotFoundException here leaves perform before any thread starts.
					infile = new FileInputStream(file);
				}
			} else { // Use latest.
				infile = controller.getXioFirmwareStream();
			}
			if (null != infile) {
				Runnable loader = new XioFirmwareLoadTask(this, infile);
				Thread thread = new Thread(loader);
				thread.setName("xio firmware loader");
				thread.start();
			}
		}
	}
}
