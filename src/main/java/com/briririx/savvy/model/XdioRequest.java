package com.briririx.savvy.model;

/**
 * Request for the FBE_REQ_M7_XDIO page, valid for codes1A.
 */
public class XdioRequest extends FbeRequest
{
   public XdioRequest()
   {
      super("FBE_REQ_M7_XDIO", new int[][] {
         Fbe2100Device.codes1A
      } );
   }
      
}
