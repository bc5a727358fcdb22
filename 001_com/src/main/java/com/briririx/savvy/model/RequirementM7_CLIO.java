/*
 * Passes key FBE_REQ_M7_CLIO with only codesPlainS, wrapped as one array.
 */
package com.briririx.savvy.model;

public class RequirementM7_CLIO extends FbeRequest {

   public RequirementM7_CLIO() {
      super("FBE_REQ_M7_CLIO",
         new int[][] { Fbe2100Device.codesPlainS }
      );
   }

}
