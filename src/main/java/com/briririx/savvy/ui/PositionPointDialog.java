package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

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

/** Edit the 100 position points of a parameter as a table, with
 * export to and import from CSV files.
 */

public class PositionPointDialog extends JDialog implements ActionListener {

    private static LineBorder border = new LineBorder(Color.GRAY,1);
    private static final Dimension size = new Dimension( 400, 600 );
    private static final Color background = new Color( 0xf0f0f0 );

    Parameter parameter;
    private PointTableModel pointTable;
    private SelectAllOnEditTable table;
    private JButton exportButton;
    private JButton importButton;
    private JButton cancelButton;
    private JButton okButton;

    /**
     * Create a point editor dialog for the specified parameter
     * @param frame the frame that called up the dialog
     * @param parameter the parameter that's the table source
     */
    public PositionPointDialog(AbstractFrame frame, Parameter parameter)
    {
        // The dialog is modal, so the constructor's setVisible call blocks until the dialog
        // closes.
        super( frame, true );
        this.parameter = parameter;
        setTitle( Toolbox.getString("TITLE_POSITION_POINT") );
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        setBackground( Palette.DISABLED_BACKGROUND );
        // The table model reads dialog.parameter, so the parameter must be assigned before this
        // line.
        pointTable = new PointTableModel( this, parameter.getRawValue() );
        table = new SelectAllOnEditTable( pointTable );
        // Column 2 reports Float.class, so this renderer formats the value column.
        table.setDefaultRenderer( Float.class, new FloatCellRenderer( this ));
        table.setSelectAllOnEdit( true );
        table.setGridColor( background );

        table.getColumnModel().getColumn(0).setPreferredWidth( 10 );
        table.getColumnModel().getColumn(1).setPreferredWidth( 40 );
        table.getColumnModel().getColumn(2).setPreferredWidth( 20 );

        JScrollPane scrollPane = new JScrollPane( table );
        scrollPane.setBorder( border );

        // Create the various command buttons
        exportButton = new JButton( Toolbox.getString("BUTTON_EXPORT_TO_CSV") );
        exportButton.addActionListener( this );
        importButton = new JButton( Toolbox.getString("BUTTON_IMPORT_FROM_CSV") );
        importButton.addActionListener( this );
        cancelButton = new JButton( Toolbox.getString("BUTTON_CANCEL") );
        cancelButton.addActionListener( this );
        okButton = new JButton( Toolbox.getString("BUTTON_OK") );
        okButton.addActionListener( this );

        // Lay out the dialog buttons
        Box buttonPane = new Box( BoxLayout.X_AXIS );
        buttonPane.add( exportButton );
        buttonPane.add( Box.createRigidArea( new Dimension( 10, 0 )));
        buttonPane.add( importButton );
        buttonPane.add( Box.createHorizontalGlue() );
        buttonPane.add( cancelButton );
        buttonPane.add( Box.createRigidArea( new Dimension( 10, 0 )));
        buttonPane.add( okButton );
        int m = 5;   // bottom and right margin
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,m,m));

        Box contentPanel = new Box( BoxLayout.Y_AXIS );
        contentPanel.add( scrollPane );
        contentPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
        contentPanel.add( buttonPane );
        contentPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
        add( contentPanel );
        this.setMinimumSize( size );
        pack();
        Palette.centerBelow( this, frame );
        setVisible( true );
    }

    /**
     * @param e the ActionEvent we have to deal with
     */
    public void actionPerformed( ActionEvent e)
    {
        Object source = e.getSource();
        if ( source == cancelButton ) {
            dispose();
        }
        else if ( source == okButton ) {
            if ( applyChanges() ) {
                dispose();
            }
        }
        else if ( source == exportButton ) {
            exportCsv();
        }
        else if ( source == importButton ) {
            importCsv();
        }
    }

    /**
     * Write the point values to the parameter, then store the point
     * names with the index parameter.
     * @return true on success
     */
    private boolean applyChanges()
    {
        // Returns false on any failure, which keeps the dialog open for another try.
        try {
            // An edit in progress is committed first so the last typed cell is included in the
            // bytes written.
            TableCellEditor editor = table.getCellEditor();
            if ( editor != null ) {
                editor.stopCellEditing();
            }
            // Values are written before names, so a name-store failure is reported but the values
            // remain written.
            parameter.setBytes( pointTable.toBytes() );
            
            // By position the name register sits one ID below the point parameter. When it is
            // absent, names are dropped with only a log entry.
            Parameter nameParam = parameter.device.getParameter(parameter.id-1);
            if (nameParam != null)
                nameParam.device.getUserData();

            if (nameParam == null)
                Toolbox.logFine("PositionPointDialog was unable to get the index parameter for " + parameter);
            else
                nameParam.device.getUserData().setIndexNames(nameParam, pointTable.toNameMap());
            return true;
        }
        catch ( Exception x ) {
            Toolbox.showError( x );
            return false;
        }
    }

    /**
     * choose a file, overwriting only after warning, then export the point data there. Default directory
     * for both import and export is from the "Export-csv-dir" preference. The "Export-csv-dir" setting
     * follows changes via Import/Export, but does not get modified when nothing is selected.
     */
    private void exportCsv()
    {
        File fileToSave = null;
        JFileChooser fc = new JFileChooser( Toolbox.prefs.get( "Export-csv-dir", "" ));
        fc.setDialogTitle( Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
        fc.setFileFilter( new CsvFileFilter() );
        // The directory preference is saved even if the user then declines to overwrite.
        if ( fc.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION ) {
            Toolbox.prefs.put( "Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath() );
            fileToSave = Toolbox.chosenFile( fc );
            if ( fileToSave.exists() ) {
                if ( JOptionPane.showConfirmDialog(
                        this,
                        Toolbox.getString("DIALOG_OVERWRITE"),
                        Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        Toolbox.getIcon("wrenchWarn.jpg")) != 0) {
                    fileToSave = null;
                }
            }
        }
        if ( fileToSave != null ) {
            pointTable.saveCsv( fileToSave );
        }
    }

    /**
     * choose a file, then import the point data there. Default directory
     * for both import and export is from the "Export-csv-dir" preference. The "Export-csv-dir" setting
     * follows changes via Import/Export, but does not get modified when nothing is selected.
     */
    private void importCsv()
    {
        File fileToLoad = null;
        JFileChooser fc = new JFileChooser( Toolbox.prefs.get( "Export-csv-dir", "" ));
        fc.setDialogTitle( Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE"));
        fc.setFileFilter( new CsvFileFilter() );
        if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
            Toolbox.prefs.put( "Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath() );
            fileToLoad = fc.getSelectedFile();
        }
        // The chosen file is passed to the model without an overwrite-style check; problems
        // surface as error dialogs from loadCsv.
        if ( fileToLoad != null ) {
            pointTable.loadCsv( fileToLoad, table );
        }
    }

    /**
     * Using the format parameter, convert the position point register contents
     * to text, one line per point
     * @param parameter the position point parameter to be formatted
     * @return text representing the contents, or an empty string if formatting was not possible
     */
    public static String formatValues( Parameter parameter )
    {
        // Helper registers are found by offset from this parameter: names at id-1 and the value
        // format at id-4. Either may be absent.
        Parameter nameParam = parameter.device.getParameter(parameter.id-1);
        Parameter valueParam = parameter.device.getParameter(parameter.id-4);
        StringBuffer result = new StringBuffer();
        byte[] data = parameter.getRawValue();
        // Only a 400-byte register, 100 points of 4 bytes each, is formatted; any other length
        // yields an empty string.
        if ( data.length == 400 ) {
            int column = 0;
            for ( int i = 0; i < 100; i++ ) {
                result.append( i );
                // column marks where the current line began, so padding is measured per line: the
                // name starts at column 4 and the value at column 30.
                while( result.length() < column + 4 ) {
                    result.append( " ");
                }
                if ( nameParam != null ) {
                    String name = nameParam.labelFor(i);
                    if ( name != null ) {
                        result.append( name );
                    }
                }
                // At least one space separates a long name from the value, even past column 30.
                result.append( " " );
                while( result.length() < column + 30 ) {
                    result.append( " ");
                }
                float float1 = readFloat( data, i );
                if ( valueParam != null ) {
                    result.append( valueParam.formatValue( float1 ));
                }
                else {
                    result.append( float1 );
                }
                result.append( "\n" );

                // prepare for next line
                column = result.length();
            }
        }
        return result.toString();
    }


    /**
     * pull a float out of the nth point in the array
     * @param array table data in the format used by the drive
     * @param entryNumber index of the entry we're looking for
     * @return the requested float
     */
    static float readFloat( byte[] array, int entryNumber )
    {
        // Each point is 4 bytes, so entryNumber must be 0..99 for a 400-byte array.
        int ptr = entryNumber * 4;
        // Bytes are little-endian: the lowest address holds the least significant byte.
        return Float.intBitsToFloat( ((array[ptr+0] & 0xFF) << 0) +
                                     ((array[ptr+1] & 0xFF) << 8) +
                                     ((array[ptr+2] & 0xFF) << 16) +
                                     ((array[ptr+3] & 0xFF) << 24) );
    }

    /**
     * write a float to the nth point in the array, assuming little-endian byte order
     * @param entryNumber point to be filled
     * @param value the value to be written
     * @param destination the array to have the value written to it
     */
    static void writeFloat( int entryNumber, float value, byte[] destination )
    {
        // Mirrors readFloat byte for byte, so a write followed by a read returns the same float
        // bits.
        int ptr = entryNumber * 4;
        int n = Float.floatToIntBits( value );
        destination[ptr+0] = (byte)((n >>> 0) & 0xFF);
        destination[ptr+1] = (byte)((n >>> 8) & 0xFF);
        destination[ptr+2] = (byte)((n >>> 16) & 0xFF);
        destination[ptr+3] = (byte)((n >>> 24) & 0xFF);
    }

}
