/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.briririx.savvy.model;

public class DeviceModelException extends Exception {

  public DeviceModelException(String message) {
    super(message);
  }

}
