package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * A connection in which a parameter gets its value from the
 * parameter it selects.
 */
public class GetFromConnection extends ParameterCommand {

   /**
    * Creates a connection that goes from the selected parameter
    * to the given parameter.
    *
    * @param parameter the Parameter whose value selects the source
    */
   public GetFromConnection(Parameter parameter) {
      super(parameter);
   }

   /**
    * Returns the Parameter that is selected by the
    * value of the connection's parameter.
    */
   @Override
   public Parameter getSource() {
      // The parameter's current value is truncated to an int and used as a parameter number, so
      // the source changes whenever that value changes.
      return parameter.device.getParameter((int)parameter.getValue());
   }

   @Override
   public Parameter getTarget() {
      return parameter;
   }

   @Override
   public String getDetail() {
      return Toolbox.getString("PL_INTERNAL_CONN_GETFROM");
   }

   /**
    * Returns true if both connections refer to the same Parameter.
    */
   @Override
   public boolean equals(Object o) {
      // Only the parameter is compared. hashCode is not overridden alongside equals.
      if (!(o instanceof GetFromConnection))
         return false;
      if (!((GetFromConnection)o).parameter.equals(this.parameter))
         return false;
      return true;
   }

}
