/*
 * Builds the FBE_REQ_M7_TO7A request with Fbe2100Device.codesAll as its only code table.
 */
package com.briririx.savvy.model;

public class To7aRequest extends FbeRequest
{
   public To7aRequest()
   {
      super("FBE_REQ_M7_TO7A", new int[][] {
         Fbe2100Device.codesAll 
      } );
   }
   
}
