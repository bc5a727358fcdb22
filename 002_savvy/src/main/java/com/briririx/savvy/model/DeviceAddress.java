/*
 * Turns address strings into DeviceAddress objects and supplies the default transport behaviour
 * that each address kind overrides as needed. parse and parseLookup choose a decoder by the first
 * character of the string: serial, USB, routed, aliased, or else a host name resolved through
 * InetAddress. The routed and aliased decoders share one layout and pass any failure up unchanged
 * through sneakyThrow. Base reads and writes go through the Device and a DataTransfer, and error
 * codes become localised text through Toolbox.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Subclasses override only the operations they support; connect and initialize throw
 * UnsupportedOperationException unless overridden, and the other defaults return neutral values.
 */
public abstract class DeviceAddress {
	
	/**
	 * Decodes a device address string: serial ("$"), USB ("U"), routed ("("),
	 * aliased ("[") or otherwise a plain host name.
	 */
	public static DeviceAddress parse( String address )
	throws UnknownHostException {
		// Prefixes are tested in this order and are case sensitive, so a host name that begins
		// with an uppercase "U", "$", "(" or "[" never reaches the InetAddress branch.
		if( address.startsWith( "$" ) ) {
			return SerialPortChannel.parse( address );
		} else if( address.startsWith( "U" ) ) {
			return USBPort.parseAddress( address );
		} else if( address.startsWith( "(" ) ) {
			return parseRouted( address );
		} else if( address.startsWith( "[" ) ) {
			return parseAliased( address );
		} else {
			// getByName may do a name lookup and throws UnknownHostException when the name cannot
			// be resolved.
			InetAddress ipAdd = InetAddress.getByName( address );
			return new InetDeviceAddress( ipAdd );
		}
	}

	/**
	 * Like parse(), but decodes serial addresses with SerialPortChannel.parseLookup().
	 */
	public static DeviceAddress parseLookup( String address )
	throws UnknownHostException {
		// Only the serial branch differs from parse; every other prefix goes to the same decoder.
		if( address.startsWith( "$" ) ) {
			return SerialPortChannel.parseLookup( address );
		} else if( address.startsWith( "U" ) ) {
			return USBPort.parseAddress( address );
		} else if( address.startsWith( "(" ) ) {
			return DeviceAddress.parseRouted( address );
		} else if( address.startsWith( "[" ) ) {
			return DeviceAddress.parseAliased( address );
		} else {
			InetAddress ipAdd = InetAddress.getByName( address );
			return new InetDeviceAddress( ipAdd );
		}
	}
	
	/**
	 * Parse a routed INET address of the form "(via:port)address".
	 */
	private static DeviceAddress parseRouted( String address ){
		try{
			// The first ':' and the first ')' anywhere in the string are used, so the via host
			// cannot contain a colon; for "(gw:502)drive" colon is 3 and parenthesis is 7.
			int colon = address.indexOf( ':' );
			int parenthesis = address.indexOf( ')' );
			if( colon == -1 || parenthesis == -1 ) {
				throw new Exception( "malformed RoutedInet string: "+address );
			}

			// Characters 1 to colon give the via host, colon+1 to parenthesis the port, and the
			// rest the target: "gw", 502 and "drive" in the example.
			InetAddress viaByName = InetAddress.getByName( address.substring(1, colon) );
			// A non-numeric port makes parseInt throw NumberFormatException, and a ')' before the
			// ':' makes substring throw; both are rethrown as they are.
			int viaPort = Integer.parseInt( address.substring( colon+1, parenthesis) );
			InetAddress byName = InetAddress.getByName( address.substring(parenthesis+1) );
			return new RoutedDeviceAddress( byName, viaByName, viaPort );
		} catch( Throwable t ) {
			// sneakyThrow lets the checked Exception and UnknownHostException escape without a
			// throws clause, so callers of parse see them unwrapped.
			throw sneakyThrow( t );
		}
	}

