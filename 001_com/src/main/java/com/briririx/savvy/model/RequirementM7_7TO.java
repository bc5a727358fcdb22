package com.briririx.savvy.model;

/**
 * The key and groups GROUP_4 to GROUP_8 are passed to Requirement unchanged.
 */
public class RequirementM7_7TO extends Requirement {

   public RequirementM7_7TO() {
      super("FBE_REQ_M7_7TO",
         ModuleGroups.GROUP_4,
         ModuleGroups.GROUP_5,
         ModuleGroups.GROUP_6,
         ModuleGroups.GROUP_7,
         ModuleGroups.GROUP_8
      );
   }

}
