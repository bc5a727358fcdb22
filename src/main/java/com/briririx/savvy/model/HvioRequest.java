package com.briririx.savvy.model;

/**
 * Request for the FBE_REQ_M7_HVIO page, valid for codes3A.
 */
public class HvioRequest extends FbeRequest
{       
   public HvioRequest()
   {
      super("FBE_REQ_M7_HVIO", new int[][] {
         Fbe2100Device.codes3A
      } );
   }
}
