package com.briririx.savvy.ui;

import com.briririx.savvy.FirmwareFileFilter;
import com.briririx.savvy.Platform;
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
import javax.swing.SwingConstants;

/**
 * Menu item which loads new firmware into the selected controller.
 */
@SuppressWarnings("serial")
public class LoadFirmwareMenuItem extends DMenuItem {

	final Component parent;
	final Action controller;

	public LoadFirmwareMenuItem(Component pComponent, Action pController, boolean busy) {
		super(Toolbox.getString("MENU_LOAD_FIRMWARE"), pComponent);
		parent     = pComponent;
		controller = pController;
		// The busy flag is passed straight to setEnabled, so the item is enabled exactly when the
		// caller passes true.
		setEnabled(busy);
	}

	@Override
	void perform() throws FileNotFoundException {
		// Read once before the dialog is built; it only decides whether the "up to date" line is
		// shown and never blocks the load.
		boolean upToDate = controller.isFirmwareCurrent();
		JLabel warning0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_GENERAL"));
		warning0.setForeground(Theme.warningColor);
		JLabel warning1 = new JLabel(Toolbox.getString("WARN_FIRMWARE_0"), Toolbox.getIcon("warn-yellow.gif"), SwingConstants.LEADING);
		JLabel warning2 = new JLabel(Toolbox.getString("WARN_FIRMWARE_1"));
		JLabel warning3 = new JLabel(Toolbox.getString("WARN_FIRMWARE_2"));
		
		// Build a radiobox, starting with an option to use the latest firmware.
		ButtonGroup fwRadio = new ButtonGroup();
		// Selected by default, so accepting the dialog unchanged loads the latest firmware.
		JRadioButton useLatest = new JRadioButton(Toolbox.getString("USE_LATEST"), true);
		fwRadio.add(useLatest);

		// Follow with an option to choose a different firmware.
		JRadioButton  chooseFw = new JRadioButton(Toolbox.getString("CHOOSE_FW"));
		fwRadio.add(chooseFw);

		Box warning = new Box(BoxLayout.Y_AXIS);
		warning.add(warning0);
		warning.add(Box.createVerticalStrut(10));
		if (upToDate) {
			warning.add(new JLabel(Toolbox.getString("FW_UP_TO_DATE"), Toolbox.getIcon("upToDate.gif"), SwingConstants.LEADING));
			warning.add(Box.createVerticalStrut(10));
		}
		// The three firmware warnings are left out when the controller suppresses them; the
		// general warning and the choice are always shown.
		if (!controller.isWarningSuppressed()) {
			warning.add(warning1);
			warning.add(warning2);
			warning.add(warning3);
			warning.add(Box.createVerticalStrut(10));
		}
		warning.add(useLatest);
		warning.add(chooseFw);
		
		// Wrap the warning message and choice in a confirmation dialog
		// box which also allows the user to abort the load.
		String[] runOptions = {
				Toolbox.getString("BUTTON_PROCEED"),
				Toolbox.getString("BUTTON_CANCEL")
		};
		// Only the first button (Proceed) counts as go-ahead; Cancel, closing the dialog or Escape
		// all give a nonzero result. Cancel is the default button.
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
			// Stays null if the file chooser is cancelled, and then no load thread is started.
			InputStream infile = null;
			if (chooseFw.isSelected()) {
				File file = null;
				// Open the file chooser.
				JFileChooser fileChooser = new JFileChooser(
						Toolbox.prefs.get("Firmware-dir", Platform.getHomePath()));
				fileChooser.setFileFilter(new FirmwareFileFilter());
				int option = fileChooser.showOpenDialog(parent);
				if (option == JFileChooser.APPROVE_OPTION) {
					// The chosen folder is remembered so the next chooser opens there.
					Toolbox.prefs.put("Firmware-dir", fileChooser.getCurrentDirectory().getAbsolutePath());
					file = fileChooser.getSelectedFile();
					// A FileNotFoundException here leaves perform before any thread starts.
					infile = new FileInputStream(file);
				}
			} else { // Use latest.
				// May return null, and then nothing is loaded.
				infile = Toolbox.getFirmwareStream(controller);
			}
			if (null != infile) {
				// Loading runs on its own thread so the UI stays responsive; the task gets the
				// open stream along with the item.
				Runnable loader = new FirmwareLoadTask(this, infile);
				Thread thread = new Thread(loader);
				thread.setName("firmware loader");
				thread.start();
			}
		}
	}
}
