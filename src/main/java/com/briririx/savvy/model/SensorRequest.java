/*
 * Builds the FBE_REQ_M7_SENSOR request with Fbe2100Device.codesAll as its only code table.
 */
package com.briririx.savvy.model;

public class SensorRequest extends FbeRequest
{
   public SensorRequest()
   {
      super("FBE_REQ_M7_SENSOR", new int[][] {
         Fbe2100Device.codesAll 
      } );
   }
}
