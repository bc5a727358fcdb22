package com.briririx.savvy.model;

public class RequirementM7_FI3 extends FbeRequest {

   public RequirementM7_FI3() {
      // This uses the array form of the constructor and passes only codesAll.
      super("FBE_REQ_M7_FI3",
         new int[][] { Fbe2100Device.codesAll }
      );
   }

}
