/*
 * A daemon thread started by the constructor polls the address until it can be identified. For
 * plain addresses it first asks for the firmware revision, then for the type code, and passes the
 * type to DeviceType.create before handing the result to Directory.updateDevice. For encrypted
 * addresses it sets the revision to 0x10, waits until the address reports compatibility, and then
 * lets the address bootstrap it. The thread field doubles as the stop flag and is cleared on
 * success, on construction errors and on reconnect. The static helpers build phantom devices
 * through DeviceType.createPhantom, copy program, settings, connections and user data into them,
 * and register the result with Directory.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.ui.ConfigMenuItem;
import com.briririx.savvy.ui.DeviceMenuItem;
import com.briririx.savvy.ui.InfoWindow;
import com.briririx.savvy.ui.OptionsPanel;
import com.briririx.savvy.ui.Palette;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import javax.swing.JPopupMenu;

import lombok.SneakyThrows;

// A placeholder Device that queries the firmware and type at its address
// and then replaces itself with the matching Device.

public final class Device$Factory extends Device implements FactoryListener, Runnable {
    /**
     * Revision code read from the firmware reply; 0 means not yet read, and this value picks which
     * query run sends next.
     */
    private int      firmware2 = 0;
    /**
     * Worker thread and stop flag: run loops only while this is non-null.
     */
    private Thread          thread = null;

// constructor


    protected Device$Factory( DeviceAddress address ) {
        super( address, DeviceType.FACTORY );

        // Identification begins as soon as the placeholder exists, on a low-priority daemon thread
        // that does not keep the JVM alive.
        thread = new Thread( this );
        thread.setName( address + " factory" );
        thread.setPriority( 3 );
        thread.setDaemon( true );
        thread.start();
    }


    @Override
    public void reconnect() {
        // Clearing thread first stops the identification loop before the base reconnect runs.
        thread = null;
        super.reconnect();
    }


    @Override
    public Parameter getParameter( int mid ) {
        // Until the device is identified, every parameter id maps to an UnknownParameter for this
        // address.
        return new UnknownParameter( getAddress(), mid );
    }


    @Override
    public void onClick( Point2D point, MouseEvent evt ) {
        final JPopupMenu menu = new JPopupMenu();
        menu.add( new ConfigMenuItem( this ) );
        menu.addSeparator();
        menu.add( new DeviceMenuItem( this ) );
        Palette.showPopup(menu, evt);
    }


    @Override
    public Interactor resolveTarget() {
        // A different device registered at this address means the placeholder has been replaced,
        // so interaction goes there; null while this is still the registered one.
        Device       other = Directory.getDevice( getAddress() );
        if ( other != this) {
            return other;
        }
        return null;
    }


    public int getRevisionCode() {
        return firmware2;
    }


    @Override
    public void run() {
        while ( thread != null ) {
            try {
                if ( address.isEncrypted() ) {
                	// Encrypted addresses skip both queries; the revision is fixed so
                	// getRevisionCode returns 0x10 from now on.
                	firmware2 = 0x10;
                    if ( address.isCompatible( this ) ) {
                        // Cleared before bootstrap, so the loop ends after this pass even if
                        // bootstrap throws.
                        thread = null;
                        address.bootstrap( this );
                    }
                    else {
                        // Wait grows with the address retry count; e.g. BlePort's 100 retries give
                        // 1400 ms, and an address with 0 retries waits 1000 ms.
                        Thread.sleep( 1000 + 4 * address.getRetries() );
                    }
                }
                else {
                    if ( firmware2 == 0 ) {
                        queryFirmware();
                    }
                    else {
                        queryType();
                    }
                }
            }
            catch ( InvocationTargetException e ) {
                // Invocation target exception is thrown for exceptions caught during the construction
                // of Device objects.
                Throwable e2 = e.getTargetException();
                if ( e2 instanceof DeviceLockException ) {
                    Toolbox.showError( e2 ); // TODO Includes more info about DeviceLockException
                }
                else {
                    Toolbox.showError( e2 );
                }
                // A construction failure is final: the loop stops and the placeholder reconnects,
                // with any error from reconnect only logged.
                thread = null;
                try { reconnect(); } catch ( Exception oops ) { Toolbox.logException( oops ); }
            }
            catch ( Exception e ) {
                Toolbox.logException( e );
                // Other errors, including bad or null replies, are logged, and the same step is
                // retried a second later, since firmware2 is set only on success.
                try { Thread.sleep( 1000 ); } catch ( Exception oops ) { Toolbox.logException( oops ); }
            }
        }
    }


    @SneakyThrows
    private void queryFirmware() {
    	byte[]  resp = transact( FIRMWARE_QUERY_PACKET );
        if ( resp != null ) {
            // Bytes 3 and 4 must be 0x82 and 0x03; bytes 5 and 6 are combined into the revision
            // code.
            if ( resp[3] == (byte) 0x82 && resp[4] == 0x03 ) {
            	firmware2 = combineBytes( resp[5], resp[6] );
                return;
            }
            throw new Exception( "DeviceFactory getFirmware() method unexpected response from " + 
                                 getDisplayName() + "  " + hexDump( resp ) );
        }
        throw new Exception( "DeviceFactory getFirmware() method null response from " + 
                             getDisplayName() );
    }


    @SneakyThrows
    private void queryType() {
        byte[]  resp = transact( TYPE_QUERY_PACKET );
        if ( resp != null ) {
            // Bytes 3 to 5 must be 0x81, 0x03, 0x83; byte 6, read unsigned as 0 to 255, is the
            // type code given to DeviceType.create with this factory as source.
            if ( resp[3] == (byte) 0x81 && resp[4] == 0x03 && resp[5] == (byte) 0x83 ) {
                Directory.updateDevice( DeviceType.create( resp[6] & 0xff, this ) );
                // Cleared only after updateDevice returns; a plain exception from create or
                // updateDevice leaves it set, so the type query repeats.
                thread = null;
                return;
            }
            throw new Exception( "DeviceFactory getType() method unexpected response from " + 
                                 getDisplayName() + "  " + hexDump( resp ) );
        }
        throw new Exception( "DeviceFactory getType() method null response from " + 
                             getDisplayName() );
    }


