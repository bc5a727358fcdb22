/*
 * F7 device built for a given firmware version through Firmware.create, with the type08 parameter
 * table loaded and the device reset in the constructor. It reports no pending changes and does
 * nothing before saving.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceYaskawaF7$Phantom extends DeviceYaskawaF7 {

    public DeviceYaskawaF7$Phantom(DeviceAddress addr, Device$Model model, Device$SoftwareVersion software, int firmwareVersion) {
        super(addr, model, software);

        initParameterTable(ParameterFileLoader.loadParameterFileFlagged("com/briririx/savvy/data/type08.txt", software, parameterFlags));
        bindFirmware(Firmware.create(this, firmwareVersion, model));
        resetDevice();
    }

    @Override
    protected Shape2 getDefaultBadge() {
        // The badge is loaded once and cached in image; if loading fails for any reason the
        // superclass badge is cached instead, so loading is not tried again.
        if (image == null)
            try {
                image = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(imagePaths[getImageIndex()]));
            } catch (Exception ex) {
                image = super.getDefaultBadge();
            }
        return image;
    }

    @Override
    public boolean hasPendingChanges()
    {
        return false;
    }

    @Override
    public void beforeSave()
    {
    }

}
