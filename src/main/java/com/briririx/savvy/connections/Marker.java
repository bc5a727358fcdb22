/*
 * An empty class with only a package-private no-argument constructor; its instances hold no state.
 */
package com.briririx.savvy.connections;

class Marker {
	Marker() {
	}
}
