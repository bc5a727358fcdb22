package com.briririx.savvy.model;

/**
 * Groups codeI to codesAll are listed, but codeN is left out.
 */
public class RequirementM7_BATT extends FbeRequest {

   public RequirementM7_BATT() {
      super("FBE_REQ_M7_BATT",
         Fbe2100Device.codeI,
         Fbe2100Device.codeJ,
         Fbe2100Device.codeK,
         Fbe2100Device.codeL,
         Fbe2100Device.codeM,
         Fbe2100Device.codesAll
      );
   }

}
