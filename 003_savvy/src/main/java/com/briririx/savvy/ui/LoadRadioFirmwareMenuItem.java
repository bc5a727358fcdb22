package com.briririx.savvy.ui;

import com.briririx.savvy.Platform;
import com.briririx.savvy.RadioFirmwareFileFilter;
import com.briririx.savvy.Toolbox;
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
public class LoadRadioFirmwareMenuItem extends DMenuItem {

	final Component parent;
	final Action controller;

	public LoadRadioFirmwareMenuItem(Component pComponent, Action pController, boolean busy) {
		super(Toolbox.getString("MENU_LOAD_RADIO_FIRMWARE"), pComponent);
		setIcon(Toolbox.getIcon("factory.gif"));
		parent     = pComponent;
		controller = pController;
		// The busy flag is passed straight to setEnabled, so the item is enabled exactly when the
		// caller passes true.
		setEnabled(busy);
	}

	@Override
	void perform() throws FileNotFoundException {
		JLabel warning = new JLabel(Toolbox.getString("WARN_FIRMWARE_RADIO"));
		warning.setForeground(Theme.warningColor);
		
		// Build a radiobox, starting with an option to use the latest firmware.
		ButtonGroup fwRadio = new ButtonGroup();
		// Selected by default, so accepting the dialog unchanged loads the controller's latest
		// radio firmware.
		JRadioButton useLatest = new JRadioButton(Toolbox.getString("USE_LATEST"), true);
		fwRadio.add(useLatest);

		// Follow with an option to choose a different firmware.
		JRadioButton  chooseFw = new JRadioButton(Toolbox.getString("CHOOSE_FW"));
		fwRadio.add(chooseFw);

		Box warningetc = new Box(BoxLayout.Y_AXIS);
		warningetc.add(warning);
		warningetc.add(Box.createVerticalStrut(10));
		warningetc.add(useLatest);
		warningetc.add(chooseFw);
		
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
				warningetc,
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
						Toolbox.prefs.get("radioFirmware-dir", Platform.getHomePath()));
				fileChooser.setFileFilter(new RadioFirmwareFileFilter());
				int option = fileChooser.showOpenDialog(parent);
				if (option == JFileChooser.APPROVE_OPTION) {
					Toolbox.prefs.put("radioFirmware-dir", fileChooser.getCurrentDirectory().getAbsolutePath());
					file = fileChooser.getSelectedFile();
					// A FileNotFoundException here leaves perform before any thread starts.
					infile = new FileInputStream(file);
				}
			} else { // Use latest.
				infile = controller.getRadioFirmwareStream();
			}
			if (null != infile) {
				// Loading runs on its own named thread so the dialog and UI are not blocked.
				Runnable loader = new RadioFirmwareLoadTask(this, infile);
				Thread thread = new Thread(loader);
				thread.setName("radio firmware loader");
				thread.start();
			}
		}
	}
}
