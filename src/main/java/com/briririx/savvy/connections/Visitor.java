package com.briririx.savvy.connections;

/**
 * What Symbol.accept passes down through the items of a symbol: a scene event, or the host of a
 * border that supplies its info texts.
 */
public interface Visitor {
}
