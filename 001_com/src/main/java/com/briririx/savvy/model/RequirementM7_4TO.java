package com.briririx.savvy.model;

/**
 * The key and groups GROUP_3 to GROUP_8 are passed to Requirement unchanged.
 */
public class RequirementM7_4TO extends Requirement {

   public RequirementM7_4TO() {
      super("FBE_REQ_M7_4TO",
         ModuleGroups.GROUP_3,
         ModuleGroups.GROUP_4,
         ModuleGroups.GROUP_5,
         ModuleGroups.GROUP_6,
         ModuleGroups.GROUP_7,
         ModuleGroups.GROUP_8
      );
   }

}
