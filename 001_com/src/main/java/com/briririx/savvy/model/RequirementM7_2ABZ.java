package com.briririx.savvy.model;

/**
 * The key and groups codeK to codesAll are passed to FbeRequest unchanged.
 */
public class RequirementM7_2ABZ extends FbeRequest {

   public RequirementM7_2ABZ() {
      super("FBE_REQ_M7_2ABZ",
         Fbe2100Device.codeK,
         Fbe2100Device.codeL,
         Fbe2100Device.codeM,
         Fbe2100Device.codeN,
         Fbe2100Device.codesAll
      );
   }

}
