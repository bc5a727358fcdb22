package com.briririx.savvy.model;

/**
 * Only GROUP_4 and GROUP_6 are listed here; GROUP_5 is not included.
 */
public class RequirementM7_2CI extends Requirement {

   public RequirementM7_2CI() {
      super("FBE_REQ_M7_2CI",
         ModuleGroups.GROUP_4,
         ModuleGroups.GROUP_6
      );
   }

}
