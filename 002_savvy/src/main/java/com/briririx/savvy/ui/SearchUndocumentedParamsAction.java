/*
 * Scans an id range entered by the user for ids that are missing from the device's parameter
 * catalog but still answer a read, and shows one CSV row per such id in an InfoWindow. Writability
 * is tested by writing the read value back. For a writable id, the code bisects for the lowest and
 * highest accepted values and then rewrites the original value. isWritable, and through it the
 * limit searches, probe by writing to the device, so the device holds other values until that
 * final write.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SearchUndocumentedParamsAction extends DMenuItem
{
  private Device device;

  public SearchUndocumentedParamsAction (Device device)
  {
    super ("Search for Undocumented Parameters");
    this.device = device;
    setIcon (Toolbox.loadIcon ("debug.gif"));
  }

  @Override
  void performAction ()
  {
    JTextField minField = new JTextField ("0");
    JTextField maxField = new JTextField ("2100");
    
    JPanel inputPanel = new JPanel (new GridLayout (2, 2));
    inputPanel.add (new JLabel ("min"));
    inputPanel.add (minField);
    inputPanel.add (new JLabel ("max"));
    inputPanel.add (maxField);
    
    int response = JOptionPane.showConfirmDialog
      (null,
       inputPanel,
       "Enter search range",
       JOptionPane.OK_CANCEL_OPTION,
       JOptionPane.QUESTION_MESSAGE,
       Toolbox.loadIcon ("wrenchQuery.jpg"));
    
    if (response == JOptionPane.OK_OPTION)
    {
      StringBuffer buffer = new StringBuffer ();
      
      buffer.append ("id,value,writable?,min,max\n");
      buffer.append ("--,-----,---------,---,---\n");
      
      // Text that is not a number throws NumberFormatException out of performAction. The loop
      // stops before max, so the defaults 0 and 2100 scan ids 0 through 2099.
      int min = Integer.parseInt (minField.getText ());
      int max = Integer.parseInt (maxField.getText ());
      
      for (int i = min; i < max; i++)
      {
        // Catalogued ids are skipped; only unknown ids are probed.
        if (device.getParameter (i) != null)
          continue;
        
        try
        {
          // not in catalog, dig deeper
          
          final int WORDMIN = -32767;
          final int WORDMAX = 32767;

          int value = (int) device.readValue (i, Parameter.ACCESS_TYPE);
          System.out.println (i);
          
          boolean writable = isWritable (i, value);
          // Read-only ids report the full signed word range as their limits.
          int ymin = WORDMIN;
          int ymax = WORDMAX;
          
          if (writable)
          {
            ymin = findLowerLimit (i);
            ymax = findUpperLimit (i);
            // Puts back the value read at the start, after the limit searches have written other
            // values.
            device.writeValue (i, Parameter.ACCESS_TYPE, value);
          }
          
          buffer.append (i);
          buffer.append (",");
          buffer.append (value);
          buffer.append (",");
          buffer.append (writable ? "read-write" : "read-only");
          buffer.append (",");
          buffer.append (ymin);
          buffer.append (",");
          buffer.append (ymax);
          buffer.append ("\n");
        }
        catch (Exception ignored)
        {
          // skip ids that can't be accessed
        }
      }
      
      InfoWindow.show ("Undocumented Parameters", buffer.toString ());
    }
  }

  /**
   * Writes value to the id and returns whether the write completed without an exception; a
   * successful probe leaves value in the device.
   */
  private boolean isWritable (int id, int value)
  {
    try
    {
      device.writeValue (id, Parameter.ACCESS_TYPE, value);
      return true;
    }
    catch (Exception ignored)
    {
      return false;
    }
  }

  /**
   * Searches from 32767 down toward 0 for the lowest accepted value. If that reaches 0, it also
   * searches 65535 down to 32768 and takes that result when one is found. A -1 from the first
   * search is returned as is.
   */
  private int findLowerLimit (int id)
  {
    int result = bisectLimit (id, 32767, 0);
    if (result == 0)
    {
      int altResult = bisectLimit (id, 65535, 32768);
      if (altResult != -1)
        result = altResult;
    }

    return result;
  }
  
  /**
   * Searches 0 up to 32767 for the highest accepted value. Only when that is exactly 32767 does it
   * go on over 32768 to 65535, keeping 32767 if that second search finds nothing.
   */
  private int findUpperLimit (int id)
  {
    int result = bisectLimit (id, 0, 32767);
    if (result == 32767)
    {
      int altResult = bisectLimit (id, 32768, 65535);
      if (altResult != -1)
        result = altResult;
    }

    return result;
  }
  
  // Binary search for the writable value nearest hi; -1 if none is found.
  private int bisectLimit (int id, int lo, int hi)
  {
    // lo and hi may come in either order; each step keeps the writable half on the hi side.
    // Example with lo 0 and hi 8: mid 4 is accepted, giving (4,8); mid 6 is rejected, giving
    // (4,6); mid 5 is accepted, giving (5,6); then hi 6 is tried before lo 5.
    if (lo == hi)
    {
      if (isWritable (id, lo))
        return lo;
      else
        return -1;
    }
    else if (lo + 1 != hi && lo - 1 != hi)
    {
      // Integer division. When lo is above hi the middle still lies between them, for example
      // (32767 + 0) / 2 = 16383.
      int mid = (lo + hi) / 2;
      
      if (isWritable (id, mid))
        return bisectLimit (id, mid, hi);
      else
        return bisectLimit (id, lo, mid);
    }
    else
    {
      // down to two values: prefer hi, then lo
      
      if (isWritable (id, hi))
        return hi;
      else if (isWritable (id, lo))
        return lo;
      else
        return -1;
    }
  }
}
