package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 *  A <code>ParameterInfo</code> object holds the static description of a
 *  parameter: name, id, scale, ranges, transfer type, etc.  It does not
 *  contain instance-specific information such as the current
 *  values of the parameter.
 */
public class ParameterInfo {


    /**
     *  The id of the parameter.
     */
    public final int index;

    /**
     *  The name of the parameter.
     */
    public final String name;

    /**
     *  The label of the parameter.
     */
    public final String minDisplay;

    /**
     *  The units of the parameter.
     */
    public final String maxDisplay;

    /**
     *  A help string describing the parameter.
     */
    public final String title;

    /**
     *  The delay to be used when sending the value of the <code>Parameter</code>
     *  to the device; -1 means automatic.
     */
    public final double delay;

    /**
     *  The scale of the parameter's values.
     */
    public final double quickMin;


    /**
     *  The protection level of the parameter.
     */
    public final ProtectionLevel access;


    /**
     * The minimum values of the parameter.
     */
    public final double minimums[];

    /**
     * The maximum values of the parameter.
     */
    public final double maximums[];


    /**
     * The step values of the parameter.
     */
    public final double steps[];



    public final double values[];



    /**
     *  How the parameter value is transferred to and from the device.
     */
    public final TransferType range;


    public final ValueTable enums;

    public final ParamType kind;


    public final boolean mayConnectInput;


    public final boolean mayConnectOutput;


    public final boolean writable;


    public final boolean serialWritable;


    public final boolean transientFlag;


    public final boolean hardReset;


    public final int modbusAddress;


    public final LabelKey direction;


    public final Orientation rotation;

    public final DecimalFormat[] formats;

    public final String[] labels;


    public final int[][] dependencyMap;


   /**
    *   Maps bit indexes to <code>ValueRange</code> values.
    *   May be null.
    */
    public final HashMap choiceMap;


    public final double iconX;

    public final double iconY;

    /**
     *  The text to display for the "off" (0) value of a single bit.
     */
    public  final String offText;

    /**
     *  The text to display for the "on" (1) value of a single bit.
     */
    public  final String onText;

    /** The id as text, for searches. */
    public final String number;

    /** Write-only values are not read back after a write. */
    public final boolean skipReadback;

    public final boolean available = true;
    public final boolean availableOnModel = true;


    /**
     *  ParameterInfo constructor.  The various passed parameters define all
     * the static attributes of a parameter.
     */
    public ParameterInfo( int index, ParamType kind, ValueTable enums, double[] def1,
            DecimalFormat[] formats,String[] labels, String name, String title, String minDisplay, String maxDisplay,
            double quickMin,
            double delay, ProtectionLevel access,
            double[] minimums, double[] maximums, double[] steps,
            TransferType range, boolean writable, boolean serialWritable,
            boolean transientFlag, boolean mayConnectInput,
            boolean mayConnectOutput, boolean hardReset,
            int modbusAddress, LabelKey direction, Orientation rotation,
            double iconX, double iconY,
            int[][] dependencyMap, HashMap choiceMap,
            String offText, String onText ) {

        this.index =  index;
        this.kind =  kind;
        this.enums = enums;
        this.values = def1;
        this.formats  = formats;
        this.labels = labels;

        this.name = name;
        this.title = title;
        this.minDisplay = minDisplay;
        this.maxDisplay = maxDisplay;

        this.quickMin = quickMin;
        this.delay = delay;
        this.access = access;

        this.minimums = minimums;
        this.maximums = maximums;
        this.steps = steps;


        this.range =  range;

        this.writable = writable;
        this.serialWritable = serialWritable;
        this.transientFlag = transientFlag;
        this.mayConnectInput = mayConnectInput;
        this.mayConnectOutput = mayConnectOutput;
        this.hardReset = hardReset;

        this.modbusAddress =  modbusAddress;
        this.direction = direction;
        this.rotation = rotation;

        this.iconX = iconX;
        this.iconY = iconY;

        this.dependencyMap = dependencyMap;
        this.choiceMap = choiceMap;
        this.offText = offText;
        this.onText = onText;
        this.number = String.valueOf( index );
        this.skipReadback = !kind.isReadable();

    }
    // End ctor


    /**
     *  A parameter file row, which carries no per-bit ranges or on/off texts.
     */
    public ParameterInfo( int index, ParamType kind, ValueTable enums, double[] def1,
            DecimalFormat[] formats,String[] labels, String name, String title, String minDisplay, String maxDisplay,
            double quickMin,
            double delay, ProtectionLevel access,
            double[] minimums, double[] maximums, double[] steps,
            TransferType range, boolean writable, boolean serialWritable,
            boolean transientFlag, boolean mayConnectInput,
            boolean mayConnectOutput, boolean hardReset,
            int modbusAddress, LabelKey direction, Orientation rotation,
            double iconX, double iconY,
            int[][] dependencyMap ) {
        this( index, kind, enums, def1, formats, labels, name, title, minDisplay, maxDisplay, quickMin, delay,
                access, minimums, maximums, steps, range, writable, serialWritable, transientFlag,
                mayConnectInput, mayConnectOutput, hardReset, modbusAddress, direction, rotation,
                iconX, iconY, dependencyMap, null, null, null );
    }


    /**
     *  Returns the label and name, or just the name if there is no label.
     */
    @Override
    public String toString() {
        // Assumes the label is non-null; with label "3" and name "Speed" the result is "3) Speed".
        if( minDisplay.equals( "" ) ) return name;
        return minDisplay + ") " + name;
    }
    // End toString


    /**
     *   Returns a human-readable string for display showing the delay of a
     *   parameter; a delay of -1 is shown as automatic.
     */
    public String getDelayText() {
        if( delay == -1 )  return Toolbox.getString( "AUTOMATIC" );
        // Shown as, for example, "10.0 ms", since delayMs is a double.
        return delay + " ms";
    }
    // End getDelayText


    /**
     *  Returns whether the parameter is allowed
     *  by both the device and the protection level.
     * @return is allowed
     */
    public boolean isValidFor( Parameter p ) {
        // Both the device and the protection level must allow the parameter.
        return p.device.isValidForWrite( p ) && access.canExport( p );
    }
    // End isAllowed


    /**
     * Returns true if the parameter is passive.
     *
     * @return boolean
     */
    public boolean isPassive() {
        // A parameter is passive when it has no transfer or its value type is DUMMY.
        if( range == TransferType.DUMMY_TYPE ) return true;
        if( kind == ParamType.DUMMY ) return true;
        return false;
    }

}
// End class ParameterInfo
