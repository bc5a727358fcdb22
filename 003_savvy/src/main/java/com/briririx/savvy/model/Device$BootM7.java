package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.Colors;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

/**
* Device of kind BootM7, created from a Device$Factory.
*/

public final class Device$BootM7 extends Device {

   // Picture shared by all instances, loaded on first use.
   private static com.briririx.savvy.canvas.Selection cachedImage = null;


   /**
    * The type comes from the factory that already queried the device.
    */
   public static Device$BootM7 create (Device$Factory factory)
         throws InterruptedException {
      Device$BootM7 instance =
            new Device$BootM7(factory.getAddress(), factory.getType2());
      return instance;
   }


   Device$BootM7(DeviceAddress newAddress, int type)
         throws InterruptedException {
      super(newAddress, DeviceKind.BOOT_M7);
      attach(new FlagWriter(this, type, true));
   }


   // Falls back to the default picture if the image can't be loaded.
   @Override
   protected com.briririx.savvy.canvas.Selection createPicture () {
      if (cachedImage == null) {
         try {
            cachedImage =
                  new com.briririx.savvy.canvas.ImageSelection
                        (0.0,
                         0.0,
                         1.0,
                         Toolbox.getImage("typeBootM7.jpg"));
         }
         catch (Exception e) {
            cachedImage = super.createPicture();
         }
      }
      return cachedImage;
   }


   /**
    * The menu offers device settings, firmware loading, the device log in expert mode only, and
    * delete.
    */
   @Override
   public void onMouseClick (Point2D point, MouseEvent evt) {

      // Build a menu of options.
      JPopupMenu menu = new JPopupMenu();

      menu.add(new com.briririx.savvy.ui.DeviceMenuItem(this));
      menu.addSeparator();

      // Firmware update.
      menu.add(
            new com.briririx.savvy.ui.LoadFirmwareMenuItem(Colors.findWindow((ComponentEvent) evt),
                                                          getConfig(),
                                                          true)
      );

      if (Environment.isExpertMode())
         menu.add(new com.briririx.savvy.ui.DeviceLogMenuItem(getConfig()));

      menu.addSeparator();

      // Delete
      menu.add(new com.briririx.savvy.ui.DeleteDeviceMenuItem(this));

      // Show the menu at the mouse position
      Colors.showPopup(menu, evt);
   }
   }
