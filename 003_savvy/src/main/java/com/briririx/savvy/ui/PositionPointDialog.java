/*
 * Shows a modal dialog for a PositionPoint parameter holding 100 little-endian floats (400 bytes),
 * edited in a table of index, name and value. The table model is filled from the parameter's
 * bytes, with row names taken from the parameter one ID below and values formatted by the
 * parameter four IDs below. OK commits any open edit, writes the floats back and sends the row
 * names to the application's mapping for that index parameter; Export and Import move the table
 * through CSV files and share one remembered directory. The static helpers toText, readFloat and
 * writeFloat use the same byte layout.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

/**
 * Dialog for editing positionpoint table. Also serves as integration point
 * between the table and the PositionPoint and Index parameters.
 */

public class PositionPointDialog extends JDialog implements ActionListener {
				
				private static LineBorder border = new LineBorder(Color.GRAY, 1);
				private static final java.awt.Dimension minimumSize = new java.awt.Dimension(400, 600);
				
				/**
				 * The PositionPoint parameter being edited; package-visible because the table
				 * model and renderer read its device and ID to reach the neighbouring parameters.
				 */
				Parameter parameter;
				private ParamTableModel tableModel;
				private ValueTable table;
				
				private static final Color gridColor = new Color(0xf0f0f0);
				
				private JButton exportButton;
				private JButton importButton;
				private JButton cancelButton;
				private JButton okButton;
				
				/**
				 * Constructor automatically creates and shows window
				 */
				public PositionPointDialog(MainWindow mainWindow, Parameter p) {
								// Modal: the owner window is blocked, and the setVisible call at
								// the end of this constructor does not return until the dialog is
								// disposed.
								super(mainWindow, true);
								parameter = p;
								setTitle(Toolbox.getString("TITLE_POSITION_POINT"));
								setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
								setBackground(Theme.dialogBackground);
								
								//Create the table.
								tableModel = new ParamTableModel(this, p.readBytes());
								table = new ValueTable(tableModel);
								// Float cells are rendered as text produced by the units-format
								// parameter rather than as raw floats.
								table.setDefaultRenderer(Float.class, new FloatCellRenderer(this));
								table.setFitColumns(true);
								table.setGridColor(gridColor);
								
								table.getColumnModel().getColumn(0).setPreferredWidth(10);
								table.getColumnModel().getColumn(1).setPreferredWidth(40);
								table.getColumnModel().getColumn(2).setPreferredWidth(20);
								
								JScrollPane scrollPane = new JScrollPane(table);
								scrollPane.setBorder(border);
								
								//Create GUI components
								
								exportButton = new JButton(Toolbox.getString("BUTTON_EXPORT_TO_CSV"));
								exportButton.addActionListener(this);
								
								importButton = new JButton(Toolbox.getString("BUTTON_IMPORT_FROM_CSV"));
								importButton.addActionListener(this);
								
								cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
								cancelButton.addActionListener(this);
								
								okButton = new JButton(Toolbox.getString("BUTTON_OK"));
								okButton.addActionListener(this);
								
								// Add components to dialog
								
								Box buttonBox = new Box(BoxLayout.X_AXIS);
								buttonBox.add(exportButton);
								buttonBox.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
								buttonBox.add(importButton);
								buttonBox.add(Box.createHorizontalGlue());
								buttonBox.add(cancelButton);
								buttonBox.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
								buttonBox.add(okButton);
								buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
								
								Box contentPane = new Box(BoxLayout.Y_AXIS);
								contentPane.add(scrollPane);
								contentPane.add(Box.createRigidArea(new java.awt.Dimension(0, 10)));
								contentPane.add(buttonBox);
								contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
								
								add(contentPane);
								// Set before pack so the packed dialog is never smaller than 400
								// by 600.
								setMinimumSize(minimumSize);
								pack();
								Theme.centerOn(this, mainWindow);
								setVisible(true);
				}
				
				/**
				 * Called when buttons are pushed
				 */
				public void actionPerformed(ActionEvent e) {
								Object source = e.getSource();
								if (source == cancelButton) {
												dispose();
								}
								else if (source == okButton) {
												// When saving fails the dialog stays open after the
												// error popup, so the user can correct the entry.
												if (applyChanges()) {
																dispose();
												}
								}
								else if (source == exportButton) {
												exportCsv();
								}
								else if (source == importButton) {
												importCsv();
								}
				}
				
				/**
				 * Stores the user-entered data in the device parameter and passes
				 * the row names on to the Index parameter's mapping.
				 * Error messages are displayed in a popup.
				 *
				 * @return true if the table data has been saved.
				 */
				private boolean applyChanges() {
								try {
												TableCellEditor editor = table.getCellEditor();
												// Without this, a value still being typed in a cell
												// would not reach the model before toBytes reads it.
												if (editor != null) {editor.stopCellEditing();}       // end edit and commit in editor, if any
												byte[] data = tableModel.toBytes();
												// The bytes are written before the names are mapped,
												// so if writeBytes throws, no mapping happens and
												// false is returned.
												parameter.writeBytes(data);
												Parameter indexParameter = parameter.device.getParameter(parameter.id - 1);
												if (indexParameter != null) {indexParameter.device.getApplication();}
												if (indexParameter == null) {
																Toolbox.logDebug("PositionPointDialog was unable to get the index parameter for " + parameter);
												}
												else {
																HashMap textMap = tableModel.toMap();
																// Keys are row indexes as Double, matching the
																// formatCustom((double) i) lookup used when the
																// table model is built.
																indexParameter.device.getApplication().mapParameter(indexParameter, textMap);
												}
												return true;
								}
								catch (Exception e) {
												Toolbox.showErrorDialog(e);
												return false;
								}
				}
				
