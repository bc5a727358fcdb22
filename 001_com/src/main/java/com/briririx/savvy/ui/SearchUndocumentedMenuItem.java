package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.TransferType;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Probes ids with no known parameter: reads each, tests writability, and searches for write
 * limits.
 */
public class SearchUndocumentedMenuItem extends DMenuItem {

    private Device device;

    public SearchUndocumentedMenuItem(Device device) {
        super("Search for Undocumented Parameters");
        this.device = device;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction() {
        JTextField minField = new JTextField("0");
        JTextField maxField = new JTextField("2100");
        JPanel test = new JPanel(new GridLayout(2,2));
        test.add(new JLabel("min"));
        test.add(minField);
        test.add(new JLabel("max"));
        test.add(maxField);
        int selection =
            JOptionPane.showConfirmDialog(null, test, "Enter search range",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"));

        if (selection == JOptionPane.OK_OPTION) {
        StringBuffer out = new StringBuffer();
        out.append("id,value,writable?,min,max\n");
        out.append("--,-----,---------,---,---\n");
        int min = Integer.parseInt(minField.getText());
        int max = Integer.parseInt(maxField.getText());

        // The upper bound is exclusive: min 0, max 2100 probes ids 0 to 2099.
        for (int i = min; i < max; i++) {
            // Ids that already have a parameter are skipped.
            if (device.getParameter(i) != null)
                continue;

            try {
                int value = 0;
                // Used only for read-only ids; writable ids get searched limits.
                int minLim = -0x7FFF;
                int maxLim =  0x7FFF;
                // read value
                value = (int)device.readValue(i,TransferType.TYPE_A);
                System.out.println(i);
                // try to set to same value
                boolean writable = tryWrite(i, value);
                if (writable) {
                    // findUpperLimit's result goes in minLim and findLowerLimit's in maxLim,
                    // printed in that order.
                    minLim = findUpperLimit(i);
                    maxLim = findLowerLimit(i);
                    // set back to original value
                    device.writeValue(i, TransferType.TYPE_A, value);
                }

                // print result
                out.append(i);
                out.append(",");
                out.append(value);
                out.append(",");
                out.append((writable?"read-write":"read-only"));
                out.append(",");
                out.append(minLim);
                out.append(",");
                out.append(maxLim);
                out.append("\n");


            } catch (Exception e) {
            }

        }

        InfoWindow.show("Undocumented Parameters", out.toString());
        }
    }

    /**
     * Writable means one RAW write succeeds; any exception counts as not writable.
     */
    private boolean tryWrite(int id, int value) {
        try {
            device.writeValue(id,TransferType.TYPE_A,value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private int findUpperLimit(int id) {

        // Searches 0 to 0x7FFF; only if it ends at 0 are 0x8000 to 0xFFFF tried, keeping 0 when
        // that finds nothing.
        int upperLimit = binarySearch(id,  0x7FFF, 0);
        if (upperLimit == 0) {
            int otherUpperLimit = binarySearch(id, 0x8000, 0xFFFF);
            if (otherUpperLimit != -1)
                upperLimit = otherUpperLimit;
        }

        return upperLimit;
    }

    private int findLowerLimit(int id) {

        // Searches 0 to 0x7FFF; only if it ends at 0x7FFF is the upper half tried.
        int lowerLimit = binarySearch(id,  0, 0x7FFF);
        if (lowerLimit == 0x7FFF) {
            int otherLowerLimit = binarySearch(id,  0x8000, 0xFFFF);
            if (otherLowerLimit != -1)
                lowerLimit = otherLowerLimit;
        }

        return lowerLimit;

    }

    /**
     * Narrows hi and lo toward each other; a successful midpoint write becomes the new hi. Returns
     * -1 if neither end can be written.
     */
    private int binarySearch(int id, int hi, int lo) {

        if (hi == lo) {
            if(tryWrite(id, hi))
                return hi;
            else
                return -1;
        }

        // With hi and lo adjacent, lo is tried first, then hi.
        if ((hi+1) == lo || (hi-1) == lo) {
            if (tryWrite(id, lo)) {
                return lo;
            } else if (tryWrite(id,hi)) {
                return hi;
            } else {
                return -1;
            }
        }

        // try mid point
        int test = (hi + lo) / 2;
        boolean valid = tryWrite(id, test);
        if (valid) {
            return binarySearch(id, test, lo);

        } else {
            return binarySearch(id, hi, test);

        }
    }


}
