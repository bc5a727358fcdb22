/*
 * An empty package-private class with no fields or methods.
 */
package com.briririx.savvy.ui;

class Placeholder {
}
