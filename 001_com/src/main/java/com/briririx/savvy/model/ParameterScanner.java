package com.briririx.savvy.model;

import com.briririx.savvy.ui.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Tries every value of the scanned parameters in each of the
 * modes 0-3 and prints the values the drive rejects to
 * standard output.
 */
public class ParameterScanner implements ModelListener {

   /**
    * The mode parameter this scanner listens to.
    */
   private Parameter parameter;

   final DeviceYaskawaF7 device;

   /**
    * The visibility masks, by parameter number.
    */
   private Map masks;

   /**
    * Creates a new ParameterScanner.
    *
    * @param device the device that's handling I/O
    */
   ParameterScanner(DeviceYaskawaF7 device) {
      this.device = device;
      // The mode parameter is number 258 under new numbering and 67 otherwise. The listener is
      // registered on it, so detach must later remove it.
      this.parameter = device.getParameter((device.usesNewNumbering())?258:67);
      masks = com.briririx.savvy.ParameterMasks.getMasks();
      parameter.addListener(this);
   }

   /**
    * Don't use the ParameterScanner instance for anything else
    * after calling this method.
    */
   final void detach() {
      parameter.removeListener(this);
      // After detach, calls that read parameter, such as isVisible, throw NullPointerException.
      parameter = null;
   }

   /**
    * Returns true if the mask of the given parameter allows it
    * in the current mode, or if it has no mask.
    */
   private boolean isVisible(Parameter p) {
      // The mask is looked up by the parameter number. When there is no mask, the parameter is
      // treated as visible.
      BitMask mask = (BitMask)masks.get(p.id);
      if (mask != null)
         return mask.isBitSet(parameter.getValue());
      else
         return true;
   }

   /**
    * Like {@link #isVisible}, this is a utility method.
    */
   private boolean isAllowed(Parameter p, double v) {
      BitMask mask = (BitMask)masks.get(p.id);
      if (mask != null)
         return mask.isAllowed(parameter.getValue(), v);
      else
         return device.isAllowed(p, v);
   }

   /**
    * Responds to event 20 by notifying the window manager
    * with event 29 for the device.
    */
   @Override
   public boolean handleEvent(ChangeEvent2 event) {
      switch (event.getId()) {
         case 20:
            // The event is passed on to the window manager as event 29, and true reports that it
            // was handled.
            WindowManager.get().notifyListeners(new ChangeEvent2(device, 29));
            return true;
      }
      return false;
   }

   @Override
   public ListenerType getListenerType() { return ChangeEvent2.TYPE; }

   /**
    * Scans all the parameters in the device. See {@link #scanParameter}.
    */
   public void scanAll() throws IOException, InterruptedException {
      for (int i=0; i<DeviceYaskawaF7.PARAMETER_NUMBERS.length; i++) {
         Parameter p = device.getParameter(DeviceYaskawaF7.PARAMETER_NUMBERS[i]);
         scanParameter(p);
      }
   }

   /**
    * Scans all the acceptable values of the given parameter,
    * and prints them to standard output.
    */
   private void scanParameter(Parameter parameter)
   throws IOException, InterruptedException {

      ArrayList vf = new ArrayList();
      ArrayList vfpg = new ArrayList();
      ArrayList olv = new ArrayList();
      ArrayList fv = new ArrayList();

      // The current value is read first so it can be restored after every trial write.
      double oldValue = parameter.getValue();
      double oldMode = this.parameter.getValue();
      ValueChoice[] values = parameter.getChoices();

      // Collect the rejected entries for each mode

      collectValues(parameter, 0, vf, values);
      collectValues(parameter, 1, vfpg, values);
      collectValues(parameter, 2, olv, values);
      collectValues(parameter, 3, fv, values);

      // The local value is restored and the original mode is written back to the device.
      parameter.setValue(oldValue);
      selectMode((int)oldMode);

      // Only report if any of the modes had rejected values

      if (
         !vf.isEmpty() ||
         !vfpg.isEmpty() ||
         !olv.isEmpty() ||
         !fv.isEmpty()
      ) {

         // Remove the values that were rejected in all the modes
         // and place them in all.

         ArrayList all = new ArrayList();
         // i.remove is used to remove from vf while iterating; calling vf.remove here would throw
         // ConcurrentModificationException. The other lists are not being iterated, so
         // remove(Object) is fine for them.
         for (Iterator i=vf.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (vfpg.contains(o) && olv.contains(o) && fv.contains(o)) {
               all.add(o);
               vfpg.remove(o);
               olv.remove(o);
               fv.remove(o);
               i.remove();
            }
         }

         // Report the final results

         System.out.println(parameter.id + "   " + parameter);
         printValues("  ALL:  ", all);
         printValues("  VF:   ", vf);
         printValues("  VFPG: ", vfpg);
         printValues("  OLV:  ", olv);
         printValues("  FV:   ", fv);
         System.out.println();

      }

   }

   /**
    * Given a parameter and a set of all its possible values,
    * attempts to write each one of these values, and adds the
    * rejected values into the appropriate list.
    */
   private void collectValues(
      Parameter parameter,
      int mode,
      ArrayList rejected,
      ValueChoice[] values
   ) throws IOException, InterruptedException {

      // Just quit if this parameter isn't visible in the given mode

      if (!isModeAllowed(parameter, mode))
         return;

      // The mode is written to the same parameter the constructor listens to.
      selectMode(mode);

      for (int i=0; i<values.length; i++) {
         double value = values[i].getValue();
         // Values are truncated to int before they are recorded, so 1.5 is reported as 1.
         if (!tryWrite(parameter, value))
            rejected.add(Integer.valueOf((int)value));
      }

   }

   /**
    * Returns true if the given parameter should be visible in the given
    * mode, for which we use the indexes 0-3.
    */
   private boolean isModeAllowed(Parameter parameter, int i) {
      BitMask mask = (BitMask)masks.get(parameter.id);
      if (mask != null) {
         return mask.isBitSet(i);
      }
      return true;
   }

   /**
    * Selects the given mode, for which we use the
    * indexes 0-3.
    */
   private void selectMode(int i) throws IOException, InterruptedException {
      // The mode is written to the device before any values are tried. If this throws, the scan
      // stops without restoring the old value.
      int id = (device.usesNewNumbering())?258:67;
      device.getParameter(id).setValue((double)i);
      device.writeParameter(id);
   }

   /**
    * Sets the value, as a predicate.
    *
    * @return whether the write was successful
    */
   private boolean tryWrite(Parameter parameter, double value) {
      try {
         // A value counts as rejected only if setValue throws; writeParameter is never called
         // here.
         parameter.setValue(value);
      }
      catch(Exception e) {
         return false;
      }
      return true;
   }

   private void printValues(String label, ArrayList list) {
      if (!list.isEmpty()) {
         System.out.print(label);
         for (Iterator i=list.iterator(); i.hasNext(); ) {
            System.out.print(i.next());
            if (i.hasNext())
               System.out.print(" ");
         }
         System.out.println();
      }
   }

}
