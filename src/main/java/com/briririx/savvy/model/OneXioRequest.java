package com.briririx.savvy.model;

/**
 * Request for the FBE_REQ_M7_1XIO page, valid for codesNo7A.
 */
public class OneXioRequest extends FbeRequest
{
   public OneXioRequest()
   {
      super("FBE_REQ_M7_1XIO", new int[][] {
         Fbe2100Device.codesNo7A
      } );
   }
         
}
