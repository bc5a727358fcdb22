/*
 * Builds the FBE_REQ_M7_DOI request with Fbe2100Device.codesAll as its only code table.
 */
package com.briririx.savvy.model;

public class DoiRequest extends FbeRequest
{
   public DoiRequest()
   {
      super("FBE_REQ_M7_DOI", new int[][] {
         Fbe2100Device.codesAll
      } );
   }
}