	/**
	 * Parse an aliased INET address of the form "[via:port]address".
	 */
	private static DeviceAddress parseAliased( String address ){
		try{
			int colon = address.indexOf( ':' );
			// The layout matches parseRouted with ']' as the closing mark; only the resulting
			// address type differs.
			int parenthesis = address.indexOf( ']' );
			if( colon == -1 || parenthesis == -1 ) {
				throw new Exception( "malformed AliasedInet string: "+address );
			}
			
			InetAddress viaByName = InetAddress.getByName( address.substring(1, colon) );
			int viaPort = Integer.parseInt( address.substring( colon+1, parenthesis) );
			InetAddress byName = InetAddress.getByName( address.substring(parenthesis+1) );
			return new BracketedDeviceAddress( byName, viaByName, viaPort );
		} catch( Throwable t ) {
			throw sneakyThrow( t );
		}
	}

	
	/**
	 * Get a printable name for an address string; serial and USB addresses are
	 * translated, any other string is returned as is.
	 */
	public static String displayName( String value ) {
		// Serial and USB strings are translated by their own classes; routed, aliased and host
		// strings come back unchanged.
		if( value.startsWith( "$" ) )
			return SerialPortChannel.displayName( value );
		else if( value.startsWith( "U" ) )
			return USBPort.identity( value );
		
		return value;
	}
	
	// canned methods that are only implemented by the subclasses that support them:
	
	public InetAddress getAddress() {
		// Null means this address kind has no IP address, and getInetAddress inherits that result.
		return null;
	}
	public boolean connect( Device device ) throws IOException {
		throw new UnsupportedOperationException();
	}
	public void initialize( Device$Factory factory )
	throws DeviceModelException, IOException, IllegalAccessException,
	NoSuchMethodException, InvocationTargetException {
		throw new UnsupportedOperationException();
	}
	public byte[] readValue( Device device, int id, DataTransfer type ) throws IOException {
		// The DataTransfer builds the read request for id, and then extracts the payload from the
		// raw reply that device.sendRaw returns.
		return type.extractPayload( device.sendRaw( type.buildReadRequest(id) ) );
	}
	public int applyParameter( Device device, Parameter param )
	throws IOException {
		// A null parameter is skipped. The base returns -1 whether or not a read took place.
		if( param != null ) {
			param.readValue();
		}
		return -1;
	}
	public void writeValue( Device device, int id, DataTransfer type, byte[] data )
	throws IOException {
		// The reply from sendRaw is discarded, so this base write reports failure only through
		// IOException.
		device.sendRaw( type.buildWriteRequest( device, id, data ) );
	}
	public boolean requiresPolling() {
		return false;
	}
	public boolean isLocal() {
		return false;
	}
	public boolean isBroadcast() {
		return false;
	}
	public void close() throws IOException {}
	public int getRetryCount() {
		return 0;
	}
	public String describe()	{	return this.toString();	}
	public boolean matches(DeviceAddress address) {
		// Matching falls back to equals; a subclass that needs looser matching must override this.
		return equals( address );
	}
	/**
	 * The same array is returned, not a copy, so a caller that changes the result also changes the
	 * input.
	 */
	public byte[] translate( byte[] data ) { return data; }
	
	public InetAddress getInetAddress() { return getAddress(); }
	/**
	 * Every address kind reports this fixed port unless it overrides getPort.
	 */
	public int getPort() { return 48556; }
	


	/**
	 * Translates I/O error codes into meaningful human-readable strings.
	 */
	public static String getErrorMessage(int errCode) {
		// Codes 1 to 8 and 33 to 36 have their own string keys; any other code, for example 9,
		// gives the unknown-code text with the number appended.
		switch (errCode) {
			case 1: return Toolbox.getString( "MBUS_ERRCODE_01" );
			case 2: return Toolbox.getString( "MBUS_ERRCODE_02" );
			case 3: return Toolbox.getString( "MBUS_ERRCODE_03" );
			case 4: return Toolbox.getString( "MBUS_ERRCODE_04" );
			case 5: return Toolbox.getString( "MBUS_ERRCODE_05" );
			case 6: return Toolbox.getString( "MBUS_ERRCODE_06" );
			case 7: return Toolbox.getString( "MBUS_ERRCODE_07" );
			case 8: return Toolbox.getString( "MBUS_ERRCODE_08" );
			case 33: return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_21" );
			case 34: return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_22" );
			case 35: return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_23" );
			case 36: return Toolbox.getString( "MBUS_YASKAWA_ERRCODE_24" );
			default: return  Toolbox.getString( "ERRCODE_UNKNOWN" )+errCode;
		}
	}
	
	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// Erasure makes the cast unchecked at run time, so the original throwable is thrown
		// unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)" so
		// the compiler sees that the branch ends.
		throw (T) thrown;
	}

}
