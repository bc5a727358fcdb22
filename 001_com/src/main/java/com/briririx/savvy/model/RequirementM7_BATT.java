package com.briririx.savvy.model;

/**
 * Groups GROUP_2 to GROUP_8 are listed, but GROUP_7 is left out.
 */
public class RequirementM7_BATT extends Requirement {

   public RequirementM7_BATT() {
      super("FBE_REQ_M7_BATT",
         ModuleGroups.GROUP_2,
         ModuleGroups.GROUP_3,
         ModuleGroups.GROUP_4,
         ModuleGroups.GROUP_5,
         ModuleGroups.GROUP_6,
         ModuleGroups.GROUP_8
      );
   }

}
