/*
 * Seven fixed screen identifiers, with ordinals following declaration order and MAIN at 0.
 */
package com.briririx.savvy.model;

public enum ScreenId {

	MAIN, CHECK_CPU, CHECK_USB, USE_CAL, DO_CAL, CLEAR_CAL, LIST_CAL
}
