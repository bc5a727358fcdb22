/*
 * A device variant for an unidentified unit: its model and software version are both UNKNOWN and
 * isIdentified returns false. It loads the type08 table with a default Action, and unlike the
 * other variants its constructor does not call initParameters.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.ImageSelection;
import com.briririx.savvy.canvas.Selection;

public class DeviceYaskawaF7$Unknown extends DeviceYaskawaF7
{
  DeviceYaskawaF7$Unknown(DeviceAddress address, int option)
  {
    super(address, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
    setParameterTable(ResourceLoader.loadParameters("com/briririx/savvy/data/type08.txt", version, Parameter.nameComparator));
    setAction(Action.createDefault(this, option, Device$Model.UNKNOWN));
  }

  @Override
  public boolean isIdentified() { return false; }

  @Override
  protected Selection getSelection()
  {
  	if (unknownImage == null)
  	{
    	try
    	{
  			// The result is cached in unknownImage, and a failed load falls back to the parent
  			// selection, which is cached as well.
  			unknownImage = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage("type08/yF7-unknown.jpg"));
    	}
    	catch (Exception e)
    	{
    		unknownImage = super.getSelection();
    	}
  	}
  	return unknownImage;
   }
}
