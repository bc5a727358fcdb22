package com.briririx.savvy.model;

public class RequirementM7_FI3 extends Requirement {

   public RequirementM7_FI3() {
      // This uses the array form of the constructor and passes only GROUP_8.
      super("FBE_REQ_M7_FI3",
         new int[][] { ModuleGroups.GROUP_8 }
      );
   }

}