// Device Factory


    public static void addDevice( DeviceType type, DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmware ) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Streamed addresses have their network validated first, with anyAddress for both
        // remaining address arguments.
        if ( address.isStreamed() ) {
            validateNetwork( address.getInetAddress(), EthernetDaemon.anyAddress, 
                             EthernetDaemon.anyAddress, false );
        }

        // A placeholder for the address is registered before the phantom is built and before
        // updateDevice registers the result.
        Directory.addPlaceholder( new UnknownDevice( address ) );
        Device      d = DeviceType.createPhantom( type, address, model, version, firmware );
        d.importUrlSettings();

        // Only a default panel name is replaced, with the type's short name followed by a random
        // suffix.
        if ( d.firmware.hasDefaultName() ) {
            String name = d.type.getShortName() + " " + randomNameSuffix();
            d.firmware.setPanelName( name );
        }
        OptionsPanel.setScanStartAddress( address );
        Directory.updateDevice( d );
    }


    private static String randomNameSuffix() {
        // Base-36 upper-case text of a random int; e.g. 1295 gives "ZZ", and Math.abs leaves
        // Integer.MIN_VALUE negative, so that one draw gives a suffix starting with '-'.
        return Integer.toString( Math.abs( new Random().nextInt() ), 
                                 Character.MAX_RADIX ).toUpperCase();
    }


    public static void moveDevice( Device device, DeviceAddress address, int firmware ) throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        if ( address.isStreamed() ) {
            validateNetwork( address.getInetAddress(), EthernetDaemon.anyAddress,
                             EthernetDaemon.anyAddress, false );
        }

        Directory.addPlaceholder( new UnknownDevice( address ) );
        Device$Model      merge = new Device$Model( device.getModel() );
        Device$SoftwareVersion   sw1 = device.getSoftwareVersion();

        // If the old device has a program, its capability tree goes into the merged model before
        // the phantom is built.
        if ( device.hasProgram() ) {
            if ( merge != null ) {
                merge.setCapabilities( device.getProgram().getTree() );
            }
            else {
                merge = new Device$Model( 0, null, device.getProgram().getTree() );
            }
        }
        Device       dev = DeviceType.createPhantom( device.type, address, merge, sw1, firmware );
        OptionsPanel.setScanStartAddress( address );
        // Polling is paused while program, settings, connections and user data are copied;
        // refreshPollSets runs only after all copying.
        dev.pausePoller();

        if ( device.hasProgram() ) {
            dev.getProgram().mergeFrom( device.getProgram() );
        }
        dev.copyFrom( device, null );
        dev.getFirmware2().copyConnectionsFrom( device.getFirmware2() );
        if ( device.hasUserData() ) {
            dev.getUserData().copyFrom( device.getUserData() );
        }
        dev.refreshPollSets();
        Directory.updateDevice( dev );
    }


    public static void replace( Device old, Device$Model neu, Device$SoftwareVersion sw1, int firmware ) throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
    	// Unlike moveDevice, the replacement keeps the old address and takes the new model as
    	// given.
    	Device d = DeviceType.createPhantom( old.type, old.getAddress(), neu, sw1, firmware );
        d.pausePoller();

        if ( old.hasProgram() ) {
            d.getProgram().mergeFrom( old.getProgram() );
            StringBuffer        msg = new StringBuffer();
            // Merge warnings are collected into one buffer and shown only if any were appended.
            d.getProgram().appendWarnings( msg );
            if ( msg.length() > 0 ) {
                InfoWindow.show( Toolbox.getString( "TITLE_WARNINGS" ), msg.toString() );
            }
        }
        d.copyFromDevice( old, null, false );
        d.getFirmware2().copyConnectionsFrom( old.getFirmware2() );
        if ( old.hasUserData() ) {
            d.getUserData().copyFrom( old.getUserData() );
        }
        d.refreshPollSets();
        // The replacement is registered through upgradeDevice rather than updateDevice.
        Directory.upgradeDevice( d );
    }
}
