/*
 * Device of type BOOT_M7, built from a factory placeholder using the revision code that factory
 * read. Its constructor binds a Dwm7Device firmware handler, passing true as the last argument.
 * The badge image is loaded once and cached in a static field shared by all instances, with the
 * superclass badge as fallback if loading fails. A click opens a popup with configuration,
 * firmware loading, a debug-only switch to normal mode, and device items.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.ChangeToNormalModeMenuItem;
import com.briririx.savvy.ui.ConfigMenuItem;
import com.briririx.savvy.ui.DeviceMenuItem;
import com.briririx.savvy.ui.LoadFirmwareMenuItem;
import com.briririx.savvy.ui.Palette;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

public final class Device$BootM7 extends Device {
    /**
     * Shared by all instances; stays null until the first getDefaultBadge call.
     */
    private static Shape2   typeImage = null;
    
    static public Device$BootM7 create( Device$Factory dev ) throws InterruptedException {
        return new Device$BootM7( dev.getAddress(), dev.getRevisionCode() );
    }
    
    
    Device$BootM7( DeviceAddress address, int firm ) throws InterruptedException {
        super( address, DeviceType.BOOT_M7 );
        this.bindFirmware( new Dwm7Device( this, firm, true ) );
    }

    
    @Override
    protected Shape2 getDefaultBadge() {
        if ( typeImage == null ) {
            try {
                typeImage = new GraphicImage( 0.0, 0.0, 1.0, Toolbox.getImage( "typeBootM7.jpg" ) );
            }
            catch ( Exception e ) {
                // The fallback is cached as well, so a failed image load is never retried.
                typeImage = super.getDefaultBadge();
            }
        }

        return typeImage;
    }


    @Override
    public void onClick( Point2D point, MouseEvent evt ) {
        JPopupMenu menu = new JPopupMenu();
        menu.add( new ConfigMenuItem( this ) );
        menu.addSeparator();
        // MouseEvent extends ComponentEvent, so this cast always holds and lets Palette find the
        // owning frame.
        menu.add( new LoadFirmwareMenuItem( Palette.getFrame(( ComponentEvent ) evt ), getFirmware2(), true ) );
        if ( Capabilities.isDebugEnabled() ) {
            menu.add( new ChangeToNormalModeMenuItem( getFirmware2() ) );
        }
        menu.addSeparator();
        menu.add( new DeviceMenuItem( this ) );
        Palette.showPopup(menu, evt);
    }
}
