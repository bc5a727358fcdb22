package com.briririx.savvy.model;

public class RequirementM7_FT extends Requirement {

   public RequirementM7_FT() {
      // This uses the array form of the constructor and passes only GROUP_8.
      super("FBE_REQ_M7_FT",
         new int[][] { ModuleGroups.GROUP_8 }
      );
   }

}
