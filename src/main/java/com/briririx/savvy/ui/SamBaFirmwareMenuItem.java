/*
 * Offers four ways to program a dwM7 over SAM-BA, chosen by modifier keys: the bundled image or a
 * chosen firmware file, sent either to a device the user picks or to the one found; or a raw
 * binary file, sent to the device found. Each path reads the image on the calling thread. It then
 * starts a named background thread running SamBaProgrammerTask or SamBaBinaryProgrammerTask, so
 * the menu action does not wait for programming to finish. Firmware choices remember their folder
 * in the Firmware-dir preference, binary ones in debug-dir.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.BinaryFileFilter;
import com.briririx.savvy.FirmwareFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.SambaPort;

import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

public class SamBaFirmwareMenuItem extends DMenuItem {

	public SamBaFirmwareMenuItem() {
		super("Load dwM7 firmware via SAM-BA ...");
		setIcon(Toolbox.getIcon("factory.gif"));
	}

	/**
	 * A null port is rejected before any thread starts. That checked Exception, like anything else
	 * thrown here, leaves through sneakyThrow, so the method needs no throws clause.
	 */
	void programFirmware(byte[] firmware, SambaPort samBa) {
		try {
			if (samBa==null) {
				throw new Exception("No SAM-BA device was found");
			}
			SamBaProgrammerTask task = new SamBaProgrammerTask(this, samBa, firmware);
			Thread thread = new Thread(task);
			thread.setName("dwM7 SAM-BA programmer");
			thread.start();
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Uses the built-in default image, with the device chosen through
	 * SambaPort.chooseSamBaDevice.
	 */
	@Override
	void performAction() throws IOException {
		// Load default dwM7 firmware and send it to a SAM-BA device
		programFirmware(Dwm7Device.readBundledBootImage(), SambaPort.chooseSamBaDevice());
	}

	@Override
	void performAltAction() throws IOException {
		// Load user selected firmware and send it to a SAM-BA device
 		JFileChooser fileChooser = new JFileChooser(Toolbox.prefs.get("Firmware-dir", ""));
		fileChooser.setFileFilter(new FirmwareFileFilter());
		// Here the file is read before SambaPort.chooseSamBaDevice runs; if that returns null,
		// programFirmware throws "No SAM-BA device was found".
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			String dir = fileChooser.getCurrentDirectory().getAbsolutePath();
			Toolbox.prefs.put("Firmware-dir", dir);
			byte[] firmware = Dwm7Device.readBootImage(fileChooser.getSelectedFile().toURI().toURL());
			programFirmware(firmware, SambaPort.chooseSamBaDevice());
		}
	}

	@Override
	void performAltShiftAction() throws IOException {
		// Load user selected firmware and send it to the SAM-BA device found
		SambaPort samBa = SambaPort.findSamBaDevice();
		// When findSamBaDevice returns null, this action ends silently, with no file dialog and no
		// error, unlike the paths that go through programFirmware.
		if(samBa != null) {
			JFileChooser fileChooser = new JFileChooser(Toolbox.prefs.get("Firmware-dir", ""));
			fileChooser.setFileFilter(new FirmwareFileFilter());
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				String dir = fileChooser.getCurrentDirectory().getAbsolutePath();
				Toolbox.prefs.put("Firmware-dir", dir);
				byte[] firmware = Dwm7Device.readBootImage(fileChooser.getSelectedFile().toURI().toURL());
				programFirmware(firmware, samBa);
			}
		}
	}

	@Override
	void performCtrlAction() throws IOException {
		// Load user selected bin file and send it to the SAM-BA device found
		SambaPort samBa = SambaPort.findSamBaDevice();
		if(samBa != null) {
			JFileChooser fileChooser = new JFileChooser(Toolbox.prefs.get("debug-dir", ""));
			fileChooser.setDialogTitle("Choose Binary Code File");
			fileChooser.setFileFilter(new BinaryFileFilter());
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				String dir = fileChooser.getCurrentDirectory().getAbsolutePath();
				Toolbox.prefs.put("debug-dir", dir);
				// The image passed to the task is this fixed-size array, not one sized to the
				// file.
				byte[] byte_image = new byte[2097152];
				FileInputStream fileStream;
				fileStream = new FileInputStream(fileChooser.getSelectedFile());
				fileStream.read(byte_image);
				fileStream.close();
				// The binary path skips programFirmware and starts SamBaBinaryProgrammerTask
				// directly, under the same thread name.
				SamBaBinaryProgrammerTask task = new SamBaBinaryProgrammerTask(this, samBa, byte_image);
				Thread thread = new Thread(task);
				thread.setName("dwM7 SAM-BA programmer");
				thread.start();
			}
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the unchecked cast lets a checked
		// throwable escape undeclared. The RuntimeException return type only lets callers write
		// throw sneakyThrow(t), so the compiler sees that branch end.
		throw (T) thrown;
	}

}
