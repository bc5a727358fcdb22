package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.TransferType;
import com.briririx.savvy.model.UnknownParameter;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * Holds the double values of one row of a Sequence, read from transfer bytes, from CSV data,
 * or from the input Parameters.
 */
class SequenceEntry {

    // double values, one per input Parameter
    ArrayList values = new ArrayList();

    /**
     * Create SequenceEntry by parsing some data into a List.
     * The byte array contains Column entry data described by given Parameter List.
     */
    SequenceEntry (byte[] data, int index, ArrayList inputs) {
        // traverse 'inputs' list to find correct number of byte pairs in 'data' to convert
        for (final Iterator ip = inputs.iterator(); ip.hasNext();) {
            Parameter param = (Parameter) ip.next();

            // skip unknown Parameters
            if (param instanceof UnknownParameter) continue;

            // only two-byte values are supported
            TransferType tType = param.info.range;
            // Reading assumes exactly two bytes per value; any other transfer size is rejected
            // instead of misreading the data.
            if (tType.getSize() != 2)
                throw new RuntimeException ("Sequence List entry for parameter with non-supported size");

            byte[] entryBytes = new byte[2];
            // The bytes are swapped: the first byte in data becomes element 1 handed to decode,
            // the second becomes element 0.
            entryBytes[1] = data[index++];
            entryBytes[0] = data[index++];
            double entryVal = tType.decodeValue (entryBytes);
            // UnknownParameter inputs add no value, so after one is skipped, later values no
            // longer line up with their input positions.
            values.add (Double.valueOf (entryVal));
        }
    }

    /**
     * Constructor taking each column's value from its input Parameter
     */
    SequenceEntry (ArrayList inputs) {
        for (final Iterator ip = inputs.iterator(); ip.hasNext();) {
            Parameter param = (Parameter) ip.next();
            // A new row starts from each input Parameter's current value, so it always has as many
            // columns as there are inputs.
            values.add (Double.valueOf (param.getValue()));
        }
    }

    /**
     * Constructor for initializing SequenceEntry from CSV data
     *
     * @param line    row of data from a CSV file. Length must match length of inputs list.
     * @param inputs  List of Parameters
     */
    SequenceEntry (String[] line, ArrayList inputs) throws ParseException {
        int c = 0;	// column index
        for (final Iterator ip = inputs.iterator(); ip.hasNext();) {
            Parameter param = (Parameter) ip.next();
            // line needs at least as many fields as inputs, or ArrayIndexOutOfBoundsException is
            // thrown; extra fields are ignored.
            values.add (Double.valueOf (param.parseValue (line[c].trim())));
            c++;
        }
    }

    /** append to data the bytes of the values in the given visible columns, return the end index */
    final int writeBytes (byte[] data, int index, ArrayList inputs, int[] visibleColumn) {
        byte[] valueBytes;

        // each visible column index selects both the input Parameter and the stored value
        int valueNum = 0;
        for (int c = 0; c < visibleColumn.length; c++) {
            // Because valueNum steps along with c, the same visible column index chooses both the
            // Parameter and the stored value.
            valueBytes = ((Parameter) inputs.get (visibleColumn[c])).info.range.encodeValue (((Double) values.get (visibleColumn[valueNum])).doubleValue());
            valueNum++;
            // Same byte swap as the reading constructor, so a written row reads back in the same
            // order.
            data[index++] = valueBytes[1];
            data[index++] = valueBytes[0];
        }
        return index;
    }

    // Sequence getters/setters

    /**
     * Get 'value' of the given column within this entry
     *
     * @return Double.NaN if the given col is illegal
     */
    public double getValue (int col) {
        double dur = Double.NaN;
        if (col >= 0 && col < values.size())
            dur = ((Double) values.get (col)).doubleValue();
        return dur;
    }

    /**
     * set 'value' of the given entry column to the given value
     */
    public void setValue (int col, double value) {
        if (col >= 0 && col < values.size())
            values.set (col, Double.valueOf (value));
    }

    // admin

    /**
     * append one value to the end of the list
     */
    public void addValue (double value) {
        values.add (Double.valueOf (value));
    }

    /** removing one 'value' from the entry Array (only a value that is not the first entry) */
    public void removeValue (int col) {
        // Column 0 is never removed, and an index out of range is ignored.
        if (col > 0 && col < values.size())
            values.remove (col);
    }

    /** Write this entry's values as comma-separated text to the given PrintWriter */
    public void writeCsv (PrintWriter bw, ArrayList inputs) {
        int c = 0;
        for (final Iterator ip = inputs.iterator(); ip.hasNext();) {
            Parameter p = (Parameter) ip.next();
            // values must hold at least as many entries as inputs, or get throws
            // IndexOutOfBoundsException.
            bw.print (p.formatValue (((Double) values.get (c)).doubleValue()));
            bw.print (",");
            c++;
        }
    }
}
