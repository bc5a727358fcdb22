package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
*  Displays "Commit changes".
*/
public class CommitButton extends Interactor
{

  private Device device;
  private DShape cachedTooltip = null;

  public CommitButton(DeviceContext dc)
  {
    // The device is read once here, so a later change to the context's device is not seen. It can
    // be null, and every use below checks for that.
    device = dc.getDevice();
  }

  @Override
  public String toString()
  {
    // The checks run in order: no device, then no changes, then locked. A device that is locked
    // and has no changes reports no changes.
    if (device == null) return Toolbox.localize("BUTTON_COMMIT_CHANGES_NO_DEV");
    else if (!device.hasChanges()) return Toolbox.localize("BUTTON_COMMIT_CHANGES_NONE");
    else if (device.isLocked()) return Toolbox.localize("BUTTON_COMMIT_CHANGES_LOCKED");
    return Toolbox.localize("BUTTON_COMMIT_CHANGES");
  }

  @Override
  public void onRelease(Point2D location, MouseEvent event, DObject attributes)
  {
    try
    {
      // Clicking does nothing without a device or while it is locked; failures are reported rather
      // than passed on.
      if (device != null && !device.isLocked())
        device.beforeSave();
    }
    catch (Exception e)
    {
      Toolbox.reportException(e);
    }
  }


  @Override
  public void onEnter(Point2D location, MouseEvent event, DObject attributes)
  {
    attributes.setText(toString());
    attributes.setDrawable(getOrCreateTooltip(attributes));
  }

  @Override
  public void reset(DObject attributes)
  {
    attributes.setText("");
    attributes.setDrawable((Shape2) null);
  }

  private DShape getOrCreateTooltip(DObject attributes)
  {
    // The tooltip is created on first hover using that moment's graphics, then reused on later
    // hovers.
    if (cachedTooltip == null) cachedTooltip = new DShape(attributes.getGraphics(), PaintStyle.TOOLTIP);
    return cachedTooltip;
  }


  @Override
  public int getPreferredWidth()
  {
    return 800;
  }

}
