package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Logger for device production operations.
 * <p/>
 * You do the following:
 * <ol>
 * <li>Call constructor at start of operation
 * <li>Do "print" or "println" function calls,<br>
 *   or call logDebug and logException while writing code
 * <li>Call logException within a catch clause
 * <li>At end, or in a finally clause, call close()
 * </ol>
 *
 * <h3>Setting the log output directory</h3>
 * The log output directory can be set using this preference entry:
 * <pre>
 *   "factory-production-logs-dir"
 * </pre>
 *
 * Failing that, "briririx/DeviceProductionLogs" below a production directory
 * or below the user's home directory is used.
 * If the directory does not exist, no log file is written.
 *
 * The contents of the log are always written to a memory buffer as well.
 * On close they are handed to a cloud logging task.
 */
public class FactoryLogger
{
  /**
   * Zero means no device: no log file is opened and close() starts no cloud logging.
   */
  private int deviceId;
  private String logName; ///< name of the logged operation
  private long startTime; ///< from System.currentTimeMillis()

  private boolean echoToConsole = false;
 
  /** a buffer always exists
   */
  private StringWriter memoryBuffer = null;
  private PrintWriter memoryWriter = null;
  
  /** if the log directory does not exist,
   *  fileWriter will remain NULL.
   */
  private PrintWriter fileWriter = null;

  /**
   * Both device forms take the id from the device's firmware address, so the device must have
   * firmware information.
   */
  public FactoryLogger(Device device, String logName) {this( device.getFirmware2().getDeviceId(),  logName ); }
  public FactoryLogger(Device device, String logName, boolean echoToConsole) {this( device.getFirmware2().getDeviceId(), logName, echoToConsole ); }

  public FactoryLogger(int deviceId, String logName) {this(deviceId,logName,false);}
  public FactoryLogger(int deviceId, String logName, boolean echoToConsole)
  {
    this.deviceId = deviceId;
    assert logName != null;
    this.logName = logName;
    this.startTime = System.currentTimeMillis();
    this.echoToConsole = echoToConsole;
    
    this.memoryBuffer = new StringWriter();
    this.memoryWriter = new PrintWriter(memoryBuffer);
    
    // Any failure while opening the file is rethrown unchanged, so the caller sees the original IO
    // exception.
    if(deviceId != 0) try
    {
      File logDir = logDirectory();
      // A missing base directory is not created; only the per-device subdirectory below it is.
      if(logDir.exists())
      {
        /* make sub-directory for this device */
        File subdir = new File(logDir, deviceTypeName());

        { /* try to mkdir(). ignore any errors, but say what's going on */
          // mkdirs() returns false when the directory already exists, which is the usual case and
          // not an error.
          boolean success = subdir.mkdirs();
          if(success)
          {
            System.out.println("Created " + subdir);
          }
        }

        /* open the log file */
        File outputFile = new File(subdir, logFileName());
        // UTF-8 is set explicitly so the file does not depend on the platform's default encoding.
        this.fileWriter = new PrintWriter(
                            new OutputStreamWriter(
                              new FileOutputStream(outputFile), "UTF-8"));
      }
      else
      {
        Toolbox.logFine("WARNING: FactoryLogger file directory '"+logDir+"' does not exist");
      }
    }
    catch(Exception e)
    {
      throw sneakyThrow(e);
    }

    // log the identity block
    print(Toolbox.currentTimestamp());
    print(" '"+logName+"'");
    print(" Invoked by "+System.getProperty("user.name"));

    print(" using savvy build "+Toolbox.getBuildInfo().getVersion());

    println(" on "+Device.formatSerial(deviceId) );
  }

  /** determines where your log output is generated.
   *
   *  Override by setting a preference
   * @return location of your logs
   */
  private File logDirectory()
  {
    String logDirStr = Toolbox.prefs.get( "factory-production-logs-dir",null);
    if( logDirStr == null) {
      // In demo-capable mode the path is absolute and replaces the home directory;
      // "/briririx/DeviceProductionLogs" is appended in both cases.
      String demoModePrefix = Capabilities.hasDemoCapability() ? "/Volumes/NASServer/production" : System.getProperty( "user.home" );
      logDirStr = demoModePrefix + "/briririx/DeviceProductionLogs";
    }
    return new File( logDirStr );
  }

