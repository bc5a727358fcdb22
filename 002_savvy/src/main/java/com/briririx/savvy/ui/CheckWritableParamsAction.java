/*
 * Debug menu action for one device that writes each testable parameter's minimum, then its
 * maximum, then its earlier value back, in ascending id order. Write failures go to standard error
 * and the loop carries on. isTestable picks which ids are written. The value read before the
 * writes is the one restored, so the three writes per id must keep this order.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceE;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterMap;

import java.util.ArrayList;
import java.util.Collections;

public class CheckWritableParamsAction extends DMenuItem
{
  private Device device;
  
  public CheckWritableParamsAction (Device device)
  {
    super ("Check writable parameters");
    this.device = device;
    setIcon (Toolbox.loadIcon ("debug.gif"));
  }
  
  @Override
  void performAction ()
  {
    ParameterMap pt = device.getParameterMap ();
    // Copies the id set into a List so it can be sorted. The loop unboxes each element as Integer,
    // so getParameterIds must hold Integer values.
    ArrayList list = new ArrayList (pt.getParameterIds ());
    Collections.sort (list);

    System.out.println ("starting test...");

    for (java.util.Iterator ii = list.iterator (); ii.hasNext (); )
    {
      int id = ((Integer) ii.next ()).intValue ();
      Parameter p = device.getParameter (id);
      if (! isTestable (p))
        continue;
      
      // Read before any write. Each write has its own try block, so a failed minimum or maximum
      // write still lets the restore run.
      double initialValue = p.getValue ();
      
      try
      {
        p.device.writeValue (id, p.info.range, p.getMinimum ());
      }
      catch (Exception ex)
      {
        System.err.println ("unable to write minimum value to " + p);
        System.err.println (ex);
      }
      
      try
      {
        p.device.writeValue (id, p.info.range, p.getMaximum ());
      }
      catch (Exception ex)
      {
        System.err.println ("unable to write maximum value to " + p);
        System.err.println (ex);
      }
      
      try
      {
        p.device.writeValue (id, p.info.range, initialValue);
      }
      catch (Exception ex)
      {
        System.err.println ("unable to write (restore) to" + p);
        System.err.println (ex);
      }
    }

    System.out.println ("test complete");
  }

  /**
   * Returns false for device-dependent or non-writable parameters, and for four fixed ids when the
   * device is a DeviceE; every other parameter is tested.
   */
  private boolean isTestable (Parameter p)
  {
    if (p.isDeviceDependent ())
      return false;

    if (! p.isWritable ())
      return false;

    // These ids are skipped on DeviceE devices.

    if (p.device instanceof DeviceE)
    {
      if (p.id == 40008 || p.id == 40072
          || p.id == 40073 || p.id == 40079)
        return false;
    }

    return true;
  }
}
