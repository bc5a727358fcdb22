/*
 * Base timestamp format with a numeric code, a localized label and a localized description. The
 * five shared constants are listed in VALUES at the index equal to their code. A lazily built,
 * shared panel of radio buttons, one per format, lets the user pick a format, and selectedIndex
 * and selected read the choice back. The base format prints raw milliseconds; the subclasses
 * supply scaled numbers or date patterns.
 */
package com.briririx.savvy;

import com.briririx.savvy.ui.ViewUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Provides the selectable timestamp formats and a shared radio-button panel
 * for choosing one of them.
 */
public class TimestampFormat {
    /**
     * Equals the constant's position in VALUES, which of relies on.
     */
    public int code;
    public String label;
    public String description;

    /**
     * Seconds since the epoch as a decimal, so 1000000 ms formats as 1000.0.
     */
    static public final TimestampFormat POSIX =
        new ScaledTimestampFormat(
            0,
            1e3,
            0,
            false,
            "TS_NAME_POSIX",
            "TS_DESC_POSIX");

    /**
     * Time of day in the default zone, with no date part.
     */
    static public final TimestampFormat TIME =
        new PatternTimestampFormat(
            1,
            "HH:mm:ss.SSS",
            "TS_NAME_TIME",
            "TS_DESC_TIME");

    /**
     * The trailing z appends the zone name.
     */
    static public final TimestampFormat DATETIME =
        new PatternTimestampFormat(
            2,
            "yyyy-MM-dd HH:mm:ss.SSS z",
            "TS_NAME_DATETIME",
            "TS_DESC_DATETIME");


    /**
     *  Excel 1900 timestamps are decimal days since 1899-12-30 00:00,
     *  taken in local time.
     */
    static public final TimestampFormat EXCEL_1900 =
        new ScaledTimestampFormat(
            3,
            86400e3,
            25569,
            true,
            "TS_NAME_EXCEL_1900",
            "TS_DESC_EXCEL_1900");

    /**
     * Same scale as EXCEL_1900, but the offset is 1462 days less (25569 - 24107). With UTC as the
     * local zone, 0 ms formats as 24107.0.
     */
    static public final TimestampFormat EXCEL_1904 =
        new ScaledTimestampFormat(
            4,
            86400e3,
            24107,
            true,
            "TS_NAME_EXCEL_1904",
            "TS_DESC_EXCEL_1904");

    /**
     * Order must match codes 0 to 4, because of and the radio buttons index this array directly.
     */
    private static final TimestampFormat[] VALUES = new TimestampFormat[] {
        POSIX,
        TIME,
        DATETIME,
        EXCEL_1900,
        EXCEL_1904
    };

    /**
     * Built once by buildPanel and shared by every caller, so a selection persists between uses.
     */
    private static JComponent panel = null;
    
    private static JRadioButton[] radioButtons = null;
    
    private static ButtonGroup buttonGroup = null;


    /**
     * Looks up the label and description once through Toolbox.getString. For the constants, this
     * happens when the class is initialized.
     */
    TimestampFormat(
        int code,
        String labelKey,
        String descriptionKey
        )
    {
        this.code = code;
        this.label = Toolbox.getString(labelKey);
        this.description = Toolbox.getString(descriptionKey);
    }
    
    public String format(long timestampMilliseconds) {
        // Base rendering: 1500 gives 1500ms.
        return Long.toString(timestampMilliseconds) + "ms";
    }
    
    /**
     * Returns the localized label of this format.
     */
    public String toString() {
        return this.label;
    }
    
    /**
     * Returns null for codes outside 0 to 4, including the -1 from selectedIndex.
     */
    public static TimestampFormat of(int code) {
        if (code < 0 || code >= VALUES.length)
            return null;
        return VALUES[code];
    }

    /**
     * Current wall-clock time in the TIME pattern.
     */
    public static String currentTimeString() {
        return TIME.format(System.currentTimeMillis());
    }
    
    /**
     * Current date and time in the DATETIME pattern.
     */
    public static String currentDateTimeString() {
        return DATETIME.format(System.currentTimeMillis());
    }
    
    public static JComponent buildPanel(int currentFormatChoice) {
        
        // The radio-button panel is built once and reused.
            if (panel == null) {
                radioButtons = new JRadioButton[VALUES.length];
                buttonGroup = new ButtonGroup();
                panel = new JPanel(new GridBagLayout());
                ((JPanel)panel).setBackground(ViewUtils.WHITE);
                ((JPanel)panel).setBorder(BorderFactory.createEtchedBorder());
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.insets = new java.awt.Insets(2,5,2,5);
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                // A fixed gridx of 0 with the default relative gridy stacks the buttons in one
                // column.
                gridBagConstraints.gridx = 0;
                
                // Button i maps to VALUES[i] and so to code i. All buttons share one ButtonGroup,
                // so at most one is selected.
                for (int i = 0; i < radioButtons.length; i++) {
                    radioButtons[i] = new JRadioButton(VALUES[i].label);
                    radioButtons[i].setBackground(ViewUtils.WHITE);
                    radioButtons[i].setToolTipText(VALUES[i].description);
                    buttonGroup.add(radioButtons[i]);
                    panel.add(radioButtons[i], gridBagConstraints);
                }
            }

        // An out-of-range choice leaves the earlier selection as it was.
        if ( (currentFormatChoice >= 0) && (currentFormatChoice < radioButtons.length) )
            radioButtons[currentFormatChoice].setSelected(true);
        
        // Each call creates a new wrapper. Adding the shared panel removes it from any earlier
        // wrapper, because an AWT component has only one parent.
        JPanel bc = new JPanel();
        bc.add(panel);
        return bc;
    }
    
    /**
     * Returns -1 before the panel is first built or when no button is selected.
     */
    public static int selectedIndex() {
        if ( radioButtons != null ) {
            for (int i=0; i < radioButtons.length; i++) if (radioButtons[i].isSelected()) return i;
        }
        
        return -1;
    }
    
    public static TimestampFormat selected() {
        // Returns null when nothing is selected.
        return of( selectedIndex() );
    }
}
