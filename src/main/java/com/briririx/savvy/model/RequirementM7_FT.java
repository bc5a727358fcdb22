package com.briririx.savvy.model;

public class RequirementM7_FT extends FbeRequest {

   public RequirementM7_FT() {
      // This uses the array form of the constructor and passes only codesAll.
      super("FBE_REQ_M7_FT",
         new int[][] { Fbe2100Device.codesAll }
      );
   }

}
