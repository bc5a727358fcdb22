/*
 * A checked exception, created with or without a message.
 */
package com.briririx.savvy.connections;

public class ConfigException extends Exception {

    public ConfigException() {
        super();
    }
    
    public ConfigException(String message) {
        super(message);
    }
}
