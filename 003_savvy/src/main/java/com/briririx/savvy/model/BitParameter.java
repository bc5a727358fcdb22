package com.briririx.savvy.model;

import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.ui.BitFlagPanel;
import com.briririx.savvy.ui.ParameterEditor;
import com.briririx.savvy.ui.UiContext;

import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.List;

/**
 *  The <code>BitParameter</code> class represents a single bit of a
 *  base parameter's value.
 */
public class BitParameter extends Parameter {

    /**
     * Bit position within the base parameter's value; bit n is tested with the mask 1<<n, so bit 3
     * is the mask 8.
     */
    public final int bitIndex;
    public final Parameter baseParameter;
    /**
     * Created lazily by getEnums, and not rebuilt once set.
     */
    private EnumEntry[] choices = null; // Values for "off" and "on"


    /**
     * Shares the base parameter's definition, device, function block and id, so both report the
     * same definition and id field.
     */
    BitParameter( Parameter baseParam, int bitIndex ) {
        super( baseParam.info, baseParam.device,baseParam.group,
            baseParam.id );
        this.bitIndex = bitIndex;
        baseParameter =  baseParam;
    }
    // End ctor



    @Override
    public boolean equals( Object o ) {
        // Also requires the bit index to match, so two bits of the same base parameter are never
        // equal.
        if( !( o instanceof BitParameter ) ) return false;
        BitParameter bp = (BitParameter)o;
        if( bp.bitIndex != bitIndex ) return false;
        return super.equals( o );
    }
    // End equals


    @Override
    public int hashCode() {
        // Mixes the bit index into the base hash so that bits of one base parameter spread across
        // buckets.
        return 37*(629+bitIndex) + super.hashCode();
    }


    /**
     *  Computes the id from the base parameter and the bit index.
     */
    @Override
    public int getId() {
        // The device derives the id, so it can differ from the id field inherited from the base
        // parameter.
        return device.getBitParameterId( baseParameter, bitIndex );
    }


    @Override
    protected Painter getTypeIcon() {
        return Painter.BIT_ICON;
    }


    /**
     *  Appends ".b<i>n</i>" or the custom name if specified.
     */
    @Override
    public String getUserName() {
        // A non-empty custom format for the bit index replaces the default ".b" suffix; for
        // example, bit 2 with no custom text gives name.b2.
        String userStr = super.getUserName();
        String fmt = formatCustom( (double)bitIndex );
        if( fmt != null && !fmt.equals("") ) return userStr + "." + fmt;
        return userStr + ".b" + bitIndex;
    }


    /**
     *  Returns the off-text or on-text specified for the bit.
     */
    @Override
    public String formatValueFull( double val, boolean includeCustom,
            boolean segments ) {
        // The value is truncated to int before masking, so a fractional part never affects which
        // bit is tested.
        if( ( (int)val & (1<<bitIndex) ) == 0 ) return baseParameter.info.offText;
        return baseParameter.info.onText;
    }


    /**
     *  For a BitParameter, this means "is the bit at its default value".
     */
    @Override
    public boolean isDefault() {
        // A parameter with no raw value counts as default; otherwise only this bit of the default
        // and current values is compared.
        if( rawValue == null ) return true;
        return ( ( (int)getDefaultValue2() & ( 1<<bitIndex ) ) ==
                ( ( (int)getValueFrom( false ) & ( 1<<bitIndex ) ) ) );
    }


    /**
     * Returns null when the base definition has no choice map or has no entry for this bit.
     */
    private ValueRange getChoice() {
        ValueRange range = null;
        if( ( baseParameter.info.choiceMap != null ) )
            range = (ValueRange)baseParameter.info.choiceMap.get( bitIndex );
        return range;
    }


    /**
     *  For a BitParameter, if this particular bit has a
     *  field in the choiceMap, then its low value is different from the base
     *  parameter.
     */
    @Override
    public double getScaleLow() {
        ValueRange range = getChoice();
        // Falls back to the base parameter's low scale when this bit has no choice entry.
        return ( range != null )? (double)range.low : baseParameter.getScaleLow();
    }


    /**
     *  For a BitParameter, if this particular bit has a
     *  field in the choiceMap, then its high value is different from the base
     *  parameter.
     */
    @Override
    public double getScaleHigh() {
        ValueRange range = getChoice();
        // Falls back to the base parameter's high scale when this bit has no choice entry.
        return ( range != null )? (double)range.high : baseParameter.getScaleHigh();
    }


    /**
     *  For a BitParameter, if this particular bit has a
     *  field in the choiceMap, then its orientation is different from the base
     *  parameter.
     */
    @Override
    public Orientation getOrientation() {
        ValueRange range = getChoice();
        // Falls back to the base parameter's orientation when this bit has no choice entry.
        return ( range != null )? (Orientation)range.orientation :
            baseParameter.getOrientation();
    }


