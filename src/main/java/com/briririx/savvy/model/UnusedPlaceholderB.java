/*
 * Declares another empty package-private class, with no fields or methods.
 */
package com.briririx.savvy.model;

class UnusedPlaceholderB {
}
