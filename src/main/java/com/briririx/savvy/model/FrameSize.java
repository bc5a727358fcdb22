/*
 * Frame sizes 2 through 8, declared in ascending order, so ordinal 0 is SZ_2.
 */
package com.briririx.savvy.model;

public enum FrameSize {
	SZ_2, SZ_3, SZ_4, SZ_5, SZ_6, SZ_7, SZ_8;
}
