package com.briririx.savvy.model;

/**
 * The key and groups GROUP_3 to GROUP_7 are passed to Requirement unchanged.
 */
public class RequirementM7_1XIO extends Requirement {

   public RequirementM7_1XIO() {
      super("FBE_REQ_M7_1XIO",
         ModuleGroups.GROUP_3,
         ModuleGroups.GROUP_4,
         ModuleGroups.GROUP_5,
         ModuleGroups.GROUP_6,
         ModuleGroups.GROUP_7
      );
   }

}
