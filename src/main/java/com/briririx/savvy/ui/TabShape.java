package com.briririx.savvy.ui;

import java.awt.Rectangle;

/**
 * Bounds of a popup with a tab; side picks the tab's corner: 0 above, 1 below, 2 above-left,
 * 3 below-left.
 */
class TabShape extends Rectangle {

	int side;
}
