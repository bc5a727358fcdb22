package com.briririx.savvy.model;

/**
 * The key and groups codeJ to codesAll are passed to FbeRequest unchanged.
 */
public class RequirementM7_4FI extends FbeRequest {

   public RequirementM7_4FI() {
      super("FBE_REQ_M7_4FI",
         Fbe2100Device.codeJ,
         Fbe2100Device.codeK,
         Fbe2100Device.codeL,
         Fbe2100Device.codeM,
         Fbe2100Device.codeN,
         Fbe2100Device.codesAll
      );
   }

}
