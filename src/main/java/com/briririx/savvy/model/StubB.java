/*
 * Declares an empty package-private class that has no members.
 */
package com.briririx.savvy.model;

class StubB {
}
