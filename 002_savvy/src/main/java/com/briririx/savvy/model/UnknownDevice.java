/*
 * Represents a device whose type code does not resolve to a known class. It is always typed
 * UNKNOWN, shows a shared icon when hovered, and its pop-up menu offers only the delete and
 * edit-parameters actions.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;
import com.briririx.savvy.ui.Colors;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

final class UnknownDevice extends Device {

  
  /**
   * Static, so the icon is loaded once and shared by every instance.
   */
  private static Drawable typeIcon = null;
  
  UnknownDevice(DeviceAddress address) {
    super(address, DeviceType.UNKNOWN );
  }

  @Override
  protected Drawable getHoverRegion() {
    // The unknown device type image may not exist!
    if( typeIcon == null ) {
      try {
	typeIcon = new ImageShape( 0.0, 0.0, 1.0, Toolbox.loadImage("typeUnknown.jpg") );
      } catch (Exception e) {
	// Caching the fallback keeps later calls from retrying the load.
	typeIcon = super.getHoverRegion();
      }
    }
    return typeIcon;
  }
  
  /** Show a pop-up menu with the two actions available for an unknown device. */
  @Override
  public void showPopup(Point2D xy, MouseEvent event) {
    JPopupMenu popup = new JPopupMenu();
    popup.add(new com.briririx.savvy.ui.DeleteDeviceAction(this));
    popup.addSeparator();
    popup.add(new com.briririx.savvy.ui.EditNodeParametersAction(this));

    Colors.showPopup(popup, event);
  }

}
