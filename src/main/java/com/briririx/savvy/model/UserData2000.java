/*
 * A DefaultUserData whose toString prefixes the label with the class name.
 */
package com.briririx.savvy.model;

public class UserData2000 extends DefaultUserData {

  public UserData2000(Firmware table) {
    super(table);
  }

  @Override
  public String toString() {
    return "UserData2000 " + getLabel();
  }
}
