package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
*  Displays "Commit changes".
*/
public class CommitButton extends CanvasElement
{

  private Device device;
  private PathShape cachedTooltip = null;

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
  public void onRelease(Point2D location, MouseEvent event, Attributes attributes)
  {
    try
    {
      // Clicking does nothing without a device or while it is locked; failures are reported rather
      // than passed on.
      if (device != null && !device.isLocked())
        device.prepareCommit();
    }
    catch (Exception e)
    {
      Toolbox.reportException(e);
    }
  }


  @Override
  public void onEnter(Point2D location, MouseEvent event, Attributes attributes)
  {
    attributes.setText(toString());
    attributes.setDrawable(getOrCreateTooltip(attributes));
  }

  @Override
  public void reset(Attributes attributes)
  {
    attributes.setText("");
    attributes.setDrawable((Drawable) null);
  }

  private PathShape getOrCreateTooltip(Attributes attributes)
  {
    // The tooltip is created on first hover using that moment's graphics, then reused on later
    // hovers.
    if (cachedTooltip == null) cachedTooltip = new PathShape(attributes.getGraphics(), PaintStyle.TOOLTIP);
    return cachedTooltip;
  }


  @Override
  public int getPreferredWidth()
  {
    return 800;
  }

}
