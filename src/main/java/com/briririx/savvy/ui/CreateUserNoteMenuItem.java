package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Component;

/**
 * Create a new User Note
 */

public class CreateUserNoteMenuItem extends DMenuItem {
   private Component component;
   private UserData user;
   private UserGraphicPoint point;

   /**
    * The component goes to the DMenuItem constructor and is also kept for the editor. The editor
    * receives null as its third argument.
    */
   public CreateUserNoteMenuItem(
         Component component,
         UserData user,
         UserGraphicPoint point) {
      super(Toolbox.getString("MENU_CREATE_USER_NOTE"), component);
      this.component = component;
      this.user      = user;
      this.point = point;
   }

   @Override
   void performAction() {
      new UserNoteEditor(component, user, null, point);
   }
}
