package com.briririx.savvy.model;

public class RequirementM7_DOI extends FbeRequest {

   public RequirementM7_DOI() {
      // This uses the array form of the constructor and passes only codesAll.
      super("FBE_REQ_M7_DOI",
         new int[][] { Fbe2100Device.codesAll }
      );
   }

}
