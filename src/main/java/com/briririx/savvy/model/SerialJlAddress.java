/*
 * Addresses one JL drive by group ID and unit ID on a shared serial channel, and carries out its
 * read and write exchanges. Instances come from promptForAddress, a Swing dialog, or from
 * parseAddress, which reads pipe-separated tokens. describe writes the same token order that
 * parseAddress reads, behind a $JL prefix. readBlock and writeBlock open the port on first use.
 * They then hold the port's lock for one whole request and reply, framing each request with the
 * IDs and a two-character mnemonic taken from the PIN's parameter entry. Replies are checked for
 * control characters and an XOR block check before the value is scaled and encoded.
 */
package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.FileButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;


/**
 * Device address for a JL drive on a serial port.
 */
public class SerialJlAddress extends DeviceAddress {

    /**
     * Shared serial channel. This object is also the lock that serializes exchanges in readBlock
     * and writeBlock, so addresses holding the same channel object take turns.
     */
    private final SerialPortChannel port;

    /**
     * Group ID, 0 to 7, sent as one ASCII digit twice in every request frame.
     */
    private final int groupId;

    /**
     * Unit ID, 0 to 15, sent as one character twice: 0 to 9 as digits, 10 to 15 as 'A' to 'F'.
     */
    private final int unitId;

    /**
     * Estimated reply time in milliseconds for the chosen bit rate, set in the constructor;
     * openPort and getRetries both derive their values from it.
     */
    private final int timeoutMs;

    /**
     * Port name and line settings, built once in the constructor and handed to the channel on each
     * open.
     */
    private final SerialConfig serialConfig;

    /**
     * If non-null, perform backing store updates to file with this name.
     */
    private File backingFile = null;

    /*
     * Static definitions
     */
    private static boolean debug = false;

    /**
     * Group used both to list ports and to open them.
     */
    private static final SerialPortGroup DEFAULT_GROUP =
        SerialPortChannel.DEFAULT_GROUP;

    /**
     * Bit rates offered by the dialog here and by SerialJlPanel, which writes the position of its
     * selection in this array as the baud index of a spec.
     */
    static final BaudRate[] baudRates = {
        BaudRate.B1200, BaudRate.B2400,
        BaudRate.B4800, BaudRate.B9600,
        BaudRate.B14400, BaudRate.B19200,
        BaudRate.B38400, BaudRate.B57600,
        BaudRate.B115200
    };

    /**
     * Preselected rate in both baud-rate combo boxes.
     */
    static final BaudRate defaultBaudRate = BaudRate.B38400;

    /**
     * Set by openPort and cleared by disconnect; readBlock and writeBlock open the port lazily
     * while it is false.
     */
    private boolean portOpen = false;

    /*
     * Methods.
     */

