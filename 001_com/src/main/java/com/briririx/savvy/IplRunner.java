/*
 * Drives the initial program load of a newly built device in two logged stages and returns the
 * final log text. Stage one loads boot firmware through SAM-BA over USB and has the operator cycle
 * power. It then finds the device over USB to load application firmware, and over Ethernet at a
 * fixed address to set a newly allocated serial number and an IP address derived from it. Stage
 * two opens a log under that serial number, finds the device again at its new address and runs its
 * own tests. Each discovery goes through discoverDevice, which polls the shared device directory.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceDirectory;
import com.briririx.savvy.model.DeviceDiscoverer;
import com.briririx.savvy.model.DeviceLog;
import com.briririx.savvy.model.IpDeviceAddress;
import com.briririx.savvy.model.NetworkConfig;
import com.briririx.savvy.model.SamBaDevice;
import com.briririx.savvy.model.SamBaLoader;
import com.briririx.savvy.model.TestLog;
import com.briririx.savvy.model.USBPort;
import com.briririx.savvy.ui.ProgressDialog;

import java.io.InputStream;
import java.net.InetAddress;

/**
 * Initial program load of a device: boot firmware via SAM-BA, application
 * firmware, serial number and IP address, then device-specific tests.
 */
public abstract class IplRunner
{
	/**
	 * A failure in stage one returns that stage's log at once, skipping the tests and the external
	 * task; a failure in stage two only turns the result to FAIL.
	 */
	public static String runIpl()
	{
		ProgressDialog progress = null;
		TestLog log = null;
		Device device;
		int serialNumber;
		InetAddress internetAddress;
		try
		{
			log = new TestLog(0, "IPL (stage 1)");
			log.addLine("Starting initial safemode firmware load via SAM-BA");

			progress = new ProgressDialog(1);
			SamBaDevice samBaDevice = SamBaDevice.find();
			if (samBaDevice == null)
				throw new Exception("No SAM-BA device found on USB");

			byte[] data = SamBaLoader.getBootFirmware();
			if (data == null)
				throw new Exception("failed to get firmware file (boot)");
			SamBaLoader.load(samBaDevice, data, progress);
			progress.close();

			log.addLine("Completed initial safemode firmware load via SAM-BA");

			Toolbox.showMessage("Turn off power and press OK");
			progress = new ProgressDialog(1);
			// About ten seconds: 100 steps of 100 ms, with the note showing (100 - i) / 10, which
			// is 10 at i = 0 and 0 from i = 91 on.
			for (int i = 0; i < 100; i++)
			{
				Thread.sleep(100);
				progress.setProgress(i, 100);
				progress.setNote("Wait for " + ((100 - i) / 10) + " seconds");
			}
			progress.close();
			Toolbox.showMessage("Turn on power and press OK");

			log.addLine("Discovering via USB");
			Device usbDevice = discoverDevice(USBPort.addressFor("USB/10.189.189.189"));
			log.addLine("Discovered " + usbDevice);

			log.addLine("Loading firmware");
			DeviceLog deviceLog = usbDevice.getDeviceLog();
			InputStream stream = Toolbox.getFirmwareStream(deviceLog);
			if (stream == null)
				throw new Exception("Failed to get firmware file (app)");
			progress = new ProgressDialog(1, Toolbox.getString("LOADING_FIRMWARE"));
			deviceLog.loadFirmware(stream, progress, true, false);
			progress.close();
			log.addLine("Loaded firmware");

			log.addLine("Discovering via Ethernet");
			device = discoverDevice(DeviceAddress.parse("10.189.189.189"));
			log.addLine("Discovered " + device);

			device.initialize();

			log.addLine("Setting serial number");
			serialNumber = Device.allocateSerialNumber();
			DeviceLog.setSerialNumber(0, serialNumber);
			log.addLine("Serial number set to " + Device.formatSerialNumber(serialNumber));

			log.addLine("Changing IP address");
			internetAddress = Device.toInetAddress(
				(byte) 10, (byte) -67, (byte) (serialNumber >> 8), (byte) serialNumber);
			NetworkConfig network = new NetworkConfig();
			network.address = internetAddress;
			DeviceLog.setNetworkConfig(serialNumber, network);
			log.addLine("IP address set to " + internetAddress.getHostAddress());
		}
		catch (Exception ex)
		{
			log.addException(ex);
			progress.close();
			return log.getText();
		}
		finally
		{
			if (log != null)
				log.close();
		}

		// Stage one's text goes into the stage-two log as a section, so the returned report covers
		// both stages.
		String result1 = log.getText();

		boolean pass;
		try
		{
			log = new TestLog(serialNumber, "IPL");
			log.addSection("Stage 1 log", result1);

			log.addLine("Discovering via Ethernet");
			device = discoverDevice(new IpDeviceAddress(internetAddress));
			log.addLine("Discovered " + device);

			//---- Device-specific tests

			log.addLine("Starting device-specific tests");

			ProgressDialog prog = new ProgressDialog(1, "Testing");
			pass = device.runTests(log, prog);
			prog.close();

			log.addLine("Completed device-specific tests");

			//---- Result

			log.addLine("");
			log.addLine("Result is " + (pass ? "PASS" : "FAIL"));
		}
		catch (Exception ex)
		{
			log.addException(ex);
			pass = false;
		}
		finally
		{
			if (log != null)
				log.close();
		}

		String result2 = log.getText();

		// Optional external task named in the preferences

		try
		{
			// A program named by this preference gets the serial, product code, verdict and full
			// log as arguments and is waited on; a nonzero exit or a failure to start is only
			// reported, and the log is still returned.
			String path = Toolbox.preferences.get("ipl-task", null);
			if (path != null)
			{
				ProcessBuilder pb = new ProcessBuilder(
					path,
					Device.formatSerialNumber(serialNumber),
					Integer.toString(device.getProductCode()),
					pass ? "PASS" : "FAIL",
					result2);
				Process process = pb.start();
				int exitCode = process.waitFor();
				if (exitCode != 0)
					throw new Exception("IPL external task error " + exitCode);
			}
		}
		catch (Exception ex) { Toolbox.reportException(ex); }

		return result2;
	}

	/**
	 * Polls the directory up to 50 times, 200 ms apart, sending the request again on each pass,
	 * and stops early only once the device has a device log; a device still without one is
	 * returned anyway, and no device at all throws.
	 */
	private static Device discoverDevice(DeviceAddress address)
	{
		try
		{
			Device device = null;

			ProgressDialog hourglass = new ProgressDialog(1);
			hourglass.setNote("Discovering " + address);

			DeviceDiscoverer.requestDevice(address);
			for (int i = 0; i < 50; i++)
			{
				hourglass.setProgress(i, 50);
				if (DeviceDirectory.contains(address))
				{
					device = DeviceDirectory.getDevice(address);
					if (device.getDeviceLog() != null)
						break;
				}
				DeviceDiscoverer.requestDevice(address);
				Thread.sleep(200);
			}
			hourglass.close();

			if (device == null)
				throw new Exception("Failed to discover " + address);

			return device;
		}
		catch (Throwable ex) { throw sneakyThrow(ex); }
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T does nothing at run time, so the throwable passes through unchanged;
		// callers write throw sneakyThrow(ex) only so the compiler sees their method end.
		throw (T) thrown;
	}
}
