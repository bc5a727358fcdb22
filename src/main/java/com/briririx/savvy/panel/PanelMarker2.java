/*
 * Declares an empty package-private class with no members.
 */
package com.briririx.savvy.panel;

class PanelMarker2
{
}
