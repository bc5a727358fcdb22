package com.briririx.savvy.model;

/**
 * Thrown when a device's firmware can't be read, loaded or used as asked.
 */
public class FirmwareException extends Exception {

    public FirmwareException(String message) {
        super(message);
    }
}
