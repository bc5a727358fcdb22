package com.briririx.savvy.model;

/**
 * Request for the FBE_REQ_M7_XAIO page, valid for codes5A.
 */
public class XaioRequest extends FbeRequest
{
   public XaioRequest()
   {
      super("FBE_REQ_M7_XAIO", new int[][] {
         Fbe2100Device.codes5A
      } );
   }
      
}
