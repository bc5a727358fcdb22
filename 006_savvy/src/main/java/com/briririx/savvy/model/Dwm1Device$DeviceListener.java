package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Thread that rereads a dwM1 device's status after it reports a change, and tells the device and
 * the parameters whose connections changed.
 */
class Dwm1Device$DeviceListener extends Thread {

	final Dwm1Device owner;

	Dwm1Device$DeviceListener( Dwm1Device o ) {
		owner = o;
		setName( o.device.getDisplayName() + " firmware updater" );
		setPriority( Thread.NORM_PRIORITY - 2 );
		setDaemon( true );
		start();
	}

	@Override
	public synchronized void run() {
		try {
			byte[] old = owner.data;
			owner.data = owner.pollStatus();

			if( owner.nameChanged( old ) )
				owner.device.fireEvent( new DeviceEvent( owner, 9 ) );
			if( owner.passwordChanged( old ) )
				owner.device.fireEvent( new DeviceEvent( owner, 10 ) );
			if( owner.groupChanged( old ) )
				owner.device.fireEvent( new DeviceEvent( owner, 11 ) );

			boolean changesDetected = false;
			for( int i = 0; i < owner.getMaxPageCount(); i++ ) {
				if( owner.outgoingChanged( i, old ) ) {
					changesDetected = true;
					Route route = owner.readOutgoing( old, i );
					if( route != null ) owner.notifyParameterOfConnectionChange( route.protocol );
					route = owner.readOutgoing( owner.data, i );
					if( route != null ) owner.notifyParameterOfConnectionChange( route.protocol );
				}
			}
			for( int i = 0; i < owner.getMaxParamCount(); i++ ) {
				if( owner.incomingChanged( i, old ) ) {
					changesDetected = true;
					Link link = owner.readIncoming( old, i );
					if( link != null ) owner.notifyParameterOfConnectionChange( link.code );
					link = owner.readIncoming( owner.data, i );
					if( link != null ) owner.notifyParameterOfConnectionChange( link.code );
				}
			}

			if( changesDetected )
				Connection.addParameterListener( new DeviceEvent( owner, 1 ) );
		} catch( Exception e ) {
			Toolbox.reportException( e );
		}

		synchronized( owner.lock ) {
			owner.listener = null;
		}
	}
}
