/*
 * Bluetooth LE device address whose I/O goes through native methods from libraries loaded once
 * when the class initialises; a missing library is only logged. send wraps each outgoing buffer in
 * a 12-byte header before the native transmit. startReceiver starts a daemon thread that loops in
 * run, reassembling frames with BleFrameBuffer and routing each one to a receiver or agent looked
 * up in EthernetDaemon. disconnect clears the thread field, which the loop checks before each
 * pass, and then closes the native side.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.Component;

import lombok.SneakyThrows;

public class BlePort extends DeviceAddress implements Runnable {
	static {
		try {
			// Loaded in this order; if the first load fails, the second is not attempted.
			System.loadLibrary( "dwSwiftBle" );
			System.loadLibrary( "dwBle" );
		}
		catch ( UnsatisfiedLinkError e ) {
			if ( Capabilities.isDebugEnabled() ) {
				e.printStackTrace();
			}
			Toolbox.logFine( Toolbox.getString( "WARN_BLE_LIB" ) + System.mapLibraryName( "dwSwiftBle" ) + ", " +
        System.mapLibraryName( "dwBle" ) );
		}
		catch ( Exception ex ) {
			Toolbox.showMessage( Toolbox.getString( "BLE_INIT_EXCEPTION" ) + ex.getMessage() );
		}
	}

	/**
	 * Receiver thread and loop flag: run keeps going only while this is non-null.
	 */
	private Thread          thread         = null;


	/// Causes the BLE subsystem to search for local BluetoothLE ports.
	public static void startDiscovery( Component parent ) {
		BleDiscoveryTask blediscover = new BleDiscoveryTask( parent );
		Thread thread = new Thread( blediscover );
		thread.setName( "BluetoothLE discoverer" );
		thread.start();
	}


	@Override
	public void disconnect() {
		thread = null;
		close();
	}


	@Override
	public String toString() {
		return "Bluetooth LE";
	}


	@Override
	public boolean isPersistent() {
		return true;
	}


	@Override
	public int getRetries() {
		return 100;
	}


	@SneakyThrows
	public void send( byte[] buf, DeviceAddress addr ) {
		assert addr == this;
		// Header is 12 bytes: little-endian payload length in bytes 0-3, then eight fixed bytes;
		// e.g. a 300-byte buffer gives length bytes 0x2C, 0x01, 0x00, 0x00 and a 312-byte packet.
		byte[]    pkt = new byte[buf.length + 12];
		pkt[0]        = (byte) buf.length;
		pkt[1]        = (byte) ( buf.length >>> 8 );
		pkt[2]        = (byte) ( buf.length >>> 16 );
		pkt[3]        = (byte) ( buf.length >>> 24 );
		pkt[4]        = 0x5f;
		pkt[5]        = (byte) 0xa8;
		pkt[6]        = (byte) 0xb5;
		pkt[7]        = 0x03;
		pkt[8]        = 0x01;
		pkt[9]        = 0x00;
		pkt[10]       = 0x00;
		pkt[11]       = 0x00;
		System.arraycopy( buf, 0, pkt, 12, buf.length );
		// A nonzero native status becomes a checked Exception, which @SneakyThrows lets escape
		// without a throws clause.
		if ( transmit( pkt ) != 0 ) {
			throw new Exception( "BluetoothLE transmit failed" );
		}
	}


	final void startReceiver() {
		thread = new Thread( this );
		thread.setName( "BluetoothLE receiver" );
		thread.setDaemon( true );
		thread.start();
	}


	@Override
	public void run() {
		BleFrameBuffer assembler = new BleFrameBuffer( this );
		while ( thread != null ) {
			try {
				// Fill until at least one whole frame is buffered, then extract every complete
				// frame before reading again, compacting after each extraction.
				while ( assembler.available() < assembler.frameLength() ) {
					assembler.fill();
				}
				while ( assembler.available() >= assembler.frameLength() ) {
					dispatch( assembler.extractFrame() );
					assembler.compact();
				}
			}
			catch ( Exception e ) {
				// Errors are logged and the loop continues, so one bad frame or missing route does
				// not stop reception.
				Toolbox.logException( e );
			}
		}
	}


	@SneakyThrows
	private void dispatch( byte[] pkt ) {
		// Destination is the first three bytes, big-endian; e.g. 00 01 02 gives 258, which goes to
		// a receiver, while 01 00 00 gives 65536, which goes to an agent.
		int dest = ( pkt[0] & 0xff ) << 16 | ( pkt[1] & 0xff ) << 8 | ( pkt[2] & 0xff );
		if ( dest < 65536 ) {
			// A missing receiver or agent throws, and run logs it and carries on.
			PacketReceiver rcv = EthernetDaemon.takeReceiver( dest );
			if ( rcv == null ) {
				throw new Exception( "BluetoothLE null receiver for " + Device.hexDump( pkt ) );
			}
			rcv.receive( dest, pkt );
		}
		else {
			PacketAgent ag = EthernetDaemon.getAgent( dest );
			if ( ag == null ) {
				throw new Exception( "BluetoothLE null agent for " + Device.hexDump( pkt ) );
			}
			ag.receive( this, 0, pkt );
		}
	}


	public native int discover();
	public synchronized native int transmit( byte[] buf );
	public native int receive( byte[] buf );
	public native void close();
}