    /**
     * Entry point for Swing based address factory UI.
     *
     * @param gui parent component of the dialog
     *
     * @return a configured DeviceAddress, or null if the dialog was cancelled
     */
    @SneakyThrows
    private static DeviceAddress promptForAddress(Component gui) {
        DeviceAddress addr = null;
        JPanel p = new JPanel(new GridBagLayout());
        JLabel ttyLbl = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
        SerialPortChannel[] ports =
            SerialPortChannel.listPorts(DEFAULT_GROUP);
        // With no ports there is nothing to configure, so a checked exception is thrown;
        // @SneakyThrows lets it leave the method without a throws clause.
        if (ports.length == 0) {
            throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
        }
        JComboBox tty = new JComboBox(ports);
        JLabel rateLbl = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
        JComboBox rate = new JComboBox(baudRates);
        rate.setSelectedItem(defaultBaudRate);
        JLabel groupLbl = new JLabel("GID");
        // These choices match the 0 to 7 range that parseAddress and the constructor enforce.
        JComboBox groupId = new JComboBox(new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7",
        });
        JLabel unitLbl = new JLabel("UID");
        JComboBox unitId = new JComboBox(new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10", "11", "12", "13", "14", "15",
        });
        FileButton setup =
            new FileButton(Toolbox.getString("LABEL_DRIVE_SETUP"),
                    "ser_setup_pl");
        JLabel backingStoreLabel = new JLabel(Toolbox.getString("MENU_BACKING_STORE"));
        // Lets the user pick an optional backing-store file; its selection becomes the address's
        // backingFile.
        BackingStoreComboBox backingStoreTypes = new BackingStoreComboBox(p, Toolbox.getString("TYPE_SHORT_DRIVE_JL"));

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 2, 2, 2);
        gc.gridy = 0; gc.gridx = 0; gc.anchor = GridBagConstraints.EAST;
        p.add(ttyLbl, gc);
        gc.gridx = 1; gc.anchor = GridBagConstraints.WEST;
        p.add(tty, gc);
        gc.gridy = 1; gc.gridx = 0; gc.anchor = GridBagConstraints.EAST;
        p.add(rateLbl, gc);
        gc.gridx = 1; gc.anchor = GridBagConstraints.WEST;
        p.add(rate, gc);
        gc.gridy = 2; gc.gridx = 0; gc.anchor = GridBagConstraints.EAST;
        p.add(groupLbl, gc);
        gc.gridx = 1; gc.anchor = GridBagConstraints.WEST;
        p.add(groupId, gc);
        gc.gridy = 3; gc.gridx = 0; gc.anchor = GridBagConstraints.EAST;
        p.add(unitLbl, gc);
        gc.gridx = 1; gc.anchor = GridBagConstraints.WEST;
        p.add(unitId, gc);
        gc.gridy = 4; gc.gridx = 1; gc.anchor = GridBagConstraints.WEST;
        p.add(setup, gc);
        gc.gridy = 5; gc.gridx = 0; gc.anchor = GridBagConstraints.EAST;
        p.add(backingStoreLabel, gc);
        // The extra right inset applies only to the last row, widening the panel beside the
        // backing-store chooser.
        gc.insets = new Insets(2, 2, 2, 50);
        gc.gridx = 1; gc.anchor = GridBagConstraints.WEST;
        p.add(backingStoreTypes, gc);

        int choice = JOptionPane.showOptionDialog(gui, p, Toolbox.getString("DIALOG_SERIAL_JL_TITLE"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg"), null, groupId);
        // Any other result, including closing the dialog, leaves addr null.
        if (choice == JOptionPane.OK_OPTION) {
            SerialPortChannel ttyChoice = (SerialPortChannel) tty.getSelectedItem();
            BaudRate rateChoice = (BaudRate) rate.getSelectedItem();
            int groupIdChoice = Integer.parseInt((String) groupId.getSelectedItem());
            int unitIdChoice = Integer.parseInt((String) unitId.getSelectedItem());
            addr = new SerialJlAddress(ttyChoice, rateChoice, groupIdChoice,
                unitIdChoice, backingStoreTypes.selectedFile());
        }

        return addr;
    }

    @SneakyThrows
    private static SerialJlAddress parseAddress(StringTokenizer addrTokens) {
        SerialJlAddress jl = null;

        // Tokens arrive as port name, baud-rate index, group ID and unit ID, then whatever
        // parseFile consumes for the backing file. A missing or non-numeric token throws from
        // nextToken or parseInt.
        String portName = addrTokens.nextToken();
        int baudIndex = Integer.parseInt(addrTokens.nextToken());
        int groupId = Integer.parseInt(addrTokens.nextToken());
        int unitId = Integer.parseInt(addrTokens.nextToken());

        // list tty ports so that findByName() has data to work against.
        SerialPortChannel.listPorts(DEFAULT_GROUP);
        SerialPortChannel ttyChoice =
            SerialPortChannel.findByName(portName);
        // Each failed lookup or out-of-range ID is thrown as a checked Exception via
        // @SneakyThrows, so no address is built from such a spec.
        if (ttyChoice == null) {
            throw new Exception("named serial port not found: " + portName);
        }
        BaudRate baudRate = BaudRate.fromIndex(baudIndex);
        if (baudRate == null) {
            throw new Exception("unknown baud rate index: " + baudIndex);
        }
        if (groupId < 0 || groupId > 7) {
            throw new Exception("invalid Group ID: " + groupId);
        }
        if (unitId < 0 || unitId > 15) {
            throw new Exception("invalid Unit ID: " + unitId);
        }
        jl = new SerialJlAddress(ttyChoice, baudRate, groupId, unitId,
            SerialPortChannel.parseFile(addrTokens));

        return jl;
    }

    /**
     * Builds a short label such as "JL @ GID 2 UID 5" from a spec without looking up the port.
     */
    static String describeSpec(StringTokenizer addrTokens) {
        // port name and baud rate index are skipped
        addrTokens.nextToken();
        // The baud index is parsed so that a non-numeric value still throws NumberFormatException,
        // as in parseAddress; the value itself is discarded.
        Integer.parseInt(addrTokens.nextToken());
        int groupId = Integer.parseInt(addrTokens.nextToken());
        int unitId = Integer.parseInt(addrTokens.nextToken());

        return "JL @ GID " + groupId + " UID " + unitId;
    }

    /**
     * Create an instance holding the serial port parameters and the
     * drive's group and unit IDs.
     *
     * @param port
     * @param baudRate
     * @param groupId
     * @param unitId
     * @param backingFile
     */
    private SerialJlAddress(SerialPortChannel port, BaudRate baudRate,
                            int groupId, int unitId, File backingFile) {
        this.port = port;
        // Assertions run only with -ea; parseAddress checks the same ranges unconditionally.
        assert groupId >= 0 && groupId < 8;
        assert unitId >= 0 && unitId < 16;
        this.groupId = groupId;
        this.unitId = unitId;

        this.backingFile = backingFile;

        // assemble serial port parameters: 7 data bits, 1 stop bit, even parity, no handshake
        serialConfig = new SerialConfig(port.portName);
        serialConfig.setBitRate(baudRate.bitsPerSecond);
        serialConfig.setDataBits(2);
        serialConfig.setStopBits(0);
        serialConfig.setParity(2);
        serialConfig.setHandshake(0);
        // Integer arithmetic: at 38400 bit/s, 230000 / 38400 = 5, giving 15 ms; at 1200 bit/s,
        // 230000 / 1200 = 191, giving 201 ms.
        timeoutMs = 10 + 23 * 10000 / baudRate.bitsPerSecond;
    } // SerialJlAddress (constructor)

    /**
     * Open the serial port.
     */
    private void openPort() {
        // timeout is four times the response time, at least 300 msec.
        int timeout = 4 * timeoutMs;
        // At 38400 bit/s, 4 * 15 = 60 ms is raised to 300; at 1200 bit/s, 4 * 201 = 804 ms is
        // kept.
        if (timeout < 300) {
            timeout = 300;
        }
        // The same object is passed as the owner argument to close in disconnect.
        port.open(this, serialConfig, DEFAULT_GROUP, timeout);
        portOpen = true;
    } // openPort

    /**
     * Close the serial port.
     */
    @Override
    public void disconnect() {
        port.close(this);
        portOpen = false;
    }

    @Override
    public boolean isEncrypted() { return true; }

    @Override
    public String toString() {
        return port + " GID " + groupId + " UID " + unitId;
    }

    @Override
    public String describe() {
        StringBuffer desc = new StringBuffer();
        desc.append("$JL");
        desc.append("|");
        desc.append(port);
        desc.append("|");
        desc.append(port.getBaudRateIndex());
        desc.append("|");
        desc.append(groupId);
        desc.append("|");
        desc.append(unitId);
        if (backingFile != null) {
            desc.append("|");
            desc.append(backingFile.toURI().toString());
        }

        return desc.toString();
    }

    @Override
    public boolean matches(DeviceAddress addr) {
        // Only group and unit are compared, so two addresses on different ports with the same IDs
        // match; equals adds the port comparison.
        if (!(addr instanceof SerialJlAddress)) { return false; }
        SerialJlAddress sja = (SerialJlAddress) addr;
        if (groupId != sja.groupId) { return false; }
        if (unitId != sja.unitId) { return false; }

        return true;
    } // matches

    @Override
    public int getRetries() {
        // Product of the reply time and one less than the channel count; with a single channel the
        // result is 0.
        return timeoutMs * (port.getChannelCount() - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SerialJlAddress)) { return false; }
        SerialJlAddress sja = (SerialJlAddress) o;
        if (groupId != sja.groupId) { return false; }
        if (unitId != sja.unitId) { return false; }

        return port.equals(sja.port);
    } // equals

    @Override
    public int hashCode() {
        // 16 * groupId + unitId is distinct for every valid pair, from 0 to 127. For example, GID
        // 2 and UID 5 give 37, then 37 * 629 * 37 = 861101 before the port's hash is added. It
        // uses the same fields as equals, so equal addresses hash alike.
        int hash = 16 * groupId + unitId;
        hash *= 629;
        hash *= 37;
        hash += port.hashCode();

        return hash;
    } // hashCode

    @Override
    @SneakyThrows
    public boolean isCompatible(Device d) {

        // The value read is discarded. The method returns true once readBlock returns, and any
        // exception it throws propagates through @SneakyThrows.
        readBlock(d, 789, TransferType.UINT16_TYPE);
        return true;
    }

    @Override
    public void bootstrap(Device$Factory factory)
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	// Creates a JLX drive device through the factory, attaches the backing file to its
    	// firmware when one is set, then registers the device with Directory.
    	Device device = DeviceType.create(DeviceType.DRIVE_JLX.getId(), factory);

        if (backingFile != null) {
            device.getFirmware2().setBackingStore(backingFile);
        }
        Directory.updateDevice(device);
    }

    /**
     * Read a scaled data value from the device at the given PIN.
     *
     * @param d the device
     * @param pin PIN whose template gives the JL mnemonic and scaling
     * @param transfer tells the format of the returned data
     *
     * @return the encoded value, or null if the PIN has no mnemonic
     */
    @Override
    @SneakyThrows
    public byte[] readBlock(Device d, int pin,
                            TransferType transfer) {
        if (!portOpen) { openPort(); }
        synchronized (port) {
            // The PIN's parameter entry supplies both the two-character mnemonic, held in
            // maxDisplay, and the scale factor values[0].
            ParameterInfo ct = DeviceJL.getDefaultParameters().get(pin);
            String mnemonic = ct.maxDisplay;
            if (mnemonic.equals("")) {
                return null;
            }
            // Request frame: EOT, group digit twice, unit character twice, two mnemonic
            // characters, ENQ. For example, GID 3, UID 12 and mnemonic XY give EOT 3 3 C C X Y
            // ENQ.
            byte[] out = new byte[8];
            out[0] = 4; // EOT
            out[1] = (byte) (groupId + '0');
            out[2] = out[1];
            out[3] = (byte) (unitId > 9 ? unitId + 'A' - 10 : unitId + '0');
            out[4] = out[3];
            out[5] = (byte) mnemonic.charAt(0);
            out[6] = (byte) mnemonic.charAt(1);
            out[7] = 5; // ENQ

            // Discarding stale input first makes the next read return the start of this request's
            // reply.
            port.flushInput();
            port.write(out);

            // wait for response packet
            int x;

            // STX, or EOT on error
            x = port.read();
            if (x == -1) {
                SerialPortChannel.reportError(d, port, "Serial comms read timed out (0) on response to " + Device.hexDump(out));
            }
            if (x == 4) {
                SerialPortChannel.reportError(d, port, "Serial comms read EOT response to " + Device.hexDump(out));
            }
            // Only STX (2) starts a valid reply.
            if (x != 2) {
                SerialPortChannel.reportError(d, port, "Serial comms read unexpected character " + Device.formatHexByte(x) + " in response to " + Device.hexDump(out));
            }

            // C1, C2 mnemonic chars
            int bcc = 0;
            x = port.read();
            if (x == -1) {
                SerialPortChannel.reportError(d, port, "Serial comms read timed out (1) on response to " + Device.hexDump(out));
            }
            // The reply must echo the requested mnemonic; both echoed characters seed the XOR
            // block check.
            if (x != out[5]) {
                SerialPortChannel.reportError(d, port, "Serial comms read C1 mismatch " + Device.formatHexByte(x) + " in response to " + Device.hexDump(out));
            }
            bcc ^= x;
            x = port.read();
            if (x == -1) {
                SerialPortChannel.reportError(d, port, "Serial comms read timed out (1) on response to " + Device.hexDump(out));
            }
            if (x != out[6]) {
                SerialPortChannel.reportError(d, port, "Serial comms read C2 mismatch " + Device.formatHexByte(x) + " in response to " + Device.hexDump(out));
            }
            bcc ^= x;

            // data up to ETX; the character read after ETX is the BCC
            byte[] in = new byte[10];
            // overrun stays true until ETX is seen; eot then holds the number of data bytes before
            // it.
            boolean overrun = true;
            int eot = 0;
            // At most ten characters are read here in total: data, ETX and BCC. After ETX, the
            // next read holds the BCC, and the else branch breaks with it still in x.
            for (int maxCount = 0; maxCount < in.length; maxCount++) {
                x = port.read();
                if (x == -1) {
                    SerialPortChannel.reportError(d, port, "Serial comms read timed out (2) on response to " + Device.hexDump(out));
                }
                else if (overrun) {
                    if (x == 3) { // ETX
                        eot = maxCount;
                        overrun = false;
                        // ETX is included in the block check; STX is not.
                        bcc ^= x;
                    }
                    else {
                        in[maxCount] = (byte) x;
                        bcc ^= x;
                    }
                }
                else {
                    break;
                }
            }
            // ETX or overrun
            if (overrun) {
                SerialPortChannel.reportError(d, port, "Serial comms overran in response to " + Device.hexDump(out));
            }

            // BCC is the last character read above
            if (x != bcc) {
                SerialPortChannel.reportError(d, port, "Serial comms BCC error detected in response to " + Device.hexDump(out));
            }

            d.fireOnlineChanged(true);

            // Only the eot data bytes before ETX form the value text.
            String result = new String(in, 0, eot);
            double base = Double.NaN;
            // A leading '>' marks hexadecimal, so '>1F' gives 31 / values[0]. Otherwise the text
            // is decimal, so '123.4' with values[0] = 10 gives 12.34.
            if (result.indexOf('>') == 0) {
                base = Integer.parseInt(result.substring(1), 16) /
                    ct.values[0];
            }
            else {
                base = Double.parseDouble(result) / ct.values[0];
            }

            // The scaled value is converted into the byte layout the caller's transfer type
            // expects.
            return transfer.encodeValue(base);
        }
    } // readValue

    /**
     * Put a value to the device at given PIN.
     *
     * @param d
     * @param pin
     * @param transfer
     * @param data
     */
    @Override
    @SneakyThrows
    public void writeBlock(Device d, int pin, TransferType transfer,
                           byte[] data) {
        if (!portOpen) { openPort(); }
        synchronized (port) {
            ParameterInfo ct = DeviceJL.getDefaultParameters().get(pin);
            // Unlike readBlock, a missing PIN or an empty mnemonic throws here instead of
            // returning quietly.
            if (ct == null) { throw new Exception("PIN " + pin + " does not exist"); }
            String mnemonic = ct.maxDisplay;
            if (mnemonic.equals("")) {
                throw new Exception("No mnemonic for PIN " + pin);
            }

            String data_field;

            // Hex kinds send '>' plus the lowercase hex of the decoded value's integer part, so 31
            // becomes '>1f'; no scaling is applied.
            if (ct.kind == ParamType.PADDED_HEXADECIMAL ||
                ct.kind == ParamType.HEXADECIMAL) {
                data_field = ">" +
                    Integer.toHexString((int) transfer.decodeValue(data));
            }
            else {
                // Cloning keeps the US symbols from altering the shared ct.formats[0], and US
                // symbols keep the decimal point a '.' under any default locale. Multiplying by
                // values[0] reverses readBlock's division, so 12.34 with values[0] = 10 is
                // formatted from 123.4.
                DecimalFormat dceFormat = (DecimalFormat) ct.formats[0].clone();
                dceFormat.setDecimalFormatSymbols(
                    new DecimalFormatSymbols(Locale.US));
                data_field = dceFormat.format(ct.values[0] *
                        transfer.decodeValue(data));
            }

            byte[] dataFieldBytes = data_field.getBytes();
            // Ten fixed bytes surround the data field: EOT, two group, two unit, STX, two
            // mnemonic, ETX and BCC.
            byte[] out = new byte[10 + dataFieldBytes.length];

            out[0] = 4; // EOT
            out[1] = (byte) (groupId + '0');
            out[2] = out[1];
            out[3] = (byte) (unitId > 9 ? unitId + 'A' - 10 : unitId + '0');
            out[4] = out[3];
            out[5] = 2; // STX
            out[6] = (byte) mnemonic.charAt(0);
            out[7] = (byte) mnemonic.charAt(1);
            // The block check covers the mnemonic, the data and ETX, but not STX or the address
            // bytes.
            int bcc = out[6] ^ out[7];
            // data field
            int i;
            for (i = 0; i < dataFieldBytes.length; i++) {
                out[i+8] = dataFieldBytes[i];
                bcc ^= out[i+8];
            }
            // ETX
            out[i+8] = 3;
            bcc ^= out[i+8];
            // BCC
            out[i+9] = (byte) bcc;

            port.flushInput();
            port.write(out);

            // The drive answers a write with a single character: ACK (6) on success, NAK (21) on
            // rejection.
            int x = port.read();
            if (x == -1) {
                SerialPortChannel.reportError(d, port, "Serial comms write timed out on response to " + Device.hexDump(out));
            }
            if (x == 21) { // NAK
                SerialPortChannel.reportError(d, port, "Serial comms write NAK'ed in response to " + Device.hexDump(out));
            }
            if (x != 6) { // ACK
                SerialPortChannel.reportError(d, port, "Serial comms write unexpected character " + Device.formatHexByte(x) + " in response to " + Device.hexDump(out));
            }
            // Reaching this point marks the device online, as after a read.
            d.fireOnlineChanged(true);
        }
    } // writeValue
} // class
