package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of device check boxes, one per directory device that the filter accepts, from which
 * the user picks the devices that a group operation acts on.
 */
public class GroupOperation {

    /** One DeviceCheckBox (or subclass) per listed device. */
    final ArrayList checkBoxes = new ArrayList();

    public GroupOperation()
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this(new DeviceSelection(), DeviceCheckBox.class);
    }

    public GroupOperation( DeviceFilter filter )
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this(filter, DeviceCheckBox.class);
    }

    public GroupOperation( Class entryClass )
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this(new DeviceSelection(), entryClass);
    }

    /**
     * entryClass is a DeviceCheckBox class with a public constructor taking the Device.
     */
    public GroupOperation( DeviceFilter filter, Class entryClass )
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        for( Iterator i = Directory.getDeviceList().iterator(); i.hasNext(); ) {
            Device d = (Device)i.next();
            if( filter.accepts( d ) )
                checkBoxes.add( entryClass.getConstructor( Device.class ).newInstance( d ) );
        }
    }

    /**
     * The scrolling list of check boxes with select all / deselect all buttons.
     */
    public JComponent createView( int width, int height ) {
        Box list = new Box( BoxLayout.Y_AXIS );
        for( Iterator i = checkBoxes.iterator(); i.hasNext(); )
            list.add( (JComponent)i.next() );
        list.add( Box.createVerticalGlue() );
        JScrollPane scroller = new JScrollPane( list );
        scroller.setPreferredSize( new Dimension( width, height ) );

        JButton all = new JButton( "Select All" );
        all.addActionListener( new SelectAllListener( this ) );
        JButton none = new JButton( "Deselect All" );
        none.addActionListener( new DeselectAllListener( this ) );
        Box buttons = Box.createHorizontalBox();
        buttons.add( all );
        buttons.add( none );
        buttons.add( Box.createHorizontalGlue() );

        JPanel panel = new JPanel( new BorderLayout() );
        panel.add( scroller, BorderLayout.CENTER );
        panel.add( buttons, BorderLayout.SOUTH );
        return panel;
    }

    /**
     * Unchecks the box of the given device, so the operation leaves it out.
     */
    public void excludeDevice( Device device ) {
        for( Iterator i = checkBoxes.iterator(); i.hasNext(); ) {
            DeviceCheckBox item = (DeviceCheckBox)i.next();
            if( item.getDevice() == device )
                item.setChecked( false );
        }
    }

    /**
     * The devices whose boxes are checked, in list order.
     */
    public ArrayList<Device> getSelectedDevices() {
        ArrayList<Device> devices = new ArrayList<Device>();
        for( Iterator i = checkBoxes.iterator(); i.hasNext(); ) {
            DeviceCheckBox item = (DeviceCheckBox)i.next();
            if( item.isChecked() )
                devices.add( item.getDevice() );
        }
        return devices;
    }
}
