package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 A Transferable holding a list of sequence entries, offered either as itself or as its name String.
 */
class SequenceTransfer implements Transferable {

	// ------- Instance Variables ----------

	// list of SequenceEntry obj
	ArrayList entries = new ArrayList();

	// name of this Sequence, returned by toString
	String name;

	/**
	 * Build the Sequence from bytes: a count byte followed by the entries.
	 *
	 * @param data     transfer Sequence data starts at index in this array
	 * @param index    transfer Sequence data starts at index in this array
	 * @param inputs   data to this call is described by this list of Parameters
	 * @param context  name of this Sequence
	 */
	SequenceTransfer (byte[] data, int index, ArrayList inputs, String context)  {
		// prefixed byte is number of entries
		int len = data[index++] & 0xff;
		// Each entry takes two bytes per input, so with 3 inputs and a count of 4 the entries span
		// 24 bytes after the count byte.
		for (int c = 0; c < len; c++) {
			entries.add (new SequenceEntry (data, index, inputs));
			// The step counts every input, while SequenceEntry skips UnknownParameter inputs when
			// reading, so this offset and the bytes actually read agree only when no input is
			// unknown.
			index += 2 * inputs.size();
		}
		// The name is set after the entries are parsed, so it stays null if parsing throws.
		this.name = context;
	}

	/**
	 * Create a zero-length Sequence containing no entries.
	 *
	 * @param context  name of this Sequence
	 */
	SequenceTransfer (String context) {
		// The entry list starts empty, so getRowCount returns 0 until insertEntry or readCsv adds
		// rows.
		this.name = context;
	}

	// DataFlavor methods

	/** Return the list of supported DataFlavors */
	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return ParamAccessFilter.flavors;
	}

	/**
	 * Report whether we support the given DataFlavor. We support only our class's flavor and the
	 * String flavor.
	 */
	@Override
	public final boolean isDataFlavorSupported (DataFlavor flavor) {
		// Only these two flavors are accepted here; any other flavor in ParamAccessFilter.flavors
		// makes getTransferData throw.
		if (flavor.equals (ParamAccessFilter.sequenceFlavor)) return true;
		if (flavor.equals (DataFlavor.stringFlavor)) return true;
		return false;
	}

	/** Return a String representation of the Sequence, or the Sequence itself */
	@Override
	public final Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException {

		// The sequence flavor hands back this same object rather than a copy, so a paste target
		// shares its entry list.
		if (flavor.equals (ParamAccessFilter.sequenceFlavor))
			return this;
		else if (flavor.equals (DataFlavor.stringFlavor))
			return toString();
		else
			throw new UnsupportedFlavorException (flavor);
	}

	// misc

	/** Set the name of this Sequence */
	public void setName (String inputName) {
		name = inputName;
	}

	/** toString returns the name of this Sequence */
	@Override
	public String toString() {
		// May be null when the name given to the constructor was null, which the string flavor
		// then returns.
		return name;
	}

	/**
	 * append Sequence as bytes to data[index], return incremented end index.
	 */
	final int writeBytes (byte[] data, int index, ArrayList inputs, int[] visibleColumn) {

		// prefixed byte is number of entries
		data[index++] = (byte) entries.size();

		// now write all entries
		SequenceEntry ent;
		// The caller must size data as 1 plus rows times 2 times visibleColumn.length from index
		// onward.
		for (final Object ent1 : entries) {
			ent = (SequenceEntry) ent1;
			index = ent.writeBytes (data, index, inputs, visibleColumn);
		}
		return index;
	}

	// --- Sequence getters/setters ---

	/** number of entries */
	public int getRowCount() {
		return entries.size();
	}

	/**
	 * Get 'value' of selected 'entry' (row) in the selected 'column'
	 *
	 * @return existing value of the given cell, or NaN if the entry is out of range
	 */
	public double getValue (int entry, int selCol) {
		double dur = Double.NaN;
		// An out-of-range row yields NaN instead of throwing; a column out of range also gives NaN
		// from SequenceEntry.
		if (entry >= 0 && entry < entries.size())
			dur = ((SequenceEntry) entries.get (entry)).getValue (selCol);
		return dur;
	}

	/** set 'value' of the given entry to the given value */
	public void setValue (int entryNum, int selCol, double value) {
		// An out-of-range row or column is silently ignored.
		if (entryNum >= 0 && entryNum < entries.size())
			((SequenceEntry) entries.get (entryNum)).setValue (selCol, value);
	}

	// admin

	/** Grow all entries by a single Column whose values are all the Parameter's default value */
	public void fillFromParameter (Parameter p) {
		// Every row gets the same default value, appended as its last column, so the Parameter
		// must also be appended last to the inputs list to keep columns aligned.
		double defaultValue = p.getDefaultValue();
		SequenceEntry se;
		for (final Object entry : entries) {
			se = (SequenceEntry) entry;
			se.addValue (defaultValue);
		}
	}

	/** Remove the given Column from every entry */
	public void removeColumn (int exColumn) {
		// remove value from each entry
		SequenceEntry ent;
		for (final Object entry : entries) {
			ent = (SequenceEntry) entry;
			// SequenceEntry never removes column 0, so a request for column 0 leaves every row
			// unchanged.
			ent.removeValue (exColumn);
		}
	}

	/**
	 * insert a new Sequence entry
	 *
	 * @param index   negative to append at the end
	 * @param inputs  list of input Parameters - used to set up new SequenceEntry
	 */
	public void insertEntry (int index, ArrayList inputs) {
		SequenceEntry newEnt = new SequenceEntry (inputs);
		// A negative index appends; any other index must be within 0 to size or ArrayList throws.
		if (index < 0)
			entries.add (newEnt);
		else
			entries.add (index, newEnt);
	}

	/**
	 * remove a Sequence entry
	 */
	public void removeEntry (int index) {
		// Throws IndexOutOfBoundsException for a row that does not exist.
		entries.remove (index);
	}

	/**
	 * Write Sequence data as comma-separated values to the given PrintWriter: a header line of
	 * Parameter names, then one line per entry.
	 */
	public void writeCsv (PrintWriter bw, ArrayList inputs) {

		// first write column headers - the names of the Parameters
		for (final Object input : inputs) bw.print (input + ",");
		// Lines end with CR LF and every field, including the last, is followed by a comma.
		bw.print ("\r\n");

		for (final Object entry : entries) {
			((SequenceEntry) entry).writeCsv (bw, inputs);
			bw.print ("\r\n");
		}
	}

	/**
	 * Replace all entries with the rows of CSV data. The first row holds the column headers and is skipped.
	 *
	 * @param inputs  list of input Parameters in the expected column order
	 */
	public void readCsv (ArrayList csvLines, ArrayList inputs) {
		try {
			// The limit counts the header line too; this check runs before clear, so an oversized
			// file leaves the existing entries untouched.
			if (csvLines.size() > 256) throw new
				Exception ("too many entries");
			// Entries are cleared before parsing, so a bad row leaves only the rows read before
			// it.
			entries.clear();

			// Skip first line - holds Input Parameter names
			int lineNum = 0;

			String[] line;

			for (final Object csvLine : csvLines) {
				line = (String[]) csvLine;
				// Row 0 is the header and is never parsed.
				if (lineNum != 0) {
					entries.add (new SequenceEntry (line, inputs));
				}
				lineNum++;
			}
		} catch (Throwable t) {
			// Lets the checked ParseException from SequenceEntry escape although readCsv declares
			// no checked exception.
			throw sneakyThrow (t);
		}
	}

	/** rethrow any Throwable, checked or not, without declaring it */
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
		// The unchecked cast is erased, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
