package com.briririx.savvy.model;

/**
 * The key and the module groups listed here are passed to FbeRequest as they stand; the groups
 * run from codeI to codesAll.
 */
public class RequirementM7_1S485 extends FbeRequest {

   public RequirementM7_1S485() {
      super("FBE_REQ_M7_1S485",
         Fbe2100Device.codeI,
         Fbe2100Device.codeJ,
         Fbe2100Device.codeK,
         Fbe2100Device.codeL,
         Fbe2100Device.codeM,
         Fbe2100Device.codeN,
         Fbe2100Device.codesAll
      );
   }

}
