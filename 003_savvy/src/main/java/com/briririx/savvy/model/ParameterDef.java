package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 *  A <code>ParameterDef</code> object holds the static description of a
 *  parameter: name, id, scale, ranges, transfer type, etc.  It does not
 *  contain instance-specific information such as the current
 *  values of the parameter.
 */
public class ParameterDef {


    /**
     *  The id of the parameter.
     */
    public final int id;

    /**
     *  The name of the parameter.
     */
    public final String name;

    /**
     *  The label of the parameter.
     */
    public final String label;

    /**
     *  The units of the parameter.
     */
    public final String units;

    /**
     *  A help string describing the parameter.
     */
    public final String help;

    /**
     *  The delay to be used when sending the value of the <code>Parameter</code>
     *  to the device; -1 means automatic.
     */
    public final double delayMs;

    /**
     *  The scale of the parameter's values.
     */
    public final double scale;


    /**
     *  The protection level of the parameter.
     */
    public final ProtectionLevel condition;


    /**
     * The minimum values of the parameter.
     */
    public final double minValues[];

    /**
     * The maximum values of the parameter.
     */
    public final double maxValues[];


    /**
     * The step values of the parameter.
     */
    public final double stepValues[];



    public final double values[];



    /**
     *  How the parameter value is transferred to and from the device.
     */
    public final TransferType transfer;


    public final EnumerationTable type;

    public final ConnectionState valueType;


    public final boolean readable;


    public final boolean writable;


    public final boolean exportable;


    public final boolean importable;


    public final boolean persistent;


    public final boolean hidden;


    public final int length;


    public final ParamDirection dataFormat;


    public final Orientation display;

    public final DecimalFormat[] formats;

    public final String[] valueNames;


    public final int[][] enumValues;


   /**
    *   Maps bit indexes to <code>ValueRange</code> values.
    *   May be null.
    */
    public final HashMap choiceMap;


    public final double defaultValue;

    public final double step;

    /**
     *  The text to display for the "off" (0) value of a single bit.
     */
    public  final String offText;

    /**
     *  The text to display for the "on" (1) value of a single bit.
     */
    public  final String onText;


    /**
     *  ParameterDef constructor.  The various passed parameters define all
     * the static attributes of a parameter.
     */
    public ParameterDef( int id, ConnectionState valueType, EnumerationTable type, double[] def1,
            DecimalFormat[] formats,String[] valueNames, String name, String help, String label, String units,
            double scale,
            double delayMs, ProtectionLevel condition,
            double[] minValues, double[] maxValues, double[] stepValues,
            TransferType transfer, boolean exportable, boolean importable,
            boolean persistent, boolean readable,
            boolean writable, boolean hidden,
            int length, ParamDirection dataFormat, Orientation display,
            double defaultValue, double step,
            int[][] enumValues, HashMap choiceMap,
            String offText, String onText ) {

        this.id =  id;
        this.valueType =  valueType;
        this.type = type;
        this.values = def1;
        this.formats  = formats;
        this.valueNames = valueNames;

        this.name = name;
        this.help = help;
        this.label = label;
        this.units = units;

        this.scale = scale;
        this.delayMs = delayMs;
        this.condition = condition;

        this.minValues = minValues;
        this.maxValues = maxValues;
        this.stepValues = stepValues;


        this.transfer =  transfer;

        this.exportable = exportable;
        this.importable = importable;
        this.persistent = persistent;
        this.readable = readable;
        this.writable = writable;
        this.hidden = hidden;

        this.length =  length;
        this.dataFormat = dataFormat;
        this.display = display;

        this.defaultValue = defaultValue;
        this.step = step;

        this.enumValues = enumValues;
        this.choiceMap = choiceMap;
        this.offText = offText;
        this.onText = onText;

    }
    // End ctor


    /**
     *  Returns the label and name, or just the name if there is no label.
     */
    @Override
    public String toString() {
        // Assumes the label is non-null; with label "3" and name "Speed" the result is "3) Speed".
        if( label.equals( "" ) ) return name;
        return label + ") " + name;
    }
    // End toString


    /**
     *  Returns the delay time to use when sending the
     *  new value of the <code>Parameter</code> object
     *  to the remote device.
     *  If the delay is -1 (automatic), 30 ms or 5 ms is returned
     *  depending on the device.
     *  @param p the parameter to return delay for
     *  @return     the delay in ms
     */
    public double getDelay( Parameter p ) {

        // Automatic delay is 30 ms for devices that need a long delay; every other device gets 5
        // ms.
        if( delayMs == -1 ) {
            if(  p.device.needsLongDelay() ) {
                return 30;
            } else if( p.device.needsShortDelay() ) {
                return 5;
            } else {
                return 5;
            }
        } else return delayMs;
    }
    // End getDelay


    /**
     *   Returns a human-readable string for display showing the delay of a
     *   parameter; a delay of -1 is shown as automatic.
     */
    public String getDelayText() {
        if( delayMs == -1 )  return Toolbox.getString( "AUTOMATIC" );
        // Shown as, for example, "10.0 ms", since delayMs is a double.
        return delayMs + " ms";
    }
    // End getDelayText


    /**
     *  Returns whether the parameter is allowed
     *  by both the device and the protection level.
     * @return is allowed
     */
    public boolean isAllowed( Parameter p ) {
        // Both the device and the protection level must allow the parameter.
        return p.device.allows( p ) && condition.permits( p );
    }
    // End isAllowed


    /**
     * Returns true if the parameter is passive.
     *
     * @return boolean
     */
    public boolean isPassive() {
        // A parameter is passive when it has no transfer or its value type is PASSIVE.
        if( transfer == TransferType.noneXfer ) return true;
        if( valueType == ConnectionState.PASSIVE ) return true;
        return false;
    }

}
// End class ParameterDef
