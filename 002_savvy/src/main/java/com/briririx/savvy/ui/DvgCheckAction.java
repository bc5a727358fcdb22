/*
 * Runs two console checks for a device's parameters against the DVG files that Toolbox knows
 * about, and writes the results only to standard output. The first pass walks the device's
 * parameter ids in ascending order and prints the id and symbol of each parameter for which
 * Toolbox.getDvgFiles returns no files. The second pass walks the map from Toolbox.getDvgMap and
 * prints each id that has no parameter on the device, followed by its URLs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterMap;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class DvgCheckAction extends DMenuItem {

  private Device device;

  public DvgCheckAction(Device device) {
    super("Check parameters against DVG's");
    this.device = device;
    setIcon(Toolbox.getIcon("debug.gif"));
  }

  @Override
  void performAction() {

    System.out.println("starting parameter -> DVG test...");

    ParameterMap parameters = device.getParameterMap();
    // The ids are copied into a list so that they can be sorted. The cast below relies on every id
    // being an Integer.
    ArrayList ids = new ArrayList(parameters.getParameterIds());
    Collections.sort(ids);
    for (Iterator i = ids.iterator(); i.hasNext();) {
      int id = ((Integer) i.next()).intValue();
      Parameter parameter = device.getParameter(id);
      UrlDeviceContext[] targets = Toolbox
          .getDvgFiles(parameter);
      // A null array and an empty array both count as having no DVG file.
      boolean hasTargets = (targets != null && targets.length != 0);
      if (!hasTargets) {
        System.out.println(id+" "+parameter.info.symbol);
      }
    }
    System.out.println("test complete");
    System.out.println("starting DVG -> parameter test...");
    Map dvg = Toolbox
        .getDvgMap(device);
    for (Iterator i = dvg.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      Integer id = (Integer) entry.getKey();
      Parameter parameter = device.getParameter(id.intValue());
      // Only ids that the device cannot resolve to a parameter are reported. For these, the map
      // value must be a URL array, or the cast below fails.
      if (parameter == null) {
        System.out.println(id);
        URL[] targets = (URL[]) entry.getValue();
        for (int j=0;j<targets.length;j++)
          System.out.println("   "+targets[j]);
        // A blank line separates the URL groups of successive ids.
        System.out.println();
      }
    }
    System.out.println("test complete");
  }

}
