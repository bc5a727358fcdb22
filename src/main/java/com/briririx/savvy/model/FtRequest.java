/*
 * Builds the FBE_REQ_M7_FT request with Fbe2100Device.codesAll as its only code table.
 */
package com.briririx.savvy.model;

public class FtRequest extends FbeRequest
{
   public FtRequest()
   {
      super("FBE_REQ_M7_FT", new int[][] {
         Fbe2100Device.codesAll 
      } );
   }
      
}
