/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briririx.savvy.ui;

class EmptyMarker
{
}
