/*
 * Menu item that lists each parameter of the device's parameter table in a result dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.util.Iterator;

public class ListParametersItem extends DMenuItem
{
  private Device device;
  
  public ListParametersItem(Device device)
  {
    super("List Parameters");
    this.device = device;
    this.setIcon(Toolbox.getIcon("debug.gif"));
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform()
  {
    // Builds one line per parameter as the id, a tab, then the description, e.g.
    // "7\t<description>\n". An empty table shows an empty dialog.
    StringBuffer sb = new StringBuffer();
    Iterator<Parameter> itr = this.device.getParameterTable().getParameters().iterator(); 
    while (itr.hasNext())
    {
      Parameter p = (Parameter) itr.next();
      sb.append(p.id);
      sb.append("\t");
      sb.append(p.describe());
      sb.append("\n");
    }
    ResultDialog.show("Parameter List", sb.toString());
  }
}
