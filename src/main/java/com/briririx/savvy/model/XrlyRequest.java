package com.briririx.savvy.model;

/**
 * Request for the FBE_REQ_M7_XRLY page, valid for codes7A.
 */
public class XrlyRequest extends FbeRequest
{
   public XrlyRequest()
   {
      super("FBE_REQ_M7_XRLY", new int[][] {
         Fbe2100Device.codes7A
      } );
   }      
}
