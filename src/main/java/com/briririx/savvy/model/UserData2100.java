/*
 * A DefaultUserData whose toString prefixes the label with the class name.
 */
package com.briririx.savvy.model;

public class UserData2100 extends DefaultUserData {

  public UserData2100(Firmware table) {
    super(table);
  }

  @Override
  public String toString() {
    return "UserData2100 " + getLabel();
  }
}
