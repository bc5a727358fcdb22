/*
 * Base type for every way of reaching a device, plus static parsing that picks the concrete
 * address class from a string's first character: '$' serial channel, 'U' USB port, '(' routed, '['
 * aliased, and anything else an IP host. Instance methods supply defaults that subclasses
 * override: no encryption, streaming or persistence, zero retries, port 48556, and packets passed
 * through unchanged. readBlock and writeBlock drive multi-part transfers through a TransferType,
 * sending each request with Device.transact. isCompatible and bootstrap throw unless overridden,
 * and the factory calls them only when isEncrypted is true.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

public abstract class DeviceAddress {
    
// IpAddress may be IPv4 or IPv6, at discretion of JVM
    
    public static DeviceAddress parse( String addr ) throws UnknownHostException {
        if ( addr.startsWith( "$" ) ) {
            return SerialPortChannel.parse( addr );
        }
        // Prefixes are checked in order, so any string starting with 'U', even a hostname, is
        // parsed as a USB address.
        if ( addr.startsWith( "U" ) ) {
            return USBPort.parseAddress( addr );
        }
        if ( addr.startsWith( "(" ) ) {
            return parseRoutedInet( addr );                                     // (my address:port) your address
        }
        if ( addr.startsWith( "[" ) ) {
            return parseAliasedInet( addr );                                    // [my address:port] your address
        }
        // InetAddress.getByName may do a DNS lookup and throws UnknownHostException for a name it
        // cannot resolve.
        return new IpDeviceAddress( InetAddress.getByName( addr ) );                // for hostname and IP address
    }
    
    
// Same as parse(), except for "$" addresses.
    
    public static DeviceAddress parseAddress( String addr ) throws UnknownHostException {
        if ( addr.startsWith( "$" ) ) {
            return SerialPortChannel.parse( addr );
        }
        if ( addr.startsWith( "U" ) ) {
            return USBPort.parseAddress( addr );
        }
        if ( addr.startsWith( "(" ) ) {
            return parseRoutedInet( addr );
        }
        if ( addr.startsWith( "[" ) ) {
            return parseAliasedInet( addr );
        }
        return new IpDeviceAddress( InetAddress.getByName( addr ) );                // for IP address and for hostname
    }
    
    
    @SneakyThrows
    private static DeviceAddress parseRoutedInet( String addr ) {
        int         k = addr.indexOf( ':' );
        int         l = addr.indexOf( ')' );
        if ( k == -1 || l == -1 ) {
            throw new Exception( "malformed RoutedInet string: " + addr );
        }
        InetAddress  egress = InetAddress.getByName( addr.substring( 1, k ) );      // dotted-decimal or DNS hostname
        int          port = Integer.parseInt( addr.substring( k + 1, l ) );         // TODO dependent upon egress address type
        InetAddress  dest = InetAddress.getByName( addr.substring( l + 1 ) );   // dotted-decimal or DNS hostname
        return new RoutedInetAddress( dest, egress, port );
    }
    
    
    @SneakyThrows
    private static DeviceAddress parseAliasedInet( String addr ) {
        // Same layout in square brackets, "[src:port]dest"; the bracketed host becomes the source
        // of the AliasedInetAddress.
        int       k = addr.indexOf( ':' );
        int       l = addr.indexOf( ']' );
        if ( k == -1 || l == -1 ) {
            throw new Exception( "malformed AliasedInet string: " + addr );
        }
        InetAddress     src = InetAddress.getByName( addr.substring( 1, k ) );      // dotted-decimal or DNS hostname
        int         port = Integer.parseInt( addr.substring( k + 1, l ) );         // TODO dependent upon egress address type
        InetAddress   dest = InetAddress.getByName( addr.substring( l + 1 ) );      // dotted-decimal or DNS hostname
        return new AliasedInetAddress( dest, src, port );
    }
    
    
    /**
     * Only serial and USB strings are reformatted for display; the rest are returned as given.
     */
    public static String toDisplayString( String addr ) {
        if ( addr.startsWith( "$" ) ) {
            return SerialPortChannel.displayName( addr );
        }
        if ( addr.startsWith( "U" ) ) {
            return USBPort.passThrough( addr );
        }
        return addr;
    }
    
    
    public String describe() {
        return toString();
    }
    
    
    /**
     * Defaults to equals; subclasses can widen what counts as a match.
     */
    public boolean matches( DeviceAddress addr ) {
        return equals( addr );
    }
    
    
    /**
     * Default encoding hands back the same array, unchanged.
     */
    public byte[] encode( byte[] pkt ) {
        return pkt;
    }
    
    
    public InetAddress resolveAddress() {
        return getInetAddress();
    }

    
    public InetAddress getInetAddress() {
        return null;
    }
    
    
    public int getPort() {
        return 48556;
    }
 
    
    public boolean isCompatible( Device dev ) {
        throw new UnsupportedOperationException();
    }
    
    
    public void bootstrap( Device$Factory device ) throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }
    
    
    public int requestValue( Device dev, Parameter parm ) throws IOException, InterruptedException {
        // Base addresses cannot fetch a value themselves: they only refresh the given parameter,
        // if any, and return -1.
        if ( parm != null ) {
            parm.refresh();
        }
        return -1;
    }
    
    
    @SneakyThrows
    public byte[] readBlock( Device dev, int blk, TransferType tt ) {
        // The first reply carries both the initial payload and the part count n; for n of 1 or
        // less nothing more is sent. E.g. n = 3 requests parts 1 and 2, storing each into the same
        // data array, with a 1 ms sleep after each.
        byte[]      frame = dev.transact( tt.buildReadRequest( blk ) );
        byte[]      data = tt.extractPayload( frame );
        int         n = tt.getBlockCount( frame );
        
        if ( n > 1 ) {
            for ( int j = 1; j < n; j++ ) {
                byte[] resp = tt.buildBlockRequest( blk, j, n );
                resp = dev.transact( resp );
                tt.storeBlock( resp, data );
                Thread.sleep( 1 );
            }
        }
        return data;
    }
    
    
    public void writeBlock( Device dev, int blk, TransferType tt, byte[] data ) throws InterruptedException {
        // The write count picks the mode: above 1, parts 0 to n-1 are each sent from
        // buildBlockWrite; otherwise a single buildWriteRequest goes out. Replies are not
        // inspected here.
        int         n = tt.getWriteCount( dev, blk, data );
        
        if ( n > 1 ) {
            for ( int j = 0; j < n; j++ ) {
                byte[] resp = tt.buildBlockWrite( dev, blk, data, j );
                dev.transact( resp );
                Thread.sleep( 1 );
            }
        }
        else {
            byte[] resp = tt.buildWriteRequest( dev, blk, data );
            dev.transact( resp );
        }
    }
    
    
    public boolean isEncrypted() {
        return false;
    }
    
    
    public boolean isStreamed() {
        return false;
    }
    
    
    public boolean isSerial() {
        return false;
    }
    
    
    public boolean isPersistent() {
        return false;
    }
    
    
    public void disconnect() {
    }
    
    
    /**
     * The factory's wait between compatibility checks on encrypted addresses is 1000 + 4 × this
     * value ms.
     */
    public int getRetries() {
        return 0;
    }

    /** Poll interval in ms that this address imposes; 0 leaves it to the device. */
    public int getPollInterval() {
        return 0;
    }
    
    