  /** called by constructor
   */
  final String deviceTypeName()
  {
    return Device.formatSerial(deviceId);
  }

  /** called by constructor
   */
  final String logFileName()
  {
    // Seconds since the epoch make the name unique per start, for example "flash-1700000000.txt"
    // for logName "flash".
    return logName+"-"+(startTime/1000)+".txt";
  }

///////////////////////////////////////////////////// misc logging

  public void print(String logValue)
  {
    if(echoToConsole) {System.out.print(logValue);}
    if(memoryWriter != null) {memoryWriter.print(logValue);}
    if(fileWriter != null) {fileWriter.print(logValue);}
  }

  public void println(String logValue)
  {
    if(echoToConsole) {System.out.println(logValue);}
    if(memoryWriter != null) {memoryWriter.println(logValue);}
    if(fileWriter != null) {fileWriter.println(logValue);}
  }

  public void printNewLine()
  {
    if(echoToConsole) {System.out.println();}
    if(memoryWriter != null) {memoryWriter.println();}
    if(fileWriter != null) {fileWriter.println();}
  }

  /** for one-liner errors.
   */
  public void logException(Exception e)
  {
    // Exceptions are not echoed to the console, unlike print and println.
    if(memoryWriter != null) {memoryWriter.println(e);}
    if(fileWriter != null) {fileWriter.println(e);}

    // ... and if we're in debug mode, also log it through Toolbox
    if(Capabilities.isDebugEnabled())
    {
      Toolbox.logException(e);
    }
  }

  /** for logging information that might be useful during development
   * and troubleshooting.
   * Throws if Device.HALT_ON_LOGGER_ERROR is set.
   */
  public void logDebug(String logValue)
  {
    try
    {
      if(echoToConsole)
      {
        System.out.println(Toolbox.currentTimestamp()+
                           " : "+ Device.formatSerial(deviceId)+
                           logValue+
                           "\n");
      }
      if(memoryWriter != null) {memoryWriter.println(logValue);}
      if(fileWriter != null) {fileWriter.println(logValue);}
      // With HALT_ON_LOGGER_ERROR set, the message is still written first and the operation then stops.
      if(Device.HALT_ON_LOGGER_ERROR)
      {
        throw new Exception("terminated due to Device.FACTORY_LOGGER_DEBUG setting");
      }
    }
    catch(Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /** for logging a block of prefixed text.
   * @param title e.g., "User selected" or "Customer choice"
   * @param bodyText each line is prefixed with a tab
   */
  public void logBlock(String title, String bodyText)
  {
    printNewLine();
    print("BEGIN: "); println(title);
    // Splitting on "\n" leaves any "\r" at line ends in place; trailing empty lines are dropped.
    String[] lines = bodyText.split("\n");
    for(String s: lines) {print("\t"); println(s);}
    print("END: "); println(title);
    printNewLine();
  }

  /** closes the log and hands it to a cloud logging thread.
   * Even if someone asks for the contents of the log after close(),
   * we'll still be able to produce it.
   */
  public void close()
  {
    // Both writers are flushed before closing; nulling them turns later print calls into no-ops.
    if(memoryWriter != null) {memoryWriter.flush();}
    if(fileWriter != null) {fileWriter.flush();}
    if(memoryWriter != null) {memoryWriter.close();}
    memoryWriter = null;
    if(fileWriter != null) {fileWriter.close();}
    fileWriter = null;

    // The cloud task runs on its own thread so close() does not wait for it.
    if(deviceId != 0)
    {
      boolean logToCloud = Toolbox.prefs.getBoolean( "factory-production-log-to-cloud", true );
      if(logToCloud)
      {
        CloudLogTask cloudLogger = new CloudLogTask(this);
        Thread t = new Thread(cloudLogger);
        t.setName(logName+" cloud logger");
        t.start();
      }
    }
  }

  int getDeviceId() { return deviceId; }

  String getLogName() { return logName; }

  /** returns the contents of the memory buffer, also after close().
   */
  public String getContents()
  {
    // The StringWriter is kept after close, so the contents stay readable.
    return memoryBuffer == null ? "" : memoryBuffer.toString();
  }

  /** rethrows the given throwable unchanged, without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
