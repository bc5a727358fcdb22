/*
 * Command-line factory checks for two device variants. Each run loads address settings and polls
 * until the target IP is found and addressed, then checks its raw type. It then writes an
 * eight-byte capability packet to the firmware, forces a reconnect and polls again. runDwM5sTest
 * goes on to load a fixed wiring program and measure every channel through checkValueInRange,
 * OR-ing each failure into one flag. Both methods end the JVM with exit status 0 or 1, and
 * exceptions escape unchecked through rethrow.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.IpDeviceAddress;
import com.briririx.savvy.model.ProgramStep;
import com.briririx.savvy.model.TransferType;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * a set of factory tests to verify device functionality
 */
abstract public class ProductionTest {

    /**
     * args[1], if present, gives the device address; args[0] is not read. The capabilities string
     * chooses one of three named packets, and any other value selects no I/O. Neither args nor
     * capabilities may be null, because length and equals are called on them.
     */
    public static void runDwM5mTest (String[] args, String capabilities) {
        int deviceCode;
        boolean errors;
        Device device;
        InetAddress lookFor;
        long failAt;
        byte[] capabilityPacket;

        try {
            AddressUtils.loadSettings();
            System.out.println("Starting dwM5-m production test");

            // With fewer than two arguments a fixed built-in address is used.
            if (args.length >= 2) {
                lookFor = InetAddress.getByName(args[1]);
            } else {
                lookFor = InetAddress.getByName("10.189.189.189");
            }

            // search for the target device on the network
            errors = false;
            System.out.print("  looking for " + lookFor.getHostAddress());
            // One probe is sent before this loop, which then only re-reads the directory. The
            // rediscovery loop below probes again on every pass.
            AddressUtils.probeDevice(new IpDeviceAddress(lookFor));
            device = null;
            failAt = System.currentTimeMillis();
            // The deadline is checked before each 300 ms sleep, so discovery gives up after about
            // 20 seconds, roughly 66 polls, by throwing.
            while (device == null || !device.isAddressed()) {
                System.out.print(".");
                if (System.currentTimeMillis() > failAt + (20 * 1000)) {
                    throw new Exception("discovery failed!");
                }
                Thread.sleep(300);
                device = Directory.getDevice(new IpDeviceAddress(lookFor));
            }
            System.out.println("OK");

            System.out.print("  checking device type...");
            // The type is compared as a raw integer, so an unexpected code is printed as a number
            // in the error.
            deviceCode = device.getRawType();
            if (deviceCode != DeviceType.M5M.getId()) {
                throw new Exception("wrong device type: " + deviceCode);
            }
            System.out.println("OK");

            // set M5M device capabilities
            System.out.print("  setting device capabilities ");
            // Bytes 0 to 3 are the same for every choice; only bytes 4 to 7 depend on the
            // capabilities string.
            capabilityPacket = new byte[8];
            capabilityPacket[0] = 0x00;
            capabilityPacket[1] = 0x21;
            capabilityPacket[2] = 0x00;
            capabilityPacket[3] = 0x00;
            // Matching is exact and case-sensitive.
            if (capabilities.equals("ODP2")) {
                System.out.print(" (ODP2) ");
                capabilityPacket[4] = 0x00;
                capabilityPacket[5] = 0x08;
                capabilityPacket[6] = (byte) 0x80;
                capabilityPacket[7] = 0x10;
            } else if (capabilities.equals("ModbusRTUSlave")) {
                System.out.print(" (ModbusRTU Slave) ");
                capabilityPacket[4] = 0x00;
                capabilityPacket[5] = 0x01;
                capabilityPacket[6] = (byte) 0x80;
                capabilityPacket[7] = 0x01;
            } else if (capabilities.equals("PLX")) {
                System.out.print(" (PLX) ");
                capabilityPacket[4] = 0x00;
                capabilityPacket[5] = 0x04;
                capabilityPacket[6] = (byte) 0x80;
                capabilityPacket[7] = 0x00;
            } else { // default: no I/O
                System.out.print(" (no I/O) ");
                capabilityPacket[4] = 0x00;
                capabilityPacket[5] = 0x00;
                capabilityPacket[6] = (byte) 0x80;
                capabilityPacket[7] = 0x00;
            }

            // load capabilities into the device
            device.getFirmware2().setCapabilities(capabilityPacket);

            // poll for existence under the new conditions
            device.reconnect();
            // The old reference is cleared so the loop must fetch a fresh directory entry after
            // the reconnect. Each pass sends a new probe before reading the directory.
            device = null;
            failAt = System.currentTimeMillis();
            while (device == null || !device.isAddressed()) {
                System.out.print(".");
                if (System.currentTimeMillis() > failAt + (20 * 1000)) {
                    throw new Exception("rediscovery failed!");
                }
                Thread.sleep(300);
                AddressUtils.probeDevice(new IpDeviceAddress(lookFor));
                device = Directory.getDevice(new IpDeviceAddress(lookFor));
            }
            System.out.println("OK");

            if (errors) {
                System.out.println("WARNING: production test completed with errors");
                // Status 1 marks flagged failures and 0 a pass. A thrown exception never reaches
                // either exit.
                System.exit(1);
            } else {
                System.out.println("OK, production test completed successfully!");
                System.exit(0);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Same discovery, type check and reconnect as runDwM5mTest, but with one fixed capability
     * packet, followed by the program load and the channel measurements.
     */
    public static void runDwM5sTest (String[] args) {
        int deviceCode;
        boolean errors;
        Device device;
        InetAddress lookFor;
        long failAt;
        byte[] capabilityPacket;

        try {
            AddressUtils.loadSettings();
            System.out.println("Starting dwM5-S production test");

            if (args.length >= 2) {
                lookFor = InetAddress.getByName(args[1]);
            } else {
                lookFor = InetAddress.getByName("10.189.189.189");
            }

            // search for the target device on the network
            errors = false;
            System.out.print("  looking for " + lookFor.getHostAddress());
            AddressUtils.probeDevice(new IpDeviceAddress(lookFor));
            device = null;
            failAt = System.currentTimeMillis();
            while (device == null || !device.isAddressed()) {
                System.out.print(".");
                if (System.currentTimeMillis() > failAt + (20 * 1000)) {
                    throw new Exception("discovery failed!");
                }
                Thread.sleep(300);
                device = Directory.getDevice(new IpDeviceAddress(lookFor));
            }
            System.out.println("OK");

            System.out.print("  checking device type...");
            deviceCode = device.getRawType();
            if (deviceCode != DeviceType.M5M.getId()) {
                throw new Exception("wrong device type: " + deviceCode);
            }
            System.out.println("OK");

            // set device capabilities
            System.out.print("  setting device capabilities ");
            capabilityPacket = new byte[8];
            capabilityPacket[0] = 0x00;
            capabilityPacket[1] = 0x21;
            capabilityPacket[2] = 0x00;
            capabilityPacket[3] = 0x00;
            // Unlike every packet in runDwM5mTest, this one has 0x80 in byte 4 and zero in byte 6.
            capabilityPacket[4] = (byte) 0x80;
            capabilityPacket[5] = 0x00;
            capabilityPacket[6] = 0x00;
            capabilityPacket[7] = 0x00;

            // load capabilities into the device
            device.getFirmware2().setCapabilities(capabilityPacket);

            // poll for existence under the new conditions
            device.reconnect();
            device = null;
            failAt = System.currentTimeMillis();
            while (device == null || !device.isAddressed()) {
                System.out.print(".");
                if (System.currentTimeMillis() > failAt + (20 * 1000)) {
                    throw new Exception("rediscovery failed!");
                }
                Thread.sleep(300);
                AddressUtils.probeDevice(new IpDeviceAddress(lookFor));
                device = Directory.getDevice(new IpDeviceAddress(lookFor));
            }
            System.out.println("OK");

            // load test program
            System.out.print("  loading test program into device...");
            // Written after rediscovery, so it goes to the reconnected directory entry that device
            // now refers to.
            device.getFirmware2().writeProgram(ProductionTest.loadProgram());
            System.out.println("OK");

            // give the device a moment to start the program
            Thread.sleep(20);

            // check AOP function, first AO to AI then direct commands at AO
            errors |= checkValueInRange(device, "T13 (-10V)", 4202, -10000, 270);
            errors |= checkValueInRange(device, "T14 (-10V)", 4222, -10000, 270);
            errors |= checkValueInRange(device, "T15 (-10V)", 4242, -10000, 270);
            errors |= checkValueInRange(device, "T16 (-10V)", 4262, -10000, 270);
            errors |= checkValueInRange(device, "T19 (-10V)", 4282, -10000, 270);
            errors |= checkValueInRange(device, "T20 (-10V)", 4302, -10000, 270);
            errors |= checkValueInRange(device, "T21 (-10V)", 4322, -10000, 270);
            errors |= checkValueInRange(device, "T22 (-10V)", 4342, -10000, 270);

            // These eight addresses are the ones checkDopPair reads later, so this block measures
            // them before any digital output is switched. The block above reads each checkAopPair
            // base plus 2 in the same way, for example 4200 + 2 = 4202 for T13.
            errors |= checkValueInRange(device, "T23 (+10V)", 4360, 10000, 270);
            errors |= checkValueInRange(device, "T24 (+10V)", 4380, 10000, 270);
            errors |= checkValueInRange(device, "T27 (+10V)", 4400, 10000, 270);
            errors |= checkValueInRange(device, "T28 (+10V)", 4420, 10000, 270);
            errors |= checkValueInRange(device, "T29 (+10V)", 4440, 10000, 270);
            errors |= checkValueInRange(device, "T30 (+10V)", 4460, 10000, 270);
            errors |= checkValueInRange(device, "T31 (+10V)", 4480, 10000, 270);
            errors |= checkValueInRange(device, "T32 (+10V)", 4500, 10000, 270);

            // Direct AO commands come after the program-driven readings. Each pair checks both
            // levels with 500 ms of settling time.
            errors |= checkAopPair(device, 4200, "T13");
            errors |= checkAopPair(device, 4220, "T14");
            errors |= checkAopPair(device, 4240, "T15");
            errors |= checkAopPair(device, 4260, "T16");
            errors |= checkAopPair(device, 4280, "T19");
            errors |= checkAopPair(device, 4300, "T20");
            errors |= checkAopPair(device, 4320, "T21");
            errors |= checkAopPair(device, 4340, "T22");

            // Each digital base is 160 above its analog read address, for example T23 pairs 4360
            // with 4520, and both step by 20 per channel.
            errors |= checkDopPair(device, 4360, 4520, "T23");
            errors |= checkDopPair(device, 4380, 4540, "T24");
            errors |= checkDopPair(device, 4400, 4560, "T27");
            errors |= checkDopPair(device, 4420, 4580, "T28");
            errors |= checkDopPair(device, 4440, 4600, "T29");
            errors |= checkDopPair(device, 4460, 4620, "T30");
            errors |= checkDopPair(device, 4480, 4640, "T31");
            errors |= checkDopPair(device, 4500, 4660, "T32");

            if (errors) {
                System.out.println("WARNING: production test completed with errors");
                System.exit(1);
            } else {
                System.out.println("OK, production test completed successfully!");
                System.exit(0);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Sets AO_address+1 to 1, drives AO_address to -10000 and then +10000, and reads AO_address+2
     * after 500 ms each time. For example, base 4200 writes 4201 and 4200 and reads 4202. If an
     * IOException is thrown partway, AO_address+1 is left at 1.
     */
    private static boolean checkAopPair(Device device, int AO_address, String label) throws IOException, InterruptedException {
        boolean errors = false;

        device.writeValue(AO_address + 1, TransferType.UINT16_TYPE, 1);

        device.writeValue(AO_address, TransferType.UINT16_TYPE, -10000);
        Thread.sleep(500);
        errors |= checkValueInRange(device, label + " AOP (-10V)", AO_address + 2, -10000, 270);

        device.writeValue(AO_address, TransferType.UINT16_TYPE, 10000);
        Thread.sleep(500);
        errors |= checkValueInRange(device, label + " AOP (+10V)", AO_address + 2, 10000, 270);

        device.writeValue(AO_address + 1, TransferType.UINT16_TYPE, 0);
        return errors;
    }

    // switches the digital output off and on and checks the reading at the analog address each time
    private static boolean checkDopPair(Device device, int AO_address, int DIO_address, String label) throws IOException, InterruptedException {
        boolean errors = false;

        // DIO_address+2 is set first and cleared last, wrapped around the on/off switching of
        // DIO_address. While DIO_address is still 0, the reading must lie within 270 of 0.
        device.writeValue(DIO_address + 2, TransferType.UINT16_TYPE, 1);
        Thread.sleep(500);
        errors |= checkValueInRange(device, label + " DOP (0V)", AO_address, 0, 270);

        device.writeValue(DIO_address, TransferType.UINT16_TYPE, 1);
        Thread.sleep(500);
        // The high level gets a wider window: 24000 plus or minus 3000 accepts readings from 21000
        // to 27000.
        errors |= checkValueInRange(device, label + " DOP (24V)", AO_address, 24000, 3000);


        // Clearing both words leaves the next pair starting from zeros.
        device.writeValue(DIO_address, TransferType.UINT16_TYPE, 0);
        device.writeValue(DIO_address + 2, TransferType.UINT16_TYPE, 0);

        return errors;
    }

    /**
     * Builds the 34-step program that runDwM5sTest writes. It starts with one connect and one set,
     * then has eight connect-and-zero pairs, then sixteen plain connects. Source addresses step by
     * 3 and targets by 0x14 (20). The hex targets equal the decimal addresses the checks use:
     * 0x1068 is 4200, T13's AOP base, 0x1108 is 4360 and 0x11A8 is 4520.
     */
    static List loadProgram() {
        List result = new ArrayList<>();

        result.add(ProgramStep.connectStep(0x0001, 0x1000));
        result.add(ProgramStep.setStep(0x1001, 5));
        result.add(ProgramStep.connectStep(0x0083, 0x1068));  // AOP to T13
        result.add(ProgramStep.setStep(0x1069, 0));
        result.add(ProgramStep.connectStep(0x0086, 0x107C));  // AOP to T14
        result.add(ProgramStep.setStep(0x107D, 0));
        result.add(ProgramStep.connectStep(0x0089, 0x1090));  // AOP to T15
        result.add(ProgramStep.setStep(0x1091, 0));
        result.add(ProgramStep.connectStep(0x008C, 0x10A4));  // AOP to T16
        result.add(ProgramStep.setStep(0x10A5, 0));
        result.add(ProgramStep.connectStep(0x008F, 0x10B8));  // AOP to T19
        result.add(ProgramStep.setStep(0x10B9, 0));
        result.add(ProgramStep.connectStep(0x0092, 0x10CC));  // AOP to T20
        result.add(ProgramStep.setStep(0x10CD, 0));
        result.add(ProgramStep.connectStep(0x0095, 0x10E0));  // AOP to T21
        result.add(ProgramStep.setStep(0x10E1, 0));
        result.add(ProgramStep.connectStep(0x0098, 0x10F4));  // AOP to T22
        result.add(ProgramStep.setStep(0x10F5, 0));
        result.add(ProgramStep.connectStep(0x0099, 0x1108));  // DOP of T23
        result.add(ProgramStep.connectStep(0x009C, 0x111C));  // DOP of T24
        result.add(ProgramStep.connectStep(0x009F, 0x1130));  // DOP of T27
        result.add(ProgramStep.connectStep(0x00A2, 0x1144));  // DOP of T28
        result.add(ProgramStep.connectStep(0x00A5, 0x1158));  // DOP of T29
        result.add(ProgramStep.connectStep(0x00A8, 0x116C));  // DOP of T30
        result.add(ProgramStep.connectStep(0x00AB, 0x1180));  // DOP of T31
        result.add(ProgramStep.connectStep(0x00AE, 0x1194));  // DOP of T32
        result.add(ProgramStep.connectStep(0x009B, 0x11A8));  // AOP to T23
        result.add(ProgramStep.connectStep(0x009E, 0x11BC));  // AOP to T24
        result.add(ProgramStep.connectStep(0x00A1, 0x11D0));  // AOP to T27
        result.add(ProgramStep.connectStep(0x00A4, 0x11E4));  // AOP to T28
        result.add(ProgramStep.connectStep(0x00A7, 0x11F8));  // AOP to T29
        result.add(ProgramStep.connectStep(0x00AA, 0x120C));  // AOP to T30
        result.add(ProgramStep.connectStep(0x00AD, 0x1220));  // AOP to T31
        result.add(ProgramStep.connectStep(0x00B0, 0x1234));  // AOP to T32

        return result;
    }

    /**
     * Reads testAt five times, 20 ms apart, and returns true, meaning an error, at the first
     * reading outside expected plus or minus tolerance. The bounds are inclusive, so expected
     * -10000 with tolerance 270 accepts -10270 through -9730. It returns false only when all five
     * readings pass, which lets callers OR the results.
     */
    static boolean checkValueInRange(Device device, String label, int testAt, double expected, double tolerance) throws IOException, InterruptedException {
        double measured;

        System.out.print("  checking " + label);
        for (int i = 0; i < 5; i++) {
            System.out.print(".");
            measured = device.readValue(testAt, TransferType.UINT16_TYPE);
            if (measured < expected - tolerance || measured > expected + tolerance) {
                System.out.println( " out of limits: " + measured + ", should be " + expected + " +/-" + tolerance);
                return true;
            }
            Thread.sleep(20);
        }
        System.out.println(" OK");
        return false;
    }

    /**
     * Same unchecked rethrow as in OperatingSystem: T is inferred as RuntimeException, and the
     * method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
