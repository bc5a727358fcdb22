package com.briririx.savvy.model;

/**
 * Lists every group from GROUP_1 to GROUP_8, which makes this the widest group list in these
 * files.
 */
public class RequirementM7_8AI extends Requirement {

   public RequirementM7_8AI() {
      super("FBE_REQ_M7_8AI",
         ModuleGroups.GROUP_1,
         ModuleGroups.GROUP_2,
         ModuleGroups.GROUP_3,
         ModuleGroups.GROUP_4,
         ModuleGroups.GROUP_5,
         ModuleGroups.GROUP_6,
         ModuleGroups.GROUP_7,
         ModuleGroups.GROUP_8
      );
   }

}
