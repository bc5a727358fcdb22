/*
 * Stands in for a device whose type code matched no known type, fixing its type to UNKNOWN,
 * drawing a shared placeholder badge and offering only configuration and device menus on click.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.ConfigMenuItem;
import com.briririx.savvy.ui.DeviceMenuItem;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

/**
 * 
 * <p>Device used for device types that are not recognized
 */
final class UnknownDevice
  extends Device
{
  private static Shape2 unknownImage = null;

  UnknownDevice(DeviceAddress address)
  {
    super(address, DeviceType.UNKNOWN);
  }

  /**
   * Loads the image once for all instances; if loading fails the superclass badge is cached
   * instead, so the load is not retried.
   */
  protected Shape2 getDefaultBadge()
  {
    if(unknownImage == null)
    {
      try
      {
        unknownImage = new GraphicImage(0,0,1, Toolbox.getImage("typeUnknown.jpg"));
      }
      catch(Exception e)
      {
        unknownImage = super.getDefaultBadge();
      }
    }
    return unknownImage;
  }

  public void onClick(Point2D p,MouseEvent e)
  {
    JPopupMenu m = new JPopupMenu();
    m.add(new ConfigMenuItem(this));
    m.addSeparator();
    m.add(new DeviceMenuItem(this));
    ViewUtils.showPopup(m,e);
  }
}
