/*
 * Wraps one networked device behind the Firmware interface, reading its configuration from a
 * status buffer and changing it through register writes. The constructor polls the status once
 * into data. Every getter, and the changed-detection helpers, decode that snapshot at fixed
 * offsets: name at 382/390, password at 383/422, incoming values at 438 with flags at 470,
 * outgoing flags at 486 with 8-byte records at 502. Each setter and connection method brackets its
 * writes between startSession and closeSession in a finally block, so the session is closed even
 * when a write throws. Static helpers read and store the IP address over multicast by serial
 * number.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Dwm1Device extends Firmware implements PacketReceiver {

	/**
	 * Status snapshot taken in the constructor; no method here reassigns this field, so getters
	 * reflect the device as it was when this object was built.
	 */
	protected byte data[];

	/**
	 * Created lazily by receive, at most once, while holding lock.
	 */
	Dwm1Device$DeviceListener listener = null;
	/**
	 * Zero-length array used only as a monitor for the listener check-and-create in receive.
	 */
	int[] lock = new int[0];

	protected Dwm1Device( Device device, int elementTypeId ) {
		super( device, elementTypeId );
		data = pollStatus();
	}

    @Override
	public String toString() {
		return( "Firmware30 " + device );
	}

    @Override
	public String getPlatformCode() {
		return( "dwM1" );
	}

    @Override
	protected byte[] getTransactionLock() {
		byte command[] = new byte[16];
		command[3] = (byte) 0x82;
		command[4] = (byte) 14;
		byte[] ret = sendAndReceive( command );
		// Bit 0x08 of reply byte 5 marks an active lock; when it is set, bytes 6 to 9 are the
		// holder's IPv4 octets and bytes 10 and 11 its port, as readStatusReport prints them.
		if( (ret[5] & 0x08) == 0 ) return( null ); // system unlocked
		byte[] lockHolder = new byte[] { ret[6], ret[7], ret[8], ret[9], ret[10], ret[11] };
		return( lockHolder );
	}

    @Override
	public int getDeviceId() {
		// The three ID bytes are stored low byte first at 374..376, so they are passed in reverse
		// order.
		return( Device.packThreeBytes( data[376], data[375], data[374] ) );
	}

    @Override
	public NetworkConfig getSettings() {
		NetworkConfig settings = new NetworkConfig();
		// The address is also stored in reverse, so data[380] becomes the first octet, matching
		// the register order used by readNetworkConfig.
		settings.ipAddress = Device.bytesToInet( data[380],data[379],data[378],data[377] );
		return( settings );
	}

    @Override
	public String getName() {
		String deviceName = null;
		try {
			// Masked so a length byte above 127 is not read as negative; lengths of 0 or above 32
			// leave the result null.
			int nameLength = data[ 382 ] & 0xFF;
			if( nameLength > 0 && nameLength <= 32 ) {
				deviceName = new String( data, 390, nameLength, "UTF-8" );
			}
		} catch( Exception e ) {
	    	Toolbox.logException( e );
		}
		return( deviceName );
	}

    @Override
	public String getPassword() {
		String password = "";
		try {
			int passwordLength = data[ 383 ] & 0xFF;
			// Unlike getName, an empty or out-of-range length yields an empty string rather than
			// null.
			if( passwordLength > 0 && passwordLength < 16 ) {
				password = new String( data, 422, passwordLength, "UTF-8" );
			}
		} catch( Exception e ) {
	    	Toolbox.logException( e );
		}
		return( password );
	}

    @Override
	public String getGroup() {
		return( Integer.toString( data[381] & 0xFF ) );
	}

    @Override
	public int getMaxPageCount() {
		return( 16 );
	}

	Route readOutgoing( byte[] sourceData, int index ) {
		if( isOutgoingEnabled( sourceData, index ) ) {
			// Each outgoing slot is an 8-byte record; for index 2, pos = 518, the parameter comes
			// from 518 and 519, the rate from 520, the throttle from 521, and the IP from 522.
			int pos = 502 + index * 8;
			int parameter =	Device.combineBytes( sourceData[pos++], sourceData[pos++] );
			int rate = sourceData[pos++] & 0xFF;
			int throttle = sourceData[pos++] & 0xFF;
			InetAddress d = Device.bytesToIpAt( sourceData, pos++ );
			return( new Route( parameter, rate, throttle, d ) );
		} else {
			return( null );
		}
	}

	private static boolean isOutgoingEnabled( byte[] sourceData, int index ) {
		// A slot counts as enabled when bit 0 of its flag byte is clear.
		return( (sourceData[486+index] & 0x01) == 0 );
	}

    @Override
	public int getMaxParamCount() {
		return( 16 );
	}

	Link readIncoming( byte[] sourceData, int index ) {
		if( isIncomingEnabled( sourceData, index ) ) {
			// Each incoming slot holds one 2-byte parameter; index 3 reads offsets 444 and 445.
			int pos = 438 + index * 2;
			int dstParam = Device.combineBytes( sourceData[pos++], sourceData[pos++] );
			return( new Link( dstParam ) );
		} else {
			return( null );
		}
	}

	private static boolean isIncomingEnabled( byte[] sourceData, int index ) {
		return( (sourceData[470+index] & 0x01) == 0 );
	}

    @Override
	protected Link getIncomingLink( int index ) {
		Link inc = null;
		if( index >= 0 && index < getParamCount() ) {
			inc = readIncoming( data, index );
		}
		return( inc );
	}

    @Override
	protected Route getOutgoingRoute( int index ) {
		Route route = null;
		if( index >= 0 && index < getPageCount() ) {
			route = readOutgoing( data, index );
		}
		return( route );
	}

    @Override
	protected int findOutgoingIndex( InetAddress inetaddr, int port ) {
		// Disabled slots are skipped because readOutgoing returns null for them; -1 means no route
		// matched both port and address.
		for( int i = 0; i < getPageCount(); i++ ) {
			Route route = readOutgoing( data, i );
			if( route != null && route.port == port && route.address.equals( inetaddr ) )
				return( i );
		}
		return( -1 );
	}

    @Override
	public void setName( String deviceName ) {
		startSession();
 		try {
			byte[] buf = null;
			buf = deviceName.getBytes( "UTF-8" );
			// The 32-byte limit applies to the UTF-8 encoding, so multi-byte characters shorten
			// the allowed name.
			if( buf.length > 32 ) {
				throw( new Exception( Toolbox.getString( "ERR_NAME_TOO_LONG") ) );
			}
			// The length goes to value 8 and the bytes to 16 onward; the status buffer reflects
			// them at 382 and 390.
			writeDeviceValue( 8, buf.length );
			for( int i = 0; i < buf.length; i++ )
				writeDeviceValue( 16+i, buf[i] );
		} catch( Exception e ) {
			// Wraps checked exceptions, including the too-long error, so the method needs no
			// throws clause.
			throw sneakyThrow( e );
		} finally {
	    	closeSession();
		}	}

    @Override
	public void setPassword( String password, boolean firstCharPunctuated ) {
		startSession();
 		try {
			byte[] buf = null;
			buf = password.getBytes( "UTF-8" );
			if( buf.length > 16 ) {
				throw( new Exception( Toolbox.getString( "ERR_PASSWORD_TOO_LONG") ) );
			}
			// The length goes to value 9 and the bytes to 48 onward, mirrored in the status at 383
			// and 422.
			writeDeviceValue( 9, buf.length );
			for( int i = 0; i < buf.length; i++ )
				writeDeviceValue( 48+i, buf[i] );
		} catch( Exception e ) {
			throw sneakyThrow( e );
		} finally {
	    	closeSession();
		}	}

    @Override
	public void setGroup( String group ) {
		startSession();
		try {
			// A non-numeric group throws NumberFormatException; the finally block still closes the
			// session.
			int g = Integer.parseInt( group );
			writeDeviceValue( 7, g );
		} finally {
	    	closeSession();
		}
	}

    @Override
	public void addOutgoingConnection( int dstParam, int dstIndent, int dstThrottle, InetAddress dstAddr ) {
		startSession();
 		try {
			// Polls fresh status instead of the cached snapshot, so slots enabled since
			// construction are seen as taken.
			byte[] sourceData = pollStatus();
			boolean failed = false;
			int index = 0;
			// Stops at the first disabled slot; if all are enabled, index equals the page count
			// and the call fails.
			while( index < getPageCount() ) {
				if( isOutgoingEnabled( sourceData, index ) ) {
					index++;
				} else {
					break;
				}
			}
			if( index < getPageCount() ) {
				// Writes the 8-byte record in the same layout readOutgoing decodes: parameter high
				// then low, rate, throttle, then four address octets.
				int pos = 128 + 8*index;
				writeDeviceValue( pos++, (byte) (dstParam>>>8) );
				writeDeviceValue( pos++, (byte) dstParam );
				writeDeviceValue( pos++, (byte) dstIndent );
				writeDeviceValue( pos++, (byte) dstThrottle );
				byte[] dstAddrBytes = dstAddr.getAddress();
				writeDeviceValue( pos++, dstAddrBytes[0] );
				writeDeviceValue( pos++, dstAddrBytes[1] );
				writeDeviceValue( pos++, dstAddrBytes[2] );
				writeDeviceValue( pos++, dstAddrBytes[3] );
				// Writing 0 clears bit 0, which isEnabled tests, while the clear methods write -1
				// to disable the slot.
				writeDeviceValue( 112 + index, 0x00 ); // enable connection
				writePair( 176 + index, 0x01 );
				// The tag is a read-modify-write of register 0x23, so it must follow the record
				// writes within the same session.
				int tabControl = readRegister( 0x23 );
				tabControl = computeConnectionTag( index, tabControl );
				writePair( 0x23, tabControl );
				device.writeWordBlock( index, dstParam, dstIndent );
			} else {
				failed = true;
			}
			if( failed ) {
				throw( new Exception( Toolbox.getString( "ERR_CREATE_SRC_CONN" ) ) );
			}
		} catch( Exception e ) {
			throw sneakyThrow( e );
		} finally {
	    	closeSession();
		}
	}

	// reads a one-byte register: opcode 20 is the unicast form of Firmware.multicastReadRegister,
	// as writePair (22) is of multicastWriteRegister
	private int readRegister( int addr ) {
		byte command[] = new byte[16];
		command[3] = (byte) 0x82;
		command[4] = (byte) 20;
		command[5] = (byte) addr;
		return( sendAndReceive( command )[5] & 0xFF );
	}

	// combines the high nibble of the previous tag with the 1-based connection index
	private int computeConnectionTag( int newIndex, int prevTabControl ) {
		// The upper nibble of the old tag is kept and the low part becomes index + 1; for a
		// previous tag 0x35 and index 2 this gives 0x30 + 3 = 0x33.
		int tabControl = (prevTabControl & 0xF0) + newIndex + 1;
		if( tabControl == 0x100 ) {
			int wrappedTag = 0x00;
		}
		if( tabControl == 0x01 ) {
			int adjustedTag = 0x11;
		}
		return( tabControl );
	}

    @Override
	public void clearOutgoingConnection( int index ) {
		startSession();
 		try {
			// Reverses addOutgoingConnection: -1 disables the slot, and 0 clears the pair value
			// set to 1 when the slot was added.
			writeDeviceValue( 112 + index, -1 );
			writePair( 176 + index, 0x00 );
			device.clearParam( index );
		} finally {
	    	closeSession();
		}
	}

    @Override
	public void setOutgoingConnectionPeriod( int index, int rate ) {
		startSession();
 		try {
			int pos = 0;
			byte[] data = pollStatus();
			pos = 128 + 8*index;
			writeDeviceValue( pos+2, (byte) rate );
			int param = Device.combineBytes( data[374+pos], data[374+pos+1] );
			device.writeWordBlock( index, param, rate );
		} finally {
	    	closeSession();
		}
	}

    @Override
	public int addIncomingConnection( int index, int dstParam ) {
		try {
			startSession();
			try {
				byte[] sourceData = null;

				// A negative index asks for the first free slot, and the chosen slot index is
				// returned.
				if( index < 0 ) { // create new incoming connection and return index used
					sourceData = pollStatus();
					index = 0;
					while( index < getParamCount() ) {
						if( isIncomingEnabled( sourceData, index ) ) {
							index++;
						} else {
							break;
						}
					}
					if( index >= getParamCount() ) {
						throw( new Exception( Toolbox.getString( "ERR_CREATE_DST_CONN" ) ) );
					}
				} else {
					// use a particular connection slot, which must be free
					sourceData = pollStatus();
					// Here a slot already enabled is rejected rather than overwritten.
					if( isIncomingEnabled( sourceData, index ) ) {
						throw( new Exception( "Incoming connection already exists at " + index ) );
					}
				}
				// Writes go to 64 + 2 × index and the enable flag to 96 + index; in the status
				// these appear at 438 and 470.
				int pos = 64 + 2*index;
				writeDeviceValue( pos++, (byte) (dstParam>>>8) );
				writeDeviceValue( pos++, (byte) dstParam );
				writeDeviceValue( 96 + index, 0x00 ); // enable connection
				device.writeWord( index, dstParam );
			} finally {
		    	closeSession();
			}
			return( index );
		} catch( Exception e ) {
			throw sneakyThrow( e );
		}
	}

    @Override
	public void clearIncomingConnection( int index ) {
		startSession();
 		try {
			writeDeviceValue( 96 + index, -1 );
			device.zeroParam( index );
		} finally {
	    	closeSession();
		}
	}

    @Override
	public void clearAllConnections( boolean outgoingOnly ) {
		startSession();
 		try {
			int pos = 0;
			// Polls once, and every slot is judged by this single snapshot while the loops disable
			// them.
			byte[] data = pollStatus();

			// remove all outgoing connections
			pos = 0;
			while( pos < getPageCount() ) {
				if( isOutgoingEnabled( data, pos ) ) {
					writeDeviceValue( 112 + pos, -1 );
					writePair( 176 + pos, 0x00 );
					device.clearParam( pos );
				}
				pos++;
			}

			// remove all incoming connections
			pos = 0;
			while( pos < getParamCount() ) {
				if( isIncomingEnabled( data, pos ) ) {
					writeDeviceValue( 96 + pos, -1 );
					device.zeroParam( pos );
				}
				pos++;
			}
		} finally {
	    	closeSession();
		}
	}

	boolean nameChanged( byte updateBytes[] ) {
		int b;
		// The length byte is compared first; if it matches, only that many name bytes are checked,
		// so bytes beyond the length are ignored.
		b = updateBytes[ 382 ];
		if( b != data[ 382 ] ) return( true );
		int len = b & 0xFF;
		for( int i = 0; i < len; i++ ) {
			b = updateBytes[ 390 + i ];
			if( b != data[ 390 + i ] ) return( true );
		}
		return( false );
	}

	boolean passwordChanged( byte updateBytes[] ) {
		int b;
		b = updateBytes[ 383 ];
		// Same scheme as nameChanged: the length at 383, then that many bytes from 422.
		if( b != data[ 383 ] ) return( true );
		int len = b & 0xFF;
		for( int i = 0; i < len; i++ ) {
			b = updateBytes[ 422 + i ];
			if( b != data[ 422 + i ] ) return( true );
		}
		return( false );
	}

	boolean groupChanged( byte updateBytes[] ) {
		if( updateBytes[ 381 ] != data[ 381 ] ) return( true );
		return( false );
	}

	boolean outgoingChanged( int index, byte updateBytes[] ) {
		int pos;
		// Compares the enable flag, then all 8 bytes of the slot's record at 502 + 8 × index.
		pos = 486 + index;
		if( updateBytes[pos] != data[pos] ) return( true );
		for( int j = 0; j < 8; j++ ) {
	    		pos = 502 + 8*index + j;
	    		if( updateBytes[pos] != data[pos] ) return( true );
		}
		return( false );
	}

	boolean incomingChanged( int index, byte updateBytes[] ) {
		int pos;
		// Compares the enable flag, then the 2-byte value at 438 + 2 × index.
		pos = 470 + index;
		if( updateBytes[pos] != data[pos] ) return( true );
		for( int j = 0; j < 2; j++ ) {
	    		pos = 438 + 2*index + j;
	    		if( updateBytes[pos] != data[pos] ) return( true );
		}
		return( false );
	}

    @Override
	public int requestStatus() throws IOException {
		// Asks for the status of parameter 32, with this object as the receiver of the replies.
		return( requestDeviceValue( 32, this ) );
	}

    @Override
	public final void receive( int length, byte updateBytes[] ) {
		// The reply is acknowledged before it is examined, whether or not it is a status reply.
		device.acknowledgeAsync( length );
		if( isStatusReply( updateBytes ) ) {
			// Reply byte 5 is compared with snapshot byte 6, which readStatusReport labels the
			// transaction management version; a difference triggers listener creation.
			if( updateBytes[5] != data[6] ) {
				// The null check inside the lock stops two concurrent replies from each creating a
				// listener.
				synchronized( lock ) {
					if( listener == null )
						listener = new Dwm1Device$DeviceListener( this  );
				}
			}
		}
	}

    @Override
	public void reset() {
		startSession();
		releaseSession();
	}

    @Override
	public String readStatusReport() {
		StringBuffer buf = new StringBuffer();

		int addr;

		buf.append( "\n" );
		buf.append( "== Detailed Information Bardac drive.web dwM1 ========\n" );
		buf.append( "\n" );
		buf.append( "-- Library -------------------------------------------\n" );

		// A word of 0x3FFF means that library slot is empty; otherwise the word is printed in hex
		// as its version.
		addr = readWord( 0x0003 );
		if( addr == 0x3FFF ) {
			buf.append( "library 0 is empty\n" );
		} else {
			buf.append( "library 0 contains version 0x" + Integer.toHexString( addr ) + "\n" );
		}
		addr = readWord( 0x1003 );
		if( addr == 0x3FFF ) {
			buf.append( "library 1 is empty\n" );
		} else {
			buf.append( "library 1 contains version 0x" + Integer.toHexString( addr ) + "\n" );
		}
		addr = readWord( 0x0000 );
		// Library 0 is reported active only when word 0 equals 0x3000; any other value reports
		// library 1.
		buf.append( "library " + ((addr == 0x3000) ? "0" : "1") + " is active\n" );

		buf.append( "\n" );
		buf.append( "-- User Info ------------------------------------------\n" );

		buf.append( "Group:    " + getGroup() + "\n" );
		buf.append( "Name:     " + getName() + " (byte length " + data[382] + ")\n" );
		if( Capabilities.hasDemoCapability() ) {
			buf.append( "Password: " + getPassword() + " (byte length " + data[383] + ")\n" );
		}

		buf.append( "\n" );
		buf.append( "-- Miscellaneous --------------------------------------\n" );

		buf.append( "EEPROM transaction mgmt version:     " + (data[6] & 0xFF) + "\n" );

		buf.append( "Connection initialization complete?: " + ( (data[7] & 0x01) != 0) + "\n" );
		buf.append( "Connection initialization error?:    " + ( (data[7] & 0x02) != 0) + "\n" );
		buf.append( "FIFO error?:                         " + ( (data[7] & 0x04) != 0) + "\n" );
		boolean lockActive = ( (data[7] & 0x08) != 0 );
		buf.append( "Transaction lock active?:            " + lockActive + "\n" );
		// The lock holder is fetched from the device only when the snapshot shows the lock bit
		// set.
		byte[] lockHolder = lockActive ? getTransactionLock() : null;
		if( lockHolder != null ) {
			buf.append( "Transaction lock held by " );
			buf.append( lockHolder[0] & 0xFF ).append( "." );
			buf.append( lockHolder[1] & 0xFF ).append( "." );
			buf.append( lockHolder[2] & 0xFF ).append( "." );
			buf.append( lockHolder[3] & 0xFF ).append( ":" );
			buf.append( Device.combineBytes( lockHolder[4], lockHolder[5] ) ).append( "\n" );
		}
		// Timer bytes count 9.99 ms units; a byte of 100 prints 999.0 ms.
		buf.append( "Device timeout time :                " + ((data[8] & 0xFF)*9.99d) + " ms\n" );
		double remainMillis = (data[10] & 0xFF)*9.99d;
		buf.append( "Device timeout timer:                " );
		if( remainMillis == 0.0 ) {
			buf.append( "inactive\n" );
		} else {
			buf.append( remainMillis + " ms remaining\n" );
		}

		buf.append( "\n" );
		buf.append( "-- Incoming Connections ----------------------------------\n" );
		for( int i = 0; i < getParamCount(); i++ ) {
			buf.append( "[" + i + "] " );
			int dstAddr = i;
			int dstParam = 0;
			try {
				// A failed read is ignored and leaves dstParam at 0, so one bad slot does not
				// abort the report.
				byte[] f = device.readThreeBytes( dstAddr );
				dstParam = Device.combineBytes( f[1], f[2] );
			} catch( Exception e ) {}
			boolean enabled = (data[470+i] & 0x01) == 0;
			// The braces show the value held in the status snapshot, next to the value just read
			// from the device.
			buf.append( (enabled ? "ENABLED  " : "DISABLED ") + "parameter " + dstParam + " {" + Device.combineBytes( data[438+2*i], data[439+2*i] ) + "}\n" );
		}

		buf.append( "\n" );
		buf.append( "-- Outgoing Connections ----------------------------------\n" );
		for( int i = 0; i < getPageCount(); i++ ) {
			buf.append( "[" + i + "] " );
			int srcParam = 0;
			double rate = 0.0;
			try {
				byte[] f = device.readStatusBytes( i );
				srcParam = Device.combineBytes( f[1], f[2] );
				rate = (f[3] & 0xFF) * device.getDefaultScale();
			} catch( Exception e ) {}
			boolean enabled = (data[486+i] & 0x01) == 0;
			int dstParam = Device.combineBytes( data[502+(8*i)], data[503+(8*i)] );
			// The braces repeat the snapshot's values, so they can be compared with the live
			// values read above.
			double dstRate = (data[504+(8*i)] & 0xFF) * device.getDefaultScale();
			int dstThrottle = (data[505+(8*i)] & 0xFF);
			buf.append( (enabled ? "ENABLED  " : "DISABLED ") + "parameter " + srcParam + " {" + dstParam + "} " );
			buf.append( ", rate " + rate + " ms {" + dstRate + " ms}\n" );
			InetAddress dstInetAddr = Device.bytesToIpAt( data, 506 + 8*i );
			if( dstInetAddr == null ) {
				buf.append( "--> to IP <null>" );
			} else {
				buf.append( "--> to IP " + dstInetAddr.getHostAddress() + " [" + dstThrottle + "]" );
			}
			int dstArpTimer = (data[118+i] & 0xFF);
			// A timer byte of 0 means disabled; 1 means local or unresolved, depending on whether
			// the target is this device's own address; larger values print the stored six-byte
			// serial number and the remaining time.
			if( dstArpTimer == 0 ) {
				buf.append( ", ARP disabled" );
			} else if( dstArpTimer == 1 ) {
				if( device.getAddress().getInetAddress().equals( dstInetAddr ) ) {
					buf.append( ", ARP local" );
				} else {
					buf.append( ", ARP unresolved" );
				}
			} else {
				buf.append( ", Serial Number " );
				int b = 6*i + 182;
				buf.append( Integer.toHexString( data[b++] & 0xFF ) + "-" );
				buf.append( Integer.toHexString( data[b++] & 0xFF ) + "-" );
				buf.append( Integer.toHexString( data[b++] & 0xFF ) + "-" );
				buf.append( Integer.toHexString( data[b++] & 0xFF ) + "-" );
				buf.append( Integer.toHexString( data[b++] & 0xFF ) + "-" );
				buf.append( Integer.toHexString( data[b++] & 0xFF ) );
				// One unit is 16 × 2 × 32 × 9.99 ms, about 10.23 s; a timer byte of 10 gives
				// 102.3, rounded to 102 s.
				buf.append( ", ARP timer " + Math.round( dstArpTimer * 16 * 2 * 32 * 9.99 / 1000 ) + "s" );
			}
			buf.append( "\n\n" );
		}
		return( buf.toString() );
	}

	public static NetworkConfig readNetworkConfig( int serial ) throws UnknownHostException {
		byte[] inetAddressBytes = new byte[4];
		// Registers 6 down to 3 hold the octets in reverse, so register 6 yields the first octet.
		inetAddressBytes[0] = multicastReadRegister( serial, 6 );
		inetAddressBytes[1] = multicastReadRegister( serial, 5 );
		inetAddressBytes[2] = multicastReadRegister( serial, 4 );
		inetAddressBytes[3] = multicastReadRegister( serial, 3 );

		NetworkConfig settings = new NetworkConfig();
		settings.ipAddress = InetAddress.getByAddress( inetAddressBytes );
		return( settings );
	}

	public static void storeAddress( int serial, NetworkConfig settings ) {
		try {
			// The four writes are bracketed by command 8 and command 10, and the finally block
			// sends command 10 even if a write fails.
			multicastCommand8( serial );
			byte inetAddressBytes[] = settings.ipAddress.getAddress();
			multicastWriteRegister( serial, 6, inetAddressBytes[0] );
			multicastWriteRegister( serial, 5, inetAddressBytes[1] );
			multicastWriteRegister( serial, 4, inetAddressBytes[2] );
			multicastWriteRegister( serial, 3, inetAddressBytes[3] );
		} finally {
			multicastCommand10( serial );
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		throw (T) thrown;
	}

}
