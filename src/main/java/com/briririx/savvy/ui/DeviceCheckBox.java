/*
 * Builds one horizontal row for a device: a check box named after the device, with a red warning
 * icon in front when the device is not available. The box starts checked and enabled only when the
 * device is unlocked and available. setChecked leaves a disabled box untouched, so the select-all
 * and deselect-all listeners cannot check a device that cannot be used.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Check box row for one device; disabled when the device cannot be selected,
 * with a warning icon when the device is not accessible.
 */

public class DeviceCheckBox extends Box implements ActionListener {

    protected JCheckBox checkBox = null;
    protected Device device = null;

    public DeviceCheckBox(Device device) {
        super(BoxLayout.X_AXIS);
        this.device = device;
        build();
    }

    protected void build() {
        // Example: a locked device that is available gives enable false, so its box is shown
        // unchecked and greyed out.
        boolean enable = ! device.isLocked() && device.isAvailable();
        checkBox = new JCheckBox ( device.getDisplayName() );
        checkBox.setSelected( enable );
        checkBox.setEnabled( enable );
        checkBox.setBackground( Palette.WHITE );
        checkBox.addActionListener( this );
        setBackground( Palette.WHITE );
        if( enable )
            add( checkBox );
        else {
            // A device that is locked but available gets no icon, only the disabled box; the icon
            // marks unavailability alone.
            if( !device.isAvailable() ) 
                add( new JLabel( Toolbox.getIcon( "warn-red.gif" )) );
            add( checkBox );
        }
        // Glue soaks up the spare width so the icon and box stay at the left edge of the row.
        add( Box.createHorizontalGlue() );
    }

    public void actionPerformed( ActionEvent e ) {}

    public boolean isChecked() { return checkBox.isSelected(); }

    /**
     * Only an enabled box changes; on a disabled one the call does nothing, whatever the argument.
     */
    public void setChecked( boolean set ) {
        if( checkBox.isEnabled() )
            checkBox.setSelected( set );
    }

    private void disableCheckBox() {
        checkBox.setEnabled( false );
    }

    public Device getDevice() { return device; }
}
