package com.briririx.savvy.model;

/**
 * The key and groups codeK to codesAll are passed to FbeRequest unchanged.
 */
public class RequirementM7_7TO extends FbeRequest {

   public RequirementM7_7TO() {
      super("FBE_REQ_M7_7TO",
         Fbe2100Device.codeK,
         Fbe2100Device.codeL,
         Fbe2100Device.codeM,
         Fbe2100Device.codeN,
         Fbe2100Device.codesAll
      );
   }

}
