package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserGraphicPoint;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Places a copy of one installed macro on the device's page.
 */
public class MacroMenuItem extends DMenuItem
{
    private final String key;
    private final Device device;
    private final UserGraphicPoint place;

    public MacroMenuItem(String label, String key, Device device, UserGraphicPoint place)
    {
        super(label);
        this.key = key;
        this.device = device;
        this.place = place;
    }

    @Override
    void performAction()
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
               IllegalBlockSizeException, NoSuchPaddingException
    {
        MacroManager.runMacro(key, device, place);
    }
}