				private void exportCsv() {
								File exportFile = null;
								// Export and import share the Export-csv-dir preference, so each
								// opens in the last directory used by either, falling back to the
								// home path.
								JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", Platform.getHomePath()));
								fc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
								fc.setFileFilter(new CsvFileFilter());
								if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
												Toolbox.prefs.put("Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath());
												exportFile = Toolbox.chosenFile(fc);
												if (exportFile.exists()) {
																int response = JOptionPane.showConfirmDialog(this,
																			Toolbox.getString("DIALOG_OVERWRITE"),
																			Toolbox.getString("DIALOG_OVERWRITE_TITLE"), JOptionPane.OK_CANCEL_OPTION,
																			JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));
																// The confirm dialog offers OK and Cancel;
																// JOptionPane.OK_OPTION has the same value as
																// YES_OPTION, so only OK keeps the file.
																if (response != JOptionPane.YES_OPTION) {exportFile = null;}      // hint to skip the write
												}
								}
								if (exportFile != null) {
												tableModel.writeCsv(exportFile);
								}
				}
				
				private void importCsv() {
								File importFile = null;
								JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", Platform.getHomePath()));
								fc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE"));
								fc.setFileFilter(new CsvFileFilter());
								if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
												Toolbox.prefs.put("Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath());
												// Unlike export, the selected file is taken straight
												// from the chooser, not through Toolbox.chosenFile.
												importFile = fc.getSelectedFile();
								}
								if (importFile != null) {
												// readCsv changes only the table model; nothing
												// reaches the device until OK.
												tableModel.readCsv(importFile, table);
								}
				}
				
				/**
				 * Formats the contents of a PositionPoint parameter as plain text.
				 */
				public static String toText(Parameter parameter) {
								Parameter indexParameter = parameter.device.getParameter(parameter.id - 1);
								Parameter formatter = parameter.device.getParameter(parameter.id - 4);     // units format parameter descreptor precedes by four ID's
								StringBuffer buffer = new StringBuffer();
								byte[] data = parameter.readBytes();
								// Any other length yields an empty string.
								if (data.length == 400) {
												int currentOffset = 0;
												for (int i=0; i<100; i++) {
																buffer.append(String.valueOf(i));
																// currentOffset marks the start of the current line,
																// so padding to currentOffset + 4 and + 30 puts the
																// name at column 4 and the value at column 30; a
																// longer name is followed by one space and pushes
																// the value right. E.g. row 7 starts with "7" and
																// three spaces.
																while (buffer.length() < currentOffset + 4) {buffer.append(" ");}  // column 2
																if (indexParameter != null) {
																				String indexText = indexParameter.formatCustom((double) i);
																				if (indexText != null) {buffer.append(indexText);}
																}
																buffer.append(" ");
																while (buffer.length() < currentOffset + 30) {buffer.append(" ");} // column 3
																float value = readFloat(data, i);
																if (formatter != null) {
																				buffer.append(formatter.formatValue(value));
																}
																else {
																				buffer.append(value);
																}
																buffer.append("\n");
																// Taken after the newline, so the next row's padding
																// counts from its own start.
																currentOffset = buffer.length();
												}
								}
								return buffer.toString();
				}
				
				/**
				 * Reads the little-endian float at the given index of a four-byte-per-value array.
				 */
				static float readFloat(byte[] data, int index) {
								// Index 3 reads bytes 12 to 15; data must hold at least index * 4
								// + 4 bytes, otherwise an ArrayIndexOutOfBoundsException is
								// thrown.
								int byteOffset = index * 4;
								// The first byte is least significant, and masking with 0xFF
								// prevents sign extension of negative bytes; bytes 00 00 80 3F
								// form 0x3F800000, which is 1.0f.
								int intValue = ((data[byteOffset + 0] & 0xFF) << 0)
										+ ((data[byteOffset + 1] & 0xFF) << 8)
										+ ((data[byteOffset + 2] & 0xFF) << 16)
										+ ((data[byteOffset + 3] & 0xFF) << 24);
								return Float.intBitsToFloat(intValue);
				}
				
				/**
				 * Writes a value into an array that is about to be written to the device.
				 */
				static void writeFloat(int index, float value, byte[] data) {
								int byteOffset = index * 4;
								// floatToIntBits turns every NaN into one standard bit pattern;
								// the bytes are then stored least significant first, the reverse
								// of readFloat, so 1.0f becomes 00 00 80 3F.
								int intValue = Float.floatToIntBits(value);
								data[byteOffset + 0] = (byte) ((intValue >>> 0) & 0xFF);
								data[byteOffset + 1] = (byte) ((intValue >>> 8) & 0xFF);
								data[byteOffset + 2] = (byte) ((intValue >>> 16) & 0xFF);
								data[byteOffset + 3] = (byte) ((intValue >>> 24) & 0xFF);
				}
}
