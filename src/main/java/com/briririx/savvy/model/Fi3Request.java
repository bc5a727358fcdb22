/*
 * Builds the FBE_REQ_M7_FI3 request with Fbe2100Device.codesAll as its only code table.
 */
package com.briririx.savvy.model;

public class Fi3Request extends FbeRequest
{
   public Fi3Request()
   {
      super("FBE_REQ_M7_FI3", new int[][] {
         Fbe2100Device.codesAll 
      } );
   }
      
}