    /**
     *  For a BitParameter, if this particular bit has a
     *  field in the choiceMap, then its direction is different from the base
     *  parameter.
     */
    @Override
    public ParamDirection getDirection() {
        ValueRange range = getChoice();
        ParamDirection d = null;
        // Falls back to the base parameter's direction when this bit has no choice entry.
        d = ( range != null )? (ParamDirection)range.direction :
            baseParameter.getDirection();
        return d;
    }


    /**
     *  For a bitParameter on an MC device, the number combines the bit index
     *  with the base parameter's index.  For other devices, the base class
     *  number is returned.
     */
    @Override
    public int getNumber() {
        if( device instanceof DeviceMC ) {
            // The number is 0x4000, ORed with the bit index shifted left by 8, ORed with the base
            // index; for example, bit 2 with base index 5 gives 0x4205.
            int addr = 0x4000;
            addr |= ( bitIndex << 8 );
            DeviceMC mc = (DeviceMC)device;
            addr |= mc.getIndexForValue( baseParameter.id );
            return addr;
        }
        return super.getNumber();
    }


    /**
     *  For a bitParameter, we filter the connections according to
     *  which bit they pertain to.
     */
    @Override
    public List getIncoming() {
        // The filter is passed the bit index plus one, so bit 0 is passed as 1.
        return filterIncoming( device.getIncomingConnections( id ), bitIndex+1 );
    }

    @Override
    public List getOutgoing() {
        // Uses the same bit index plus one as getIncoming.
        return filterOutgoing( device.getOutgoingConnections( id ), bitIndex+1 );
    }


    @Override
    public boolean hasOnlyOutgoing() {
        // A bit can be both a source and a target of connections.
        return false;
    }


    @Override
    public boolean hasOnlyIncoming() {
        return false;
    }


    /**
     *  Overrides the base class so as to add the dependency to the base
     *  parameter, rather than to the bitparameter.
     */
    @Override
    public boolean addDependent( ConnectionListener cl ) {
        // Listeners are registered on the base parameter, so a change to any bit notifies them
        // through the base.
        return baseParameter.addDependent( cl );
    }


    /**
     *  Overrides the base class so as to remove the dependency from the base
     *  parameter, rather than from the bitparameter.
     */
    @Override
    public boolean removeDependent( ConnectionListener cl ) {
        return baseParameter.removeDependent( cl );
    }


    /**
     *  Overrides the base class so as to send the modelEvent from the base
     *  parameter.
     */
    @Override
    public void fireEvent( ModelEvent me ) {
        // Events raised by this bit are re-sourced to the base parameter, so listeners always see
        // the base as the source.
        if( me.getSource().equals( this ) )
            me =  new ModelEvent( baseParameter, me.getDetail() );
        baseParameter.fireEvent( me );
    }


    @Override
    public void startDragOrSelect( MouseEvent e, Painter layout, Area boxArea,
            Orientation o, boolean leftEdge ) {
        // Only starts a drag when a layout is given; there is no selection path here.
        if( layout != null ) {
            dragActive = true;
            layout.startDrag( this, boxArea, o, leftEdge );
        }
    }


    @Override
    public ParameterEditor createAction( DiagramContent window,UiContext config ) {
        ParameterEditor editor = new BitFlagPanel( this );
        if( editor != null ) editor.attach( window, config );
        return editor;
    }


    @Override
    public EnumEntry[] getEnums() {
        if( choices == null ) {
            choices = new EnumEntry[2];
            // The entries map value 0 to the off-text and value 1 to the on-text.
            choices[0] = new EnumEntry( 0, definition.offText );
            choices[1] = new EnumEntry( 1, definition.onText );
        }
        return choices;
    }


    /**
     *  <p>This method is overridden so as to get the bit value based on the
     *    base parameter.
     *
     */
    @Override
    public double getDoubleValue() {
        double v;
        // Reads the bit from the base parameter's default value, which yields 0 or 1.
        v = ( ( (int)baseParameter.getDefaultValue() &
                ( 1<<bitIndex ) ) == 0 )? 0 : 1;
        return v;
    }


    /**
     *  This method is overridden on a bitparameter so that it sets the
     *   value of the base parameter.
     */
    @Override
    public void setValue2( double newVal ) {
        // Read-modify-write on the base value: any non-zero newVal sets the bit and 0.0 clears it,
        // leaving all other bits unchanged.
        int v0 = (int)baseParameter.getDefaultValue();
        int bit = 1<<bitIndex;
        v0 = ( newVal == 0.0 )? v0&~bit : v0|bit;
        // Writing the whole base value is what stores the bit.
        baseParameter.setValue( (double)v0 );
 }

}
// End class BitParameter
