package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * A connection between the parameters selected by two parameters.
 */
public class JumperConnection extends AbstractConnection {

   /**
    * Creates a connection that goes from the parameter selected by
    * the first parameter to the parameter selected by the second one.
    *
    * @param source the Parameter that selects the source
    * @param destination the Parameter that selects the destination
    *
    * @see #equals(Object)
    */
   public JumperConnection(Parameter source, Parameter destination) {
      // The source-selecting parameter becomes the inherited parameter, so getValue and the poller
      // both use the source's device.
      super(source);
      secondParameter = destination;
   }

   /*
    * The parameter that selects the destination of this connection.
    */
   Parameter secondParameter;

   @Override
   public Parameter getSource() {
      // Both ends are looked up from the selectors' current values, truncated to int parameter
      // numbers.
      return parameter.device.getParameter((int)parameter.getValue());
   }

   @Override
   public Parameter getDestination() {
      return secondParameter.device.getParameter((int)secondParameter.getValue());
   }

   @Override
   public String getTypeLabel() {
      return Toolbox.getString("PL_INTERNAL_CONN_JUMPER");
   }

   @Override
   public void apply() throws IOException, InterruptedException {

      ConnectionRefresh selective_listener = null;
      // Polling is checked on the destination selector's device, but the refresh is queued on the
      // source selector's device poller.
      if (secondParameter.device.isPolling())
         selective_listener = new ConnectionRefresh(this);

      // The destination selector is written before the source selector. If the first write throws,
      // the second is never sent and no refresh is queued.
      secondParameter.setValue(400.0);
      secondParameter.device.writeParameter(secondParameter.id);
      parameter.setValue(400.0);
      parameter.device.writeParameter(parameter.id);

      if (selective_listener != null)
         parameter.device.getPoller().enqueue(selective_listener);

   }

   /**
    * Returns true if both parameters refer to the same
    * Parameter objects.
    */
   @Override
   public boolean equals(Object o) {
      if (!(o instanceof JumperConnection))
         return false;
      JumperConnection other = (JumperConnection)o;
      // Both selectors must be equal. Swapping source and destination gives a connection that is
      // not equal to this one.
      if (!other.parameter.equals(this.parameter))
         return false;
      if (!other.secondParameter.equals(this.secondParameter))
         return false;
      return true;
   }

}
