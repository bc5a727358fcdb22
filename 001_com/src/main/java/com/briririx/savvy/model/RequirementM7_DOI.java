package com.briririx.savvy.model;

public class RequirementM7_DOI extends Requirement {

   public RequirementM7_DOI() {
      // This uses the array form of the constructor and passes only GROUP_8.
      super("FBE_REQ_M7_DOI",
         new int[][] { ModuleGroups.GROUP_8 }
      );
   }

}
