/*
 * Declares an empty package-private class with no members.
 */
package com.briririx.savvy.ui;

class SetpointPlaceholder {
}
