package com.briririx.savvy.model;

/**
 * Only codeK and codeM are listed here; codeL is not included.
 */
public class RequirementM7_2CI extends FbeRequest {

   public RequirementM7_2CI() {
      super("FBE_REQ_M7_2CI",
         Fbe2100Device.codeK,
         Fbe2100Device.codeM
      );
   }

}
