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
    else if (!device.hasPendingChanges()) return Toolbox.localize("BUTTON_COMMIT_CHANGES_NONE");
    else if (device.isLocked()) return Toolbox.localize("BUTTON_COMMIT_CHANGES_LOCKED");
    return Toolbox.localize("BUTTON_COMMIT_CHANGES");
  }

  /**
   * Click: commits the device's pending changes (Device.commitChanges: beforeSave, then the
   * firmware commit) unless there is no device or it is locked; then shows the state text and the
   * hover shape, as ClickableLabel does in onMouseOver. Failures are reported rather than passed on.
   */
  @Override
  public void onDrag(Point2D location, MouseEvent event, DObject attributes)
  {
    try
    {
      if (device != null && !device.isLocked() && device.hasPendingChanges())
        device.commitChanges();
    }
    catch (Exception e)
    {
      Toolbox.reportException(e);
    }
    attributes.setStatus(toString());
    attributes.setOverlay(getOrCreateTooltip(attributes));
  }

  /** Leaving clears the status text and shape that the click set. */
  @Override
  public void onMouseExit(DObject attributes)
  {
    attributes.setStatus("");
    attributes.setOverlay((Shape2) null);
  }

  private DShape getOrCreateTooltip(DObject attributes)
  {
    // The shape is created once from the first object's area, then reused.
    if (cachedTooltip == null) cachedTooltip = new DShape(attributes.getShapeArea(), PaintStyle.HOVER);
    return cachedTooltip;
  }

  @Override
  public int getCursor()
  {
    return 800;
  }

}
