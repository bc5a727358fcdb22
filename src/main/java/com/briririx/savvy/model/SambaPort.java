package com.briririx.savvy.model;

import Serialio.SerialConfig;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

/**
 * A serial line to a dwM7 whose processor sits in its SAM-BA boot monitor (the chip's ROM loader,
 * which shows up as a USB serial port). Dwm7Device.programBootImage talks the monitor's text
 * commands over it: "T#" for terminal mode, "wADDR,#" to read a word and "WADDR,VALUE#" to write
 * one, each answered up to a '>' prompt.
 */
public class SambaPort {

    /** Ports opened for SAM-BA are held by this group, away from the drive and Modbus users. */
    static final SerialPortGroup SAMBA_GROUP = new SerialPortGroup("samba");

    /** The monitor's USB serial line runs at 115200 baud, 8 data bits, no parity, 1 stop bit. */
    private static final int BIT_RATE = 115200;

    /** Reads on the channel wait at most this long; longer read timeouts poll it. */
    private static final int POLL_MS = 20;

    private final SerialPortChannel channel;
    private int readTimeout = 300;
    private int writeTimeout = 300;
    private boolean open;

    private SambaPort(SerialPortChannel channel) {
        this.channel = channel;
    }

    /**
     * Lets the user pick the port of the SAM-BA device among the serial ports present. Returns
     * the opened port, or null when there is no port or the user cancels.
     */
    public static SambaPort chooseSamBaDevice() {
        SerialPortChannel[] ports = SerialPortChannel.listPorts(SAMBA_GROUP);
        if (ports.length == 0) {
            return null;
        }
        Object choice = JOptionPane.showInputDialog(null, "Serial port of the SAM-BA device:",
                "SAM-BA", JOptionPane.QUESTION_MESSAGE, null, ports, ports[0]);
        if (choice == null) {
            return null;
        }
        SambaPort port = new SambaPort((SerialPortChannel) choice);
        port.open();
        return port;
    }

    /**
     * Looks for a SAM-BA device on every serial port present: the first port whose monitor
     * answers the version command ("V#") with a prompt is returned open. Returns null when none
     * answers.
     */
    public static SambaPort findSamBaDevice() {
        ArrayList<SerialPortChannel> candidates = new ArrayList<>();
        for (SerialPortChannel channel : SerialPortChannel.listPorts(SAMBA_GROUP)) {
            candidates.add(channel);
        }
        for (SerialPortChannel channel : candidates) {
            SambaPort port = new SambaPort(channel);
            try {
                port.open();
                if (port.answersVersion()) {
                    return port;
                }
            } catch (Exception e) {
                // busy or gone: try the next one
            }
            port.close();
        }
        return null;
    }

    @SneakyThrows
    private void open() {
        SerialConfig config = new SerialConfig(channel.portName);
        config.setBitRate(BIT_RATE);
        config.setDataBits(3);   // 8 bits
        config.setStopBits(0);   // 1 stop bit
        config.setParity(0);     // none
        config.setHandshake(0);  // none
        channel.open(this, config, SAMBA_GROUP, POLL_MS);
        channel.flushInput();
        open = true;
    }

    /** Sends "V#" and waits for the monitor's version text and '>' prompt. */
    private boolean answersVersion() {
        write(new byte[] {'V', '#'});
        int c;
        int received = 0;
        while ((c = read()) != -1) {
            if (c == '>') {
                return received > 0;
            }
            received++;
        }
        return false;
    }

    /** How long read() waits for a byte, in milliseconds. */
    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    /** How long write() may take, in milliseconds; a write that takes longer fails. */
    public void setWriteTimeout(int millis) {
        writeTimeout = millis;
    }

    /** Reads one byte, or returns -1 when none arrives within the read timeout. */
    @SneakyThrows
    public int read() {
        long end = System.currentTimeMillis() + readTimeout;
        do {
            int c = channel.read();
            if (c != -1) {
                return c;
            }
        } while (open && System.currentTimeMillis() < end);
        return -1;
    }

    @SneakyThrows
    public void write(byte[] data) {
        long start = System.currentTimeMillis();
        channel.write(data);
        if (System.currentTimeMillis() - start > writeTimeout) {
            throw new java.io.IOException(channel.portName + ": write timed out");
        }
    }

    public void close() {
        if (open) {
            open = false;
            channel.close(this);
        }
    }

    @Override
    public String toString() {
        return channel.portName;
    }
}
