package com.briririx.savvy.connections;

/**
 * Thrown when the contents of a graphic document (.dvg) can't be read.
 */
public class PathSyntaxException extends Exception {

    public PathSyntaxException(String message) {
        super(message);
    }
}
