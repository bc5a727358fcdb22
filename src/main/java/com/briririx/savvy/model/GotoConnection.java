package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * A connection in which a parameter sends its value to the
 * parameter it selects.
 */
public class GotoConnection extends ParameterCommand {

   /**
    * Creates a connection that goes from the parameter's
    * value to the selected parameter's value.
    *
    * @param parameter the Parameter whose value selects the destination
    */
   public GotoConnection(Parameter parameter) {
      super(parameter);
   }

   @Override
   public Parameter getSource() {
      return parameter;
   }

   /**
    * Returns the Parameter that is selected by the
    * value of the connection's parameter.
    */
   @Override
   public Parameter getTarget() {
      // The parameter's current value is truncated to an int and used as the number of the
      // destination parameter.
      return parameter.device.getParameter((int)parameter.getValue());
   }

   @Override
   public String getDetail() {
      return Toolbox.getString("PL_INTERNAL_CONN_GOTO");
   }

   /**
    * Returns true if both connections refer to the same Parameter.
    */
   @Override
   public boolean equals(Object o) {
      // Only the parameter is compared. hashCode is not overridden alongside equals.
      if (!(o instanceof GotoConnection))
         return false;
      if (!((GotoConnection)o).parameter.equals(this.parameter))
         return false;
      return true;
   }

}
