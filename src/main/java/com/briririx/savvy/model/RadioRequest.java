package com.briririx.savvy.model;

/**
 * Request for the FBE_REQ_M7_RADIO page, valid for codesSpecial.
 */
public class RadioRequest extends FbeRequest
{
   public RadioRequest()
   {
      super("FBE_REQ_M7_RADIO", new int[][] {
         Fbe2100Device.codesSpecial
      } );
   }   
}
