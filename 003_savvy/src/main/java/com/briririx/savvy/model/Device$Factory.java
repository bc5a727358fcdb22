package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ResultDialog;
import com.briririx.savvy.ui.AddressHistory;
import com.briririx.savvy.ui.Colors;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import javax.swing.JPopupMenu;

/**
 Placeholder for a device whose type is not known yet. A worker thread
 queries the device for its firmware version and then its type, and
 registers a device of that type once the type is known.
 */

public final class Device$Factory
      extends Device
      implements ParameterFactory, Runnable {

   // 0 means not queried yet.
   private int type = 0;
   private Thread worker = null;


   /**
    * The constructor starts a low-priority daemon thread, so the query begins as soon as the
    * object exists and never keeps the program alive.
    */
   protected Device$Factory(DeviceAddress newAddress) {
      super(newAddress, DeviceKind.FACTORY);
      worker = new Thread(this);
      worker.setName(newAddress + " factory");
      worker.setPriority(Thread.NORM_PRIORITY - 2);
      worker.setDaemon(true);
      worker.start();
   }


   /**
    * Clearing worker makes run leave its loop at the next check.
    */
   @Override
   public void shutdown () {
      worker = null;
      super.shutdown();
   }

   @Override
   public Parameter createParameter (int id) {
      return new FactoryParameter(getAddress(), id);
   }


   @Override
   public void onMouseClick (Point2D point, MouseEvent evt) {
      JPopupMenu menu = new JPopupMenu();
      menu.add(new com.briririx.savvy.ui.DeviceMenuItem(this));
      menu.addSeparator();
      menu.add(new com.briririx.savvy.ui.DeleteDeviceMenuItem(this));
      Colors.showPopup(menu, evt);
   }


   /**
    @return the device registered for this address, or null if that
            is this factory itself.
    */
   @Override
   public com.briririx.savvy.canvas.Item getResolved () {
      Device device = DeviceRegistry.find(getAddress());
      return (device == this ? null : device);
   }

   public int getType2 () {
      return type;
   }


   /**
    Loop until the type is determined or the worker is stopped.
    */
   @Override
   public void run () {
      while (worker != null) {
         try {
            if (session.isActive()) {
               type = 16;
               // Once the claim succeeds, the worker stops and the session is released.
               if (session.claim((Device) this)) {
                  worker = null;
                  session.release(this);
               }
               else
               // Wait longer the more attempts have been made.
                  Thread.sleep(1000 +
                               4 * session.getAttempts());
            }

            else {
               if (type == 0)
                  requestFirmware();
               else
                  requestType();
            }
         }
         catch (InvocationTargetException e) {
            // A failure inside invoked code is shown to the user, and then the factory is stopped
            // and shut down for good.
            Throwable problem = e.getTargetException();
            if (problem instanceof LockException)
               Toolbox.showErrorDialog(problem);
            else
               Toolbox.showErrorDialog(problem);
            worker = null;
            try {
               shutdown();
            }
            catch (Exception ex) {
               Toolbox.logException(ex);
            }
         }
         catch (Exception e) {
            Toolbox.logException(e);
            try {
               // Give the device a moment before trying again.
               Thread.sleep(1000);
            }
            catch (Exception e1) {
               Toolbox.logException(e1);
            }
         }
      }
   }


   /**
    * The response must be at least 7 bytes long, or the index reads throw; that error is logged
    * and retried by run.
    */
   private void requestFirmware () throws Exception {
      byte[] response = sendRequest(firmwareRequest);
      if (response != null) {
         // byte 3 must be (byte) 0x82 and byte 4 must be 3;
         // bytes 5 and 6 hold the firmware version.
         if (response[3] == (byte) 0x82
             && response[4] == 3) {
            // A non-zero version moves the next loop pass on to requestType.
            type = toVersionNumber(response[5], response[6]);
         }
         else
            throw new Exception(
                  "DeviceFactory "
                  + "getFirmware() method "
                  + "unexpected response from "
                  + getLabel()
                  + "  " + toHex(response));
      }
      else
         throw new Exception(
               "DeviceFactory "
               + "getFirmware() method "
               + "null response from "
               + getLabel());
   }


   private void requestType () throws Exception {
      byte[] response =
            sendRequest(typeRequest);
      if (response != null) {
         // byte 3 must be (byte) 0x81, byte 4 must be 3 and
         // byte 5 must be (byte) 0x83; byte 6 holds the device type.
         if (response[3] == (byte) 0x81
             && response[4] == 3
             && response[5] == (byte) 0x83) {
            // The type byte is masked to an unsigned value from 0 to 255 before it is resolved.
            DeviceRegistry.register(DeviceKind.resolve(
                  response[6] & 0xFF,
                  this));
            // The real device is registered; this factory is done.
            worker = null;
         }
         else
            throw new Exception(
                  "DeviceFactory "
                  + "getType() method "
                  + "unexpected response from "
                  + getLabel()
                  + "  " + toHex(response));
      }
      else
         throw new Exception(
               "DeviceFactory "
               + "getType() method "
               + "null response from "
               + getLabel());
   }

   /**
    * Creates a device of the given kind at the given address and
    * registers it.
    */
   public static void createDevice (DeviceKind deviceKind,
                                    DeviceAddress address,
                                    Device$Model model,
                                    Device$SoftwareVersion software,
                                    int panelId)
         throws IllegalAccessException,
                NoSuchMethodException,
                InvocationTargetException {

      // The interface is opened before any device is placed on it.
      if (address.hasInterface())  {
         openInterface(
               address.getInterface(),
               NetworkHub.anyAddress,
               NetworkHub.anyAddress,
               false);
      }
      // remove existing infrastructure
      DeviceRegistry.removeMatching(
            new ParameterSpinnerModel(address));

      // The device is initialised before the tag check, so the tag parameter exists when it is
      // read.
      Device deviceWrapper = DeviceKind.instantiate(deviceKind,
                                                          address,
                                                          model,
                                                          software,
                                                          panelId);
      deviceWrapper.initialize();

      // Make sure every device has a tag.
      if (deviceWrapper.tagParameter.isBlank()) {
         // A blank tag gets the display name plus a random base-36 suffix.
         String tagValue =
               deviceWrapper.b.getDisplayName() + " "
               + randomTag();
         deviceWrapper.tagParameter.setText(tagValue);
      }

      // Keep track of it
      AddressHistory.add(address);

      // Register it
      DeviceRegistry.register(deviceWrapper);
   }


   private static String randomTag () {
      // Math.abs(Integer.MIN_VALUE) stays negative, so the suffix can start with "-".
      return Integer.toString(
            Math.abs((new Random().nextInt())),
            Character.MAX_RADIX
      ).toUpperCase();
   }


   /**
    Creates a copy of an existing device at a new address and
    registers it.

    @param source the Device which we are copying
    @param address the address of the new device
    */

   public static void relocateDevice (Device source,
                                      DeviceAddress address,
                                      int panelId)
         throws IOException,
                IllegalAccessException,
                InterruptedException,
                NoSuchMethodException,
                InvocationTargetException {

      if (address.hasInterface()) {
         openInterface(
               address.getInterface(),
               NetworkHub.anyAddress,
               NetworkHub.anyAddress,
               false);
      }

      // remove existing infrastructure
      DeviceRegistry.removeMatching(new ParameterSpinnerModel(address));

      // The model is created with new, so it is never null and the else branch never runs.
      Device$Model model =
            new Device$Model(source.getModelSpec());
      Device$SoftwareVersion software =
            source.getSoftwareVersion();
      if (source.hasLogic()) {
         if (model != null)
            model.setOptions(source.getLogic().getOptions());
         else
            model = new Device$Model(0, null, source.getLogic().getOptions());
      }

      Device instance = DeviceKind.instantiate(source.b,
                                                         address,
                                                         model,
                                                         software,
                                                         panelId);

      // Keep track of it
      AddressHistory.add(address);

      // All copying sits between beginUpdate and endUpdate. Logic is copied before the general
      // settings, and takeOver runs before the attachments are moved.
      instance.beginUpdate();
      if (source.hasLogic())
         source.getLogic().copyTo(instance.getLogic());
      instance.copyFrom(source, null);
      instance.takeOver(source);

      if (source.hasAttachments())
         source.getAttachments().transferTo(instance.getAttachments(),
                                         true);
      instance.endUpdate();

      // Register it
      DeviceRegistry.register(instance);
   }


   /**
    Replaces the given device with a new one of the given model and
    software version at the same address.

    @param source the Device whose configuration we want to clone
    */

   public static void cloneDevice (Device source,
                                   Device$Model model,
                                   Device$SoftwareVersion software,
                                   int panelId)
         throws IOException,
                IllegalAccessException,
                InterruptedException,
                NoSuchMethodException,
                InvocationTargetException {

      // The clone keeps the source address and is put in with replace, not register.
      Device result = DeviceKind.instantiate(source.b,
                                                    source.getAddress(),
                                                    model,
                                                    software,
                                                    panelId);

      result.beginUpdate();
      if (source.hasLogic()) {
         source.getLogic().migrateTo(result.getLogic());
         StringBuffer warnings = new StringBuffer();

         result.getLogic().appendWarnings(warnings);
         // Migration warnings are shown only when there are some, and the clone still goes ahead.
         if (warnings.length() > 0) {
            ResultDialog
                  .show(Toolbox.getString("TITLE_WARNINGS"),
                                        warnings.toString());
         }
      }
      result.importFrom(source, null, false);

      result.getConfig().copyFrom(source.getConfig());
      if (source.hasAttachments())
         source.getAttachments().transferTo(
               result.getAttachments(),
               false);
      result.endUpdate();

      DeviceRegistry.replace(result);
   }

}
