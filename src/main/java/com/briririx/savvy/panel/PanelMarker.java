/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briririx.savvy.panel;

class PanelMarker {
}
