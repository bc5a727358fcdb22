/*
 * Collects the diagnostic text of one production run in an in-memory buffer. For a non-zero device
 * number whose log directory exists, it also writes a UTF-8 file in a per-device folder, named
 * after the log and its start second. The constructor opens these sinks and writes a header line.
 * print, println, newLine, logBlock, logMessage and logException then send each message to the
 * open sinks, with optional console echo. close flushes and closes both writers and may start a
 * background upload thread. getContents still returns the buffered text after close, because only
 * the writers are discarded.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.SneakyThrows;

/**
 * Writes diagnostic information from factory production processes
 * to a buffer and to a file.
 */
public class FactoryLogger {

    private int deviceNumber;
    private String logName;
    private long startTime;
    private boolean echoToConsole = false;
    private StringWriter buffer = null;
    private PrintWriter bufferWriter = null;
    private PrintWriter fileWriter = null;

    public FactoryLogger(Device device, String logName) {
        this(device.getIdentity().getNumber(), logName);
    }

    public FactoryLogger(Device device, String logName, boolean echo) {
        this(device.getIdentity().getNumber(), logName, echo);
    }

    public FactoryLogger(int deviceNumber, String logName) {
        this(deviceNumber, logName, false);
    }

    /**
     * SneakyThrows lets a failure while opening the log file, such as FileNotFoundException, leave
     * the constructor unchecked.
     */
    @SneakyThrows
    public FactoryLogger(int deviceNumber, String logName, boolean echo) {
        this.deviceNumber = deviceNumber;
        assert logName != null;
        this.logName = logName;
        this.startTime = System.currentTimeMillis();
        this.echoToConsole = echo;

        buffer = new StringWriter();
        bufferWriter = new PrintWriter(buffer);

        // Device number 0 keeps the log in memory only: there is no directory lookup and no file,
        // and close skips the cloud upload.
        if (deviceNumber != 0) {
            File baseDir = logDirectory();
            // A missing base directory is not created; only a debug warning is logged and
            // fileWriter stays null, while mkdirs below creates just the device folder.
            if (baseDir.exists()) {
                File devFolder = new File(baseDir, deviceFolderName());
                if (devFolder.mkdirs()) {
                    System.out.println("Created " + devFolder);
                }
                File file = new File(devFolder, fileName());
                fileWriter = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "UTF-8"));
            } else {
                Toolbox.logDebug("WARNING: FactoryLogger file directory '" +
                                 baseDir + "' does not exist");
            }
        }

        print(Toolbox.timestamp());
        print(" '" + logName + "'");
        print(" Invoked by " + System.getProperty("user.name"));
        print(" using savvy build " + Toolbox.getBuildInfo().getBuildName());
        println(" on " + Device.formatNumber(deviceNumber));
    }

    private File logDirectory() {
        // A stored preference path wins; otherwise the default is built under the production share
        // on Mac or the user's home elsewhere.
        String path = Toolbox.prefs.get("factory-production-logs-dir", null);
        if (path == null) {
            // On Mac the base is the production share; the log path is appended below.
            String base = Environment.isMac()
                    ? "/Volumes/NASServer/production"
                    : System.getProperty("user.home");
            path = base + "/examplecorp/DeviceProductionLogs";
        }
        return new File(path);
    }

    final String deviceFolderName() {
        return Device.formatNumber(deviceNumber);
    }

    final String fileName() {
        // The start time is cut to whole seconds, so startTime 12345678 ms with logName "burnin"
        // gives "burnin-12345.txt".
        return logName + "-" + (startTime / 1000) + ".txt";
    }

    public void print(String message) {
        if (echoToConsole) System.out.print(message);
        if (bufferWriter != null) bufferWriter.print(message);
        if (fileWriter != null) fileWriter.print(message);
    }

    public void println(String message) {
        if (echoToConsole) System.out.println(message);
        if (bufferWriter != null) bufferWriter.println(message);
        if (fileWriter != null) fileWriter.println(message);
    }

    public void newLine() {
        if (echoToConsole) System.out.println();
        if (bufferWriter != null) bufferWriter.println();
        if (fileWriter != null) fileWriter.println();
    }

    /**
     * Only the exception's toString is written, with no stack trace, and it is never echoed to the
     * console.
     */
    public void logException(Exception x) {
        if (bufferWriter != null) bufferWriter.println(x);
        if (fileWriter != null) fileWriter.println(x);
        if (Environment.isDebug())
            Toolbox.logException(x);
    }

    /**
     * The console echo here adds a timestamp and the formatted device number. With
     * Device.FACTORY_LOGGER_DEBUG set, the message is written first and then an exception reaches
     * the caller unchecked.
     */
    @SneakyThrows
    public void logMessage(String message) {
        if (echoToConsole) {
            System.out.println(Toolbox.timestamp() + " : "
                + Device.formatNumber(deviceNumber) + message + "\n");
        }
        if (bufferWriter != null) bufferWriter.println(message);
        if (fileWriter != null) fileWriter.println(message);
        if (Device.FACTORY_LOGGER_DEBUG) {
            throw new Exception("terminated due to Device.FACTORY_LOGGER_DEBUG setting");
        }
    }

    /**
     * For name "X" and block "a\nb" this writes a blank line, "BEGIN: X", "\ta", "\tb", "END: X"
     * and another blank line; split drops trailing empty lines of block.
     */
    public void logBlock(String name, String block) {
        newLine();
        print("BEGIN: ");
        println(name);
        for (String line : block.split("\n")) {
            print("\t");
            println(line);
        }
        print("END: ");
        println(name);
        newLine();
    }

    /**
     * After both writers are flushed, closed and nulled, later calls still echo to the console but
     * write nothing to the buffer or the file.
     */
    public void close() {
        if (bufferWriter != null)
            bufferWriter.flush();
        if (fileWriter != null)
            fileWriter.flush();
        if (bufferWriter != null)
            bufferWriter.close();
        bufferWriter = null;
        if (fileWriter != null)
            fileWriter.close();
        fileWriter = null;

        // The upload thread starts only after the file is closed, and only when the preference is
        // absent or true.
        if (deviceNumber != 0 &&
            Toolbox.prefs.getBoolean("factory-production-log-to-cloud", true))
        {
            CloudLogUploader copyLogToCloud = new CloudLogUploader(this);
            Thread thread = new Thread(copyLogToCloud);
            thread.setName(logName + " cloud logger");
            thread.start();
        }
    }

    public String getContents() {
        return buffer == null ? "" : buffer.toString();
    }

}
