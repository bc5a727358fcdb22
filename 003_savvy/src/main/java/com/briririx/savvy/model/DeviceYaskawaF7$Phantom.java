/*
 * A device subclass that reports itself as not writable and does nothing on start. It loads the
 * type08 parameter table and creates its Action with Action.create, not createDefault, before
 * initParameters runs.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.ImageSelection;
import com.briririx.savvy.canvas.Selection;

public class DeviceYaskawaF7$Phantom extends DeviceYaskawaF7
{
  public DeviceYaskawaF7$Phantom(DeviceAddress address, Device$Model model,
    Device$SoftwareVersion version, int option)
  {
    super(address, model, version);
    setParameterTable(ResourceLoader.loadParameters("com/briririx/savvy/data/type08.txt", version, Parameter.nameComparator));
    setAction(Action.create(this, option, model));
    initParameters();
  }

  @Override
  public boolean isWritable() { return false; }

  @Override
  protected Selection getSelection()
  {
    if (selection == null)
    {
      try
      {
        // The image is picked by getFlavorIndex and cached in selection. On any failure the
        // parent's selection is cached instead, so the load is tried only once.
        selection = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage(IMAGES[getFlavorIndex()]));
      }
      catch (Exception e)
      {
        selection = super.getSelection();
      }
    }
    return selection;
  }

  @Override
  public void onStart() {} // Nothing to start for a phantom device.
}
