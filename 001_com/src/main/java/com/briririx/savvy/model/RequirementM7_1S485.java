package com.briririx.savvy.model;

/**
 * The key and the module groups listed here are passed to Requirement as they stand; the groups
 * run from GROUP_2 to GROUP_8.
 */
public class RequirementM7_1S485 extends Requirement {

   public RequirementM7_1S485() {
      super("FBE_REQ_M7_1S485",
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
