package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Frame;

/**
 * Menu selection that opens a window to change device model
 */
public class ChangeModelMenuItem extends DMenuItem
{
    /** The frame that owns the window */
    private Frame frame;

    /** The device whose model is to be changed */
    private Device device;

    /**
     * Create a ChangeModelMenuItem context.
     */
    public ChangeModelMenuItem(Frame theFrame, Device theDevice,
								boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_CHANGE_MODEL"), theFrame);
        frame = theFrame;
        device = theDevice;
        setEnabled(devCanSetUserData);
    }

    @Override
    void performAction()
    {
        // The dialog takes over from here; the menu item keeps no reference to it.
        new ModelChangeDialog(frame, device);
    }

}
