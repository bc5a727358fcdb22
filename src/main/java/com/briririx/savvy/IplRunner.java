package com.briririx.savvy;

import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.FactoryLogger;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.IpDeviceAddress;
import com.briririx.savvy.model.NetworkConfig;
import com.briririx.savvy.model.USBPort;
import com.briririx.savvy.model.SambaPort;
import com.briririx.savvy.ui.ProgressDialog;

import java.io.InputStream;
import java.net.InetAddress;

/*
 * The complete IPL procedure:
 *
 * Stage 1:
 *   - Load safemode firmware via SAM-BA
 *   - Wait for a power cycle
 *   - Discover via USB and load the application firmware
 *   - Set the serial number and an IP address of 10.189.x.x derived from it
 *
 * Stage 2:
 *   - Discover via Ethernet
 *   - Run device-specific tests
 *   - Run the external "ipl-task", if defined
 */

public abstract class IplRunner {

    /**
     * Runs the complete IPL procedure.
     *
     * @return the stage 2 log, which contains the stage 1 log, or the stage 1 log alone if stage 1 failed.
     */
    static public String runIpl() {
        // Declared outside the try so the catch and finally can reach them. Stage 2 needs
        // usbDevice, serNum and desiredEnetAddr, which are all set only if stage 1 completes.
        FactoryLogger log1 = null;
        ProgressDialog prog1 = null;
        Device usbDevice;
        int serNum;
        InetAddress desiredEnetAddr;
        // Stage 1: Boot via SAM-BA
        try {
            log1 = new FactoryLogger(0, "IPL (stage 1)");
            log1.println("Starting initial safemode firmware load via SAM-BA");
            prog1 = new ProgressDialog(1);
            SambaPort samba;
            samba = SambaPort.findSamBaDevice();
            if (samba == null) {
                throw new Exception("No SAM-BA device found on USB");
            }
            // upload firmware
            byte[] firmware;
            firmware = Dwm7Device.readBundledBootImage();
            if (firmware == null) {
                throw new Exception("failed to get firmware file (boot)");
            }
            Dwm7Device.programBootImage(samba, firmware, prog1);
            prog1.finish();
            log1.println("Completed initial safemode firmware load via SAM-BA");
            Toolbox.showMessage("Turn off power and press OK");
            prog1 = new ProgressDialog(1);
            // 100 steps of 100 ms give about 10 seconds off. The note counts down 10..1 by integer
            // division, e.g. i=95 gives "Wait for 0 seconds" only after i reaches 91.
            for (int i=0; i<100; i++) {
                Thread.sleep(100);
                prog1.updateProgress(i, 100);
                prog1.setStatus("Wait for " + (100-i)/10 + " seconds");
            }
            prog1.finish();
            Toolbox.showMessage("Turn on power and press OK");
            // the power cycle occurred: now wait for device to appear on USB
            log1.println("Discovering via USB");
            // The device answers on this fixed USB address until its IP is changed below.
            DeviceAddress usbAddress = USBPort.parseAddress("USB/10.189.189.189");
            usbDevice = discoverDevice(usbAddress);
            log1.println("Discovered " + usbDevice);
            // we have it: now perform an ordinary firmware update
            log1.println("Loading firmware");
            Firmware action;
            action = usbDevice.getFirmware2();
            InputStream inStream;
            inStream = Toolbox.getFirmwareStream(action);
            if (inStream == null) {
                throw new Exception("Failed to get firmware file (app)");
            }
            prog1 = new ProgressDialog(1, Toolbox.getString("LOADING_FIRMWARE"));
            action.loadRecoveryFirmware(inStream, prog1, true, false);
            prog1.finish();
            // update Ethernet address to correspond to serial number
            log1.println("Loaded firmware");
            log1.println("Setting serial number");
            serNum = Device.fetchNextSerialNumber();
            Firmware.setSerialNumber(0, serNum);
            log1.println("Serial number set to " +  Device.formatSerial(serNum));
            log1.println("Changing IP address");
            // Builds 10.189.hi.lo from the low 16 bits of the serial number. For example, serial
            // 1234 (0x04D2) gives 10.189.4.210. Higher bits are dropped, so serials 65536 apart
            // get the same address.
            desiredEnetAddr = Device.bytesToInet(
                    (byte) 10,
                    (byte) 0xBD,
                    (byte) (serNum >> 8),
                    (byte) (serNum));
            NetworkConfig holder = new NetworkConfig();
            holder.ipAddress = desiredEnetAddr;
            Firmware.setInfo(serNum, holder);
            log1.println("IP address set to " + desiredEnetAddr.getHostAddress());
            // The restart lets the new address take effect before stage 2 discovers the device
            // over Ethernet.
            usbDevice.reconnect();
        } catch (Exception ex) {
            Toolbox.logException(ex);
            log1.logException(ex);
            prog1.finish();
            return log1.getContents();
        } finally {
            if (log1 != null) {
                log1.close();
            }
        }
        // Read after the finally has closed log1; stage 2 copies it in as a block.
        String log1contents = log1.getContents();

        // Stage 2: Continued IPL via Ethernet
        // device stays the USB device and log2 the stage 1 log until they are replaced
        Device device = usbDevice;
        // If the new logger cannot be created, the exception is written to the stage 1 logger
        // instead.
        FactoryLogger log2 = log1;
        // Stays false on any exception, so the external task is told FAIL.
        boolean passed = false;
        try {
            log2 = new FactoryLogger(serNum, "IPL");
            log2.logBlock("Stage 1 log", log1contents);
            log2.println("Discovering via Ethernet");
            DeviceAddress enetAddress = new IpDeviceAddress(desiredEnetAddr);
            device = discoverDevice(enetAddress);
            log2.println("Discovered " + device);

            Firmware action = device.getFirmware2();
            if (action == null) {
                log2.println("WARNING: firmware is null");
            } else {
                log2.println("Hardware ID = 0x" + Integer.toHexString(action.getHardwareType()));
            }

            // Run device-specific tests
            log2.println("Starting device-specific tests");
            ProgressDialog prog3 = new ProgressDialog(1, "Testing");
            passed = device.runStartupTests(log2, prog3);
            prog3.finish();
            log2.println("Completed device-specific tests");
            log2.println("");
            log2.println("Result is " + (passed ? "PASS" : "FAIL"));

        } catch (Exception ex) {
            log2.logException(ex);
        } finally {
            if (log2 != null) {
                log2.close();
            }
        }
        String log2contents = log2.getContents();
        // If Ethernet discovery threw, device is still the USB device, so its report and
        // type are used.
        String report = device.describeConfigState(false, false);
        if (report != null) {
            log2contents += "\n\n";
            log2contents += report;
        }
        // run the external task, if defined
        try {
            // The task gets four arguments: serial number, device type, PASS or FAIL, and the
            // whole log as one argument. This blocks until the task exits.
            String task = Toolbox.prefs.get("ipl-task", null);
            if (task != null) {
                ProcessBuilder builder = new ProcessBuilder(task, Device.formatSerial(serNum), Integer.toString(device.getRawType()), passed ? "PASS" : "FAIL", log2contents);
                Process process = builder.start();
                int retval = process.waitFor();
                // A non-zero exit is only logged; the returned log is unchanged.
                if (retval != 0) {
                    throw new Exception("IPL external task error " + retval);
                }
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return log2contents;
    }

    /**
     * 200 tries at 200 ms allow roughly 40 seconds before giving up.
     */
    static private Device discoverDevice(DeviceAddress address) {
        final int maxRetries = 200;
        final int retryInterval = 200;
        return discoverDeviceWithRetries(address, maxRetries, retryInterval);
    }

    // polls for the device, throwing an exception if it is not discovered
    static private Device discoverDeviceWithRetries(DeviceAddress address, final int maxRetries, final int retryInterval) {
        try {
            Device device = null;
            ProgressDialog prog3 = new ProgressDialog(1);
            prog3.setStatus("Discovering " + address);
            AddressUtils.probeDevice(address);
            for (int i = 0; i < maxRetries; i++) {
                prog3.updateProgress(i, maxRetries);
                // A registry entry without firmware counts as not ready yet; polling continues.
                if (Directory.contains(address)) {
                    device = Directory.getDevice(address);
                    if (device.getFirmware2() != null) {
                        break;
                    }
                }
                AddressUtils.probeDevice(address);
                Thread.sleep(retryInterval);
            }
            prog3.finish();
            // If the device was found but never reported firmware, it is still returned after the
            // last retry.
            if (device == null) {
                throw new Exception("Failed to discover " + address);
            }
            return device;
        } catch (Throwable thrown) {
            // Lets checked exceptions such as InterruptedException propagate without a throws
            // clause. runIpl catches them as Exception.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is never checked and the
        // original exception is thrown unchanged.
        throw (T) thrown;
    }

}
