/*
 * An empty class in the ui package, with no fields or methods.
 */
package com.briririx.savvy.ui;

class EmptyHolder2 {
}
