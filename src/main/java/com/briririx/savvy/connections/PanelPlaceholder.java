/*
 * Declares an empty class with no fields or methods.
 */
package com.briririx.savvy.connections;

class PanelPlaceholder {
}
