package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads text lines from a stream on its own thread. After a line "drive.web:", the next line
 * starting with "Serial Number: 00-04-BB-" gives a serial number built from the last three bytes:
 * 
 * <pre>
 * serial = OH &lt;&lt; 16 | OM &lt;&lt; 8 | OL    for 00-04-BB-OH-OM-OL
 * </pre>
 * 
 * The <code>hasSerial()</code> method can be queried at any time for the current status.
 * 
 */
class SerialNumberScanner extends Thread
{
  private InputStream in = null;
  private ArrayList serials = new ArrayList();

  public void startReading (InputStream in)
  {
    this.in = in;
    start();
  }

  public void run()
  {
    try
    {
      String line;
      boolean sense = false;
      for (BufferedReader reader = new BufferedReader (new InputStreamReader (in)); (line = reader
          .readLine()) != null;)
      {
        line = line.trim();
        // Once armed by "drive.web:", the scanner skips every line until a serial line appears,
        // then disarms.
        if (sense)
        {
          // Serial Number: 00-04-BB-nn-nn-nn
          if (line.startsWith("Serial Number: 00-04-BB-"))
          {
            // The fixed offsets 24, 27 and 30 assume two hex digits per field separated by '-'. A
            // shorter or non-hex line throws an unchecked exception that ends the thread.
            int oh = Integer.parseInt (line.substring(24, 26), 16);
            int om = Integer.parseInt (line.substring(27, 29), 16);
            int ol = Integer.parseInt (line.substring(30, 32), 16);
            // For example, 12-34-56 gives 0x123456 = 1193046.
            int serial = oh << 16 | om << 8 | ol;
            serials.add (serial);
            sense = false;
          }
          continue;
        }
        if (line.equals("drive.web:"))
          sense = true;
      }
    }
    catch (IOException e)
    {
      Toolbox.logException (e);
    }
  }

  public boolean hasSerial (int serial)
  {
    // The list is filled on the reader thread and has no synchronization, so results are only
    // reliable once reading has finished.
    return serials.contains (serial);
  }

}
