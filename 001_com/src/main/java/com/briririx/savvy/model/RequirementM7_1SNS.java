package com.briririx.savvy.model;

/**
 * The key and groups codeJ to codeN are passed to FbeRequest unchanged.
 */
public class RequirementM7_1SNS extends FbeRequest {

   public RequirementM7_1SNS() {
      super("FBE_REQ_M7_1SNS",
         Fbe2100Device.codeJ,
         Fbe2100Device.codeK,
         Fbe2100Device.codeL,
         Fbe2100Device.codeM,
         Fbe2100Device.codeN
      );
   }

}
