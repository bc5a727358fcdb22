package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.TransferType;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 * probe the device for parameter IDs that are not in its
 * parameter list
 */

public class SearchUndocumentedParamsMenuItem extends DMenuItem
{
    private Device device;

    public SearchUndocumentedParamsMenuItem( Device device )
    {
	super("Search for Undocumented Parameters");
	this.device = device;
	setIcon( Toolbox.getIcon( "debug.gif" ) );
    }

    ////////////////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        // prompt for start & stop IDs
        final JTextField idMin = new JTextField( "0" );
        // The default range is 0 to 2099, as max is excluded.
        final JTextField idMax = new JTextField( "2100" );
        JPanel inputPanel = new JPanel(new GridLayout( 2, 2 ) );

        inputPanel.add( new JLabel( "min" ) );
        inputPanel.add( idMin );
        inputPanel.add( new JLabel( "max" ) );
        inputPanel.add( idMax );

        int response = JOptionPane.showConfirmDialog( null,
                inputPanel,
                "Enter search range",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon( "wrenchQuery.jpg" ) );

        if ( response == JOptionPane.OK_OPTION )
        {
            StringBuffer buff = new StringBuffer();
            buff.append( "id,value,writable?,min,max\n" );
            buff.append( "--,-----,---------,---,---\n" );

            int min = Integer.parseInt( idMin.getText() );
            int max = Integer.parseInt( idMax.getText() );

            // max is excluded, and if min >= max nothing is probed.
            for ( int id = min; id < max; id++ )
            {
                if ( device.getParameter(id) != null )
                    continue;  // don't even try IDs that are enumerated in device spec

                try
                {
                    // deliberately enclose each action with
                    // a try/catch
                    int defaultMin = -32767;
                    int defaultMax = 32767;

                    // attempt to read
                    int value = (int) device.readValue(id, TransferType.UINT16_TYPE);

                    System.out.println(id);

                    // attempt to write
                    boolean canWrite = canWrite(id, value);

                    // attempt to check limits
                    if (canWrite) {
                        // These searches write many test values to the live parameter.
                        defaultMin = findMinWritable(id);
                        defaultMax = findMaxWritable(id);

                        // restore original value
                        device.writeValue(id, TransferType.UINT16_TYPE, value);
                    }

                    buff.append( id );
                    buff.append( "," );
                    buff.append( value );
                    buff.append( "," );
                    buff.append( canWrite ? "read-write" : "read-only" );
                    buff.append( "," );
                    buff.append( defaultMin );
                    buff.append( "," );
                    buff.append( defaultMax );
                    buff.append( "\n" );
                }
                catch ( Exception exc )
                {
                    // skip IDs that cannot be read
                }
            }

            InfoWindow.show( "Undocumented Parameters", buff.toString() );
        }

    }


    /**
     * Any exception counts as not writable; the write succeeds as a side effect.
     */
    private boolean canWrite(int id, int value) {
        try {
            device.writeValue(id, TransferType.UINT16_TYPE, value);
            return true;
        } catch (Exception exc) {
            return false;
        }
    }


    private int findMinWritable(int id) {
        // With low 32767 and high 0 the search moves toward 0, giving the lowest writable value.
        int result = binarySearch(id, 32767, 0);
        if (result == 0) {
            // also probe the upper half of the unsigned range
            int upper = binarySearch(id, 65535, 32768);
            // If 0 is writable it probes 32768..65535, as the unsigned forms of negative values.
            return (upper == -1) ? result : upper;
        } else {
            return result;
        }
    }

    private int findMaxWritable(int id) {
        int result = binarySearch(id, 0, 32767);
        // Only when 32767 is writable does it go on into the upper range.
        if (result == 32767) {
            // also probe the upper half of the unsigned range
            int upper = binarySearch(id, 32768, 65535);
            return (upper == -1) ? result : upper;
        } else {
            return result;
        }
    }

    // bisect between low and high for the writable value nearest high;
    // -1 if none is writable



    private int binarySearch(int id, int low, int high) {
        // end case
        if ((low == high)) {
            return canWrite(id, low) ? low : -1;
        }
        // end case
        if (low + 1 == high || low - 1 == high) {
            if (canWrite(id, high)) {
                return high;
            } else if (canWrite(id, low)) {
                return low;
            } else {
                return -1;
            }
        }
        int midpoint = (low + high) / 2;
        // This assumes the writable values form one unbroken range; each step writes the midpoint
        // to the device.
        if (canWrite(id, midpoint)) {
            // writable at midpoint: continue toward high
            return binarySearch(id, midpoint, high);
        } else {
            // not writable at midpoint: continue toward low
            return binarySearch(id, low, midpoint);
        }
    }
}
