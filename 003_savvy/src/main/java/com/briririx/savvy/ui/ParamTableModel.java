package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * Model for the positionpoint parameter table.
 */

class ParamTableModel extends AbstractTableModel {
				/**
				 * The size is fixed at 100 rows, matching the 400-byte parameter at 4 bytes per
				 * float.
				 */
				private TableRow[] rows = new TableRow[100];
				
				final PositionPointDialog owner;        // provides access to the outer class from inside an inner class
				
				ParamTableModel(PositionPointDialog outer, byte[] data) {
								owner = outer;
								int count;
								// Any length other than exactly 400 bytes is ignored in favour of
								// zeros.
								if (data.length == 400) {
												count = 100;
												for (int i=0; i<count; i++) {
																float value = PositionPointDialog.readFloat(data, i);
																rows[i] = new TableRow(outer, value);
												}
								}
								else {    // default to zeros if the data has an unexpected size
												count = 100;
												for (int i=0; i<count; i++) {
																float value = 0;
																rows[i] = new TableRow(outer, value);
												}
								}
								
								Parameter indexParameter = owner.parameter.device.getParameter(owner.parameter.id - 1);
								if (indexParameter != null) {
												for (int i=0; i<count; i++) {
																// Names come from the Index parameter's text for
																// each row number. A row without text keeps whatever
																// formatCustom returns.
																rows[i].name = indexParameter.formatCustom((double) i);
												}
								}
				}
				
				/**
				 * The table always has 100 rows.
				 */
				public int getRowCount() {return 100;}
				
				public int getColumnCount() {return 3;}
				
				public Object getValueAt(int rowIndex, int columnIndex) {
								switch (columnIndex) {
												case 0:
																// The row number itself is the index.
																return rowIndex;
												case 1:
																return rows[rowIndex].name;
												case 2:
																return rows[rowIndex].value;
												default:
																return "?";
								}
				}
				
				/**
				 * Responds to new user entries in the table.</p>
				 * <p/>
				 * Entries in the first column (the index) are ignored.
				 */
				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
								switch (columnIndex) {
												case 1:
																if (aValue instanceof String) {
																				rows[rowIndex].name = (String) aValue;
																}
																break;
												case 2:
																// There is no break after this case, so it falls
																// through to the default, which does nothing.
																if (aValue instanceof Float) {
																				rows[rowIndex].value = ((Float) aValue).floatValue();
																}
												default:
																// ignore
								}
				}
				
				public Class getColumnClass(int columnIndex) {
								switch (columnIndex) {
												case 0:
																return Integer.class;
												case 1:
																return String.class;
												case 2:
																return Float.class;
												default:
																return String.class;
								}
				}
				
				public String getColumnName(int columnIndex) {
								switch (columnIndex) {
												case 0:
																return "Index";
												case 1:
																return "Name";
												case 2:
																return "Value";
												default:
																return "?";
								}
				}
				
				/**
				 * All cells are editable, except the index column.
				 *
				 * @param rowIndex    row index
				 * @param columnIndex column index
				 */
				public boolean isCellEditable(int rowIndex, int columnIndex) {
								if (columnIndex < 1) return false;
								return true;
				}
				
				/**
				 * Creates a byte array from the table data.
				 */
				public byte[] toBytes() {
								// Always returns 400 bytes.
								byte[] data = new byte[getRowCount() * 4];
								for (int i=0; i<getRowCount(); i++) {
												PositionPointDialog.writeFloat(i, rows[i].value, data);
								}
								return data;
				}
				
				/**
				 * Creates a map of row indexes (as doubles) to name strings.
				 */
				public HashMap toMap() {
								HashMap map = new HashMap();
								for (int i=0; i<getRowCount(); i++) {
												if (rows[i].name != null) {
																// Keys are boxed Doubles, matching the double values
																// that formatCustom is queried with.
																map.put((double) i, rows[i].name);
												}
								}
								return map;
				}
				
				/**
				 * Writes the table to a CSV standard file.
				 */
				void writeCsv(File exportFile) {
								try {
												Parameter formatter = owner.parameter.device.getParameter(owner.parameter.id - 4);     // units format parameter descreptor precedes by four ID's
												PrintWriter out = null;
												try {
																out = new PrintWriter(new FileOutputStream(exportFile));
																out.print("Index,Name,Value");
																out.print("\r\n");
																// Names containing commas are written unquoted, so
																// on import they split into extra fields.
																for (int i=0; i<rows.length; i++) {
																				out.print(i);
																				out.print(",");
																				String name = rows[i].name;
																				out.print(name == null ? "" : name);
																				out.print(",");
																				if (formatter != null) {
																								String valueText = formatter.formatValue(rows[i].value);
																								out.print(valueText);
																				}
																				else {
																								out.print(rows[i].value);
																				}
																				out.print("\r\n");
																}
												}
												finally {
																if (out != null) { out.close(); }
												}
								}
								catch (Exception e) {
												Toolbox.showErrorDialog(e);
								}
				}
				
				/**
				 * Reads the table from a CSV standard file.</p>
				 * <p/>
				 * The whole file is read before any row is updated. Reading stops at the
				 * first line with fewer fields than the first line; rows whose index or
				 * value can't be parsed are skipped.
				 */
				void readCsv(File importFile, ValueTable table) {
								ArrayList lines = new ArrayList();
								int expectedElements = -1;
								String[] elements = null;
								try {
												Parameter formatter = owner.parameter.device.getParameter(owner.parameter.id - 4);     // units format parameter descreptor precedes by four ID's
												// With no formatter, values can't be parsed, so the
												// import does nothing.
												if (formatter != null) {
																BufferedReader in = null;
																try {
																				in = new BufferedReader(new FileReader(importFile));
																				String line = null;
																				while ((line = in.readLine()) != null) {
																								elements = line.split(",");
																								// The first line, usually the header, sets the field
																								// count that later lines must meet.
																								if (expectedElements < 0) {
																												expectedElements = elements.length;
																								}
																								else {
																												if (elements.length < expectedElements) break;  // stop at a short line
																								}
																								lines.add(elements);
																				}
																}
																finally {
																				if (in != null) { in.close(); }
																}
																for (Iterator iter = lines.iterator(); iter.hasNext();) {
																				elements = (String[]) iter.next();
																				if (elements.length > 2) {                                // row index is in column 0, name in col 1, value in col 2
																								int rowIndex = -1;
																								// A non-numeric index such as the header text leaves
																								// rowIndex at -1, and that row is skipped.
																								try {rowIndex = Integer.parseInt(elements[0]);}
																								catch (NumberFormatException nfe) {
																								}
																								if (rowIndex >= 0 && rowIndex < 100) {
																												String name = elements[1];
																												if ("".equals(name)) name = null;
																												String valueText = elements[2];
																												// A NaN result leaves the row's name and value
																												// unchanged.
																												double value = formatter.parseValueText(valueText);
																												if (!Double.isNaN(value)) {
																																rows[rowIndex].name = name;
																																rows[rowIndex].value = (float) value;
																												}
																								}
																				}
																				// Fires once per parsed line, not just once at the
																				// end.
																				fireTableDataChanged();
																}
												}
								}
								catch (Exception e) {
												Toolbox.showErrorDialog(e);
								}
				}
				
}
