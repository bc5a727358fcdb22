package com.briririx.savvy.model;

/**
 * Lists every group from codeH to codesAll, which makes this the widest group list in these
 * files.
 */
public class RequirementM7_8DI extends FbeRequest {

   public RequirementM7_8DI() {
      super("FBE_REQ_M7_8DI",
         Fbe2100Device.codeH,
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