/// Mapping from Modbus hex error codes to human-readable strings.
    
    static public String errorText( int code ) {
        // Codes 0x01-0x08 and 0x21-0x24 map to fixed resource keys; any other code gets the
        // unknown text with the code appended in decimal, e.g. 0x30 gives that text followed by
        // 48.
        switch ( code ) {
            case 0x01:        return Toolbox.getString( "MBUS_ERRCODE_01" );
            case 0x02:        return Toolbox.getString( "MBUS_ERRCODE_02" );
            case 0x03:        return Toolbox.getString( "MBUS_ERRCODE_03" );
            case 0x04:        return Toolbox.getString( "MBUS_ERRCODE_04" );
            case 0x05:        return Toolbox.getString( "MBUS_ERRCODE_05" );
            case 0x06:        return Toolbox.getString( "MBUS_ERRCODE_06" );
            case 0x07:        return Toolbox.getString( "MBUS_ERRCODE_07" );
            case 0x08:        return Toolbox.getString( "MBUS_ERRCODE_08" );
            case 0x21:        return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_21" );
            case 0x22:        return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_22" );
            case 0x23:        return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_23" );
            case 0x24:        return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_24" );
            default:          return Toolbox.getString( "ERRCODE_UNKNOWN" ) + code;
        }
    }
}
