package com.briririx.savvy.model;

import java.io.IOException;

public abstract class AbstractConnection extends Connection {

   protected Parameter parameter;

   /**
    * Creates a new connection that involves the given Parameter.
    */
   protected AbstractConnection(Parameter parameter) {
      this.parameter = parameter;
   }

   /**
    * Returns the connection value of the parameter's device.
    */
   @Override
   public double getValue() {
      // The value comes from the device, not from the parameter.
      return parameter.device.getConnectionValue();
   }

   /**
    * Writes 400 to the parameter. A refresh is queued on the
    * device's poller only if the device is polling.
    */
   @Override
   public void apply() throws IOException, InterruptedException {

      ConnectionRefresh selective_listener = null;
      // The listener is created before the write so that it is decided by the polling state at
      // that moment. It is queued only after the write has been sent.
      if (parameter.device.isPolling())
         selective_listener = new ConnectionRefresh(this);

      // The local value is set first, and writeParameter then sends that parameter number to the
      // device.
      parameter.setValue(400.0);
      parameter.device.writeParameter(parameter.id);

      if (selective_listener != null)
         parameter.device.getPoller().enqueue(selective_listener);

   }

   /*
    * Internal connections are not jumpers.
    */
   @Override
   public boolean isJumper() { return false; }

   /**
    * To be implemented by the subclasses.
    *
    * @return a String suitable for presentation to the user
    */
   public abstract String getTypeLabel();

   @Override
   public String toString() {
      StringBuffer result = new StringBuffer();
      result.append(getSource());
      result.append(" -> ");
      result.append(getDestination());
      // The type label is appended directly after the destination, with no separator.
      result.append(getTypeLabel());
      return result.toString();
   }

}
