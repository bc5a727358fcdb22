package com.briririx.savvy.ui;

/**
 * Holds data for one row of the position point table.
 */

class TableRow {
				float value = 0;
				String name = null;
				
				public TableRow(PositionPointDialog outer, float value) {
								this.value = value;
				}
}
