/*
 * Holds the 100 position points behind the dialog's table as an array of entries that the table,
 * file export, file import and flash encoding all read and change. The constructor decodes the
 * drive's 400-byte register with PositionPointDialog.readFloat and takes names from the parameter
 * one id below the dialog's parameter. JTable edits land through setValueAt, and a CSV load
 * overwrites rows in place. toBytes and toNameMap turn the rows back into register bytes and index
 * names. CSV values are formatted and parsed with the parameter four ids below.
 */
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

import javax.swing.table.AbstractTableModel;

/** Class implementing the underlying table model of the pointTable */
class PointTableModel extends AbstractTableModel {


    /**
     * The length stays 100: getRowCount, toBytes and saveCsv all derive their sizes from it, and
     * loadCsv accepts only indexes 0 to 99.
     */
    private PointEntry[] rows = new PointEntry[100];  // one entry per point register index

    final PositionPointDialog dialog;

    /** Make a table model based on the supplied register data
     * @param newValues the data from the drive's flash. If it doesn't contain
     *        100 4-byte entries, all values are zero.
     */
    PointTableModel(  PositionPointDialog arg, byte[] newValues )
    {
        dialog = arg;
        // Only exactly 400 bytes are decoded; 399 or 401 bytes give 100 zero rows rather than a
        // partial read. Entry i comes from bytes 4i to 4i+3.
        if ( newValues.length == 100*4 ) {
            for ( int i = 0; i < 100; i++ ) {
                rows[i] = new PointEntry( arg, PositionPointDialog.readFloat( newValues, i ));
            }
        }
        else {
            for ( int i = 0; i < 100; i++ ) {
                rows[i] = new PointEntry( arg, 0 );
            }
        }
        // Without a name parameter every name stays null, which leaves the Name column blank and
        // toNameMap empty.
        Parameter nameParam = dialog.parameter.device.getParameter(dialog.parameter.id-1);
        if ( nameParam != null ) {
            for ( int i = 0; i < 100; i++ ) {
                rows[i].name = nameParam.labelFor(i);
            }
        }

    }


    // getRowCount, getColumnCount, getValueAt, isCellEditable, setValueAt, and/or
    // getColumnName are referenced by a JTable to determine its contents.
    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int row, int col)
    {
        switch( col ) {
            case 0:
                // The row index is returned autoboxed, which matches the Integer class reported
                // for column 0.
                return row;
            case 1:
                return rows[row].name;
            case 2:
                return rows[row].value;
        }
        return "?";
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
        switch ( col ) {
            case 1:
                // Only a String replaces the name; a value of any other type leaves the row
                // unchanged.
                if ( value instanceof String ) {
                    rows[row].name = (String)value;
                }
                break;
            case 2:
                // Only a Float is stored; other objects are ignored without error.
                if ( value instanceof Float ) {
                    rows[row].value = (Float)value;
                }
                break;
        }
    }

    public Class getColumnClass( int col )
    {
        switch( col ) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return Float.class;
        }
        return String.class;
    }

    public String getColumnName(int col) {
        switch( col ) {
            case 0:
                return "Index";
            case 1:
                return "Name";
            case 2:
                return "Value";
        }
        return "?";
    }

    /**
     * Only the name and value columns are editable.
     * @param line the row of the cell
     * @param column the column of the cell
     * @return false if the column number is less than 1, true otherwise
     */
    public boolean isCellEditable(int line, int column)
    {
        // Column 0 shows the fixed index and can never be edited.
        if ( column < 1 ) {
            return false;
        }
        return true;
    }

    /** prepare the data for loading into the drive's flash register */
    public byte[] toBytes()
    {
        // 100 rows give 400 bytes, the exact length the constructor decodes, so the values survive
        // a round trip.
        byte[] result = new byte[4 * getRowCount()];
        for ( int i = 0; i < getRowCount(); i++ ) {
            PositionPointDialog.writeFloat( i, rows[i].value, result );
        }
        return result;
    }

    /** return an empty map if all the names were null */
    public HashMap toNameMap()
    {
        // Keys are the row index as a Double, so row 7 maps to 7.0; rows with null names are left
        // out.
        HashMap map = new HashMap();
        for ( int i = 0; i < getRowCount(); i++ ) {
            if ( rows[i].name != null ) {
                map.put( (double) i, rows[i].name );
            }
        }
        return map;
    }


    /** Write the points to a CSV file, formatting values with the
     * value parameter when there is one.
     */
    final void saveCsv( File toFile )
    {
        try {
            // When this parameter is missing, values are written with Float's own text form
            // instead.
            final Parameter param = dialog.parameter.device.getParameter(dialog.parameter.id-4);
            PrintWriter out = null;
            try {
                out = new PrintWriter( new FileOutputStream( toFile ));
                out.print( "Index,Name,Value" );
                out.print( "\r\n" );
                for ( int i = 0; i < rows.length; i++ ) {
                    out.print( i );
                    out.print( "," );
                    String name = rows[i].name;
                    out.print( name == null ? "" : name );
                    out.print( "," );
                    if (param != null)
                        out.print( param.formatValue( rows[i].value ));
                    else
                        out.print( rows[i].value );
                    out.print( "\r\n" );
                }
            }
            finally {
                if ( out != null ) {
                    out.close();
                }
            }
        }
        catch ( Exception x ) {
            // Failures are reported to the user and not thrown, so callers cannot tell whether the
            // file was written.
            Toolbox.showError( x );
        }
    }

    final void loadCsv( File fileToLoad, SelectAllOnEditTable table )
    {
        ArrayList source = new ArrayList();
        // A value of -1 means the first line has not been read yet; that line fixes the expected
        // field count.
        int columns = -1;
        BufferedReader input = null;
        try {
            Parameter param = dialog.parameter.device.getParameter(dialog.parameter.id-4);
            // Without a value parameter nothing can be parsed, so the file is never opened and the
            // rows stay unchanged.
            if ( param != null ) {
                try {
                    input = new BufferedReader( new FileReader( fileToLoad ));
                    String line = null;
                    while (( line = input.readLine() ) != null ) {
                        // String.split drops trailing empty fields, so "5,," yields one token.
                        String[] tokens = line.split( "," );
                        if ( columns < 0 ) {
                            columns = tokens.length;
                        }
                        else if ( tokens.length < columns ) {
                            break;
                        }
                        source.add( tokens );
                    }
                }
                finally {
                    if ( input != null ) {
                        input.close();
                    }
                }
                // The header line fails parseInt, keeps index -1 and is skipped.
                for ( String[] tokens : (ArrayList<String[]>) source ) {
                    if ( tokens.length > 2 ) {
                        int index = -1;
                        try {
                            index = Integer.parseInt( tokens[0] );
                        }
                        catch ( NumberFormatException x ) { }
                        if ( index >= 0 && index < 100 ) {
                            String name = tokens[1];
                            // An empty name becomes null, so toNameMap leaves that index out.
                            if ( "".equals( name ))
                                name = null;
                            double value = param.parseValue( tokens[2] );
                            // An unparsable value leaves both the name and the value of that row
                            // unchanged.
                            if ( ! Double.isNaN( value )) {
                                rows[index].name = name;
                                rows[index].value = (float)value;
                            }
                        }
                    }
                    // The table is notified once for each stored line, including lines that
                    // changed nothing.
                    fireTableDataChanged();
                }
            }
        }
        catch ( Exception x ) {
            Toolbox.showError( x );
        }
    }

}
