package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.canvas.Painter;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public abstract class  TransferType {


    public static final TransferType floatXfer = new FloatTransferType();
    public static final TransferType shortXfer = new ShortTransferType();
    public static final TransferType intXfer = new IntTransferType();
    public static final TransferType longXfer = new LongTransferType();
    public static final TransferType byteXfer = new ByteTransferType();
    public static final TransferType uint8Xfer = new Uint8TransferType();
    public static final TransferType uint16Xfer = new Uint16TransferType();
    public static final TransferType uint32Xfer = new Uint32TransferType();
    public static final TransferType int16Xfer = new Int16TransferType();
    public static final TransferType timeXfer = new TimeTransferType();
    public static final TransferType versionXfer = new VersionTransferType();
    public static final TransferType macXfer = new MacTransferType();
    public static final TransferType ipXfer = new IpTransferType();
    public static final TransferType bcdXfer = new BcdTransferType();
    public static final TransferType boolXfer = new BoolTransferType();
    public static final TransferType bitsXfer0 = new BitsTransferType( 0 );
    public static final TransferType bitsXfer1 = new BitsTransferType( 1 );
    public static final TransferType bitsXfer2 = new BitsTransferType( 2 );
    public static final TransferType bitsXfer3 = new BitsTransferType( 3 );
    public static final TransferType noneXfer = new NoneTransferType();


    /**
     * A resource key, translated by toString.
     */
    private final String name;


    TransferType( String s ) {
        name =  s;
    }


    @Override
    public String toString() {
        return Toolbox.getString( name );
    }


    /**
     *  Number of bytes
     */
    public int getByteSize() {
        // Subclasses with other widths override this; sliceAt and the write request use it.
        return 2;
    }


    /**
     *  Signifies whether the transfer type is implemented or not.
     */
    public boolean isSupported() {
        return true;
    }


    /**
     *  Get the value of a buffer.  Not implemented for some datatypes.
     *
     */
    public double decodeValue( byte b[] ) {
        return Double.NaN;
    }


    /**
     *   Converts a value to a byte array.
     *   Not all transfer types have an implementation of this method.
     */
    public byte[] encodeValue( double v ) {
        return null;
    }


    /**
     *   Builds a request to read the parameter having the supplied
     *   parameter ID.
     *
     * @param id The parameter id
     * @return The request buffer
     */
    public byte[] buildRequest( int id ) {
        // Fixed 16-byte frame: header bytes at offsets 3 to 5, then the id big-endian at offsets 6
        // and 7.
        byte b[] = new byte[16];
        b[3] = -127;
        b[4] = 4;
        b[5] = -124;
        b[6] = Device.highByte( id );
        b[7] = Device.lowByte( id );
        return b;
    }


    /**
     * Special-purpose request-builder; returns null by default.
     */
    public byte[] buildExtendedRequest( int val1, int val2, int index ) {
        return null;
    }


    /**
     *   Returns the number of bytes that the specified expected response
     *   should have.
     */
    public int getResponseLength( byte b[] ) {
        // Default expected response length is 1.
        return 1;
    }


    /**
     *   Returns the value bytes of a read response, or null if the buffer
     *   is not a read response.
     *
     */
    public byte[] parseResponse( byte b[] ) {
        // Only a frame with these marker bytes at offsets 3 and 5 is a read response; its value
        // starts at offset 6.
        if( b[3] == -127 && b[5] == -123 ) {
            return sliceAt( b, 6 );
        }
        return null;
    }


    /**
     *   Does nothing by default.
     */
    public void unpackInto( byte b[], byte b2[] ) {

    }
    // End unpackInto


    /**
     *   Returns a copy of the required length from the supplied array, starting
     *   at the specified offset.
     *   Utility method for use by parse methods.
     *
     * @param  buf      Array to create subset of
     * @param  offset   Offset into array where subset to begin
     * @return          a new array, the required length
     */
    public byte[] sliceAt( byte buf[], int offset ) {

        final int rlen = getByteSize();

        // Checked only when assertions are enabled; otherwise a short buffer makes arraycopy
        // throw.
        assert buf.length >= offset + rlen
                :  "buffer too small for " + getClass() + "; expected >= " +
                ( offset + rlen ) + " but got " +
                buf.length + ": " + Device.toHex( buf ) + "(ptr = " + offset + ")";
        final byte value[] = new byte[rlen];
        System.arraycopy( buf, offset, value, 0, rlen );
        return value;
    }
    // End sliceAt


    /**
     *   Returns <code>true</code> if writes based on this class are write-enabled.
     */
    public boolean isWritable() {
        return true;
    }


    public int getWriteFlag( Device p, int id, byte[] value ) {
        return 1;
    }
    // End getWriteFlag


    /**
     *   Returns a request to write a value into the remote device.
     *   The payload is copied by <code>copyPayload</code>.
     *
     * @param dev The device
     * @param id The parameter id
     * @param b The value bytes
     * @return The request buffer
     */
    public byte[] buildWriteRequest( Device dev, int id, byte b[] ) {

        int byteCount = getByteSize();
        byte result[] = new byte[16];
        result[3] = -127;
        // The length byte counts the 4 fixed bytes plus the payload; a 2-byte type gives 6.
        result[4] = (byte)( 4+byteCount );
        result[5] = -122;
        result[6] = Device.highByte( id );
        result[7] = Device.lowByte( id );
        // The payload starts at offset 8, so types wider than 8 bytes would overrun the 16-byte
        // frame.
        copyPayload( dev, id, result, 8, b );

        return result;
    }
    // End buildWriteRequest


    /**
     *   Returns null by default.
     */
    public byte[] buildPayload( Device dev, int id, byte b[], int byteCount ) {
        return null;
    }
    // End buildPayload


    /**
     *   Writes a value into the buffer passed starting
     *   at the passed offset.
     */
    protected void copyPayload( Device p, int id, byte[] dst, int dstStart,
                                byte[] src ) {
        // Copies exactly getByteSize bytes, so src must be at least that long.
        System.arraycopy( src, 0, dst, dstStart, getByteSize() );
    }


    /**
     * Outputs the value decoded from the buffer, multiplied by the
     *   parameter's resolution.
     *
     *   @param  p       where to write
     *   @param  buf     buffer to extract number from
     *   @param  p2      parameter holding the resolution
     */
    public void printValue( PrintWriter p, byte[] buf, Parameter p2 )
            throws UnsupportedEncodingException {
        p.print( decodeValue( buf )*p2.getResolution() );
    }


    /**
     * Outputs the escaped, formatted value decoded from the buffer.
     *
     *   @param  p       the PrintWriter to print to
     *   @param  buf     the buffer to extract the numeric value from
     *   @param  p2      the parameter to format the value with
     */
    public void printText( PrintWriter p, byte[] buf, Parameter p2 )
            throws UnsupportedEncodingException {
        XmlUtil.printEscaped( p, p2.formatValue( decodeValue( buf ) ) );
    }



    /**
     *   Puts the value of the given parameter into the map under its id.
     *
     * @param p1  the parameter to write
     * @param m The map to put the values into
     */
    public void sendValue( Parameter p1, IntDoubleMap m ) {
        m.putValue( p1.definition.id, p1.getDefaultValue2() );
    }
    // End sendValue


    /**
     *   Puts two words of the parameter's encoded value into the map.
     *
     * @param p1  the parameter to write
     * @param m The map to put the values into
     */
    public void sendWords( Parameter p1, IntDoubleMap m ) {
        byte b[] = p1.definition.transfer.encodeValue( p1.getDefaultValue2() );
        // Words are taken big-endian and the low word (bytes 2 and 3) goes to id+0; for example,
        // bytes 01 02 03 04 give id+0 = 0x0304 and id+1 = 0x0102.
        m.putValue( p1.definition.id+0, ( ( 0xFF & b[2] ) << 8 ) + ( 0xFF & b[3] ) );
        m.putValue( p1.definition.id+1, ( ( 0xFF & b[0] ) << 8 ) + ( 0xFF & b[1] ) );
    }


    /**
     *  Puts four words of the parameter's encoded value into the map.
     *
     * @param p1  the parameter to write
     * @param m The map to put the values into
     */
    public void sendQuadWords( Parameter p1, IntDoubleMap m ) {
        // Requires an encoding of at least 8 bytes; the last word goes to id+0 and the first to
        // id+3.
        byte b[] = p1.definition.transfer.encodeValue( p1.getDefaultValue2() );

        m.putValue( p1.definition.id+0, ( ( 0xFF & b[6] ) << 8 ) + ( 0xFF & b[7] ) );
        m.putValue( p1.definition.id+1, ( ( 0xFF & b[4] ) << 8 ) + ( 0xFF & b[5] ) );
        m.putValue( p1.definition.id+2, ( ( 0xFF & b[2] ) << 8 ) + ( 0xFF & b[3] ) );
        m.putValue( p1.definition.id+3, ( ( 0xFF & b[0] ) << 8 ) + ( 0xFF & b[1] ) );
    }
    // End sendQuadWords


    /**
     *   Imports a value given as text into the parameter.
     */
    public void importValue( Parameter p1, String text ) {
        double scaledVal;

        try {
            double impVal = Double.parseDouble( text );

            // Unrestricted devices skip the writeable, permission, connection and range checks and
            // store the value directly.
            if( p1.device.isUnrestricted() ) {
                try {
                    p1.device.storeValue( p1.id, this,impVal/p1.getResolution() ) ;
                    p1.definition.valueType.refresh( p1 );
                } catch( UnsupportedOperationException uoe ) {
                }
                return;
            }

            if( !p1.isWriteable() ) return;

            if( !p1.definition.isAllowed( p1 ) )
                throw new Exception( Toolbox.getString( "ERR_IMPORT_NOT_EXPORTABLE" ) );
            // A parameter driven by incoming connections is skipped without any error.
            if( !p1.getIncoming().isEmpty() ) return;

            scaledVal = impVal / p1.getResolution();
            // A discrete type's special value bypasses the range checks.
            if( !( p1.definition.valueType instanceof
                    com.briririx.savvy.model.DiscreteValueType ) ||
                    scaledVal!=( (com.briririx.savvy.model.DiscreteValueType)p1.definition.valueType ).getSpecialValue() )
            {

                if( scaledVal>p1.getMaximum() )
                    throw new Exception ( Toolbox.getString( "ERR_IMPORT_OVERRANGE" ) );
                if( scaledVal<p1.getMinimum() )
                    throw new Exception ( Toolbox.getString( "ERR_IMPORT_UNDERRANGE" ) );
            }
            p1.device.storeValue( p1.id, this,scaledVal );
            p1.definition.valueType.refresh( p1 );
            // Only values that are neither persistent nor device-resident are pushed to the device
            // immediately.
            if( !p1.definition.persistent && !p1.isDeviceResident() ) {
                p1.device.pushValue( p1.id );
            }
        } catch( Throwable err ) {
            throw sneakyThrow( err );
        }
    }
    // End importValue


    public boolean isFixed( boolean persistent ) {
        return false;
    }


    public boolean isSpecial() {
        return false;
    }


    /**
     *  Returns the suffix used in formatting,
     *  or null by default.
     */
    public String getSuffix() {
        return null;
    }


    /**
     *  Returns the painter used to represent this transfer type.
     */
    public Painter getCategory() {
        return Painter.DEFAULT_ICON;
    }


    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        throw (T)thrown;
    }

}
