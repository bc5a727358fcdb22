/*
 * Defines an MC device whose model and software version are unknown. It reuses the shared default
 * parameter table, binds firmware for the given version, and reports that it cannot be interacted
 * with.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceMC$Unknown extends DeviceMC {

    DeviceMC$Unknown(DeviceAddress address, int firmwareVersion) {
        super(address, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
        // getDefaultParameters returns the V100 class's static table, so every unknown device
        // holds that same instance.
        initParameterTable(getDefaultParameters());
        bindFirmware(Firmware.createForVersion(this, firmwareVersion, Device$Model.UNKNOWN));
    }

    @Override
    public boolean canInteract() {
        return false;
    }

    private Shape2 cachedImage = null;

    @Override
    protected Shape2 getDefaultBadge() {

        if (cachedImage == null) {
            try {
                // The path is fixed, not built from getImagePrefix(), so overriding that method
                // does not change this image.
                cachedImage = new GraphicImage(0, 0, 1.0, Toolbox.loadImage("type16/unknown.jpg"));
            }
            catch (Exception e) {
                // On failure the superclass badge is cached instead, so the image load is tried at
                // most once per instance.
                cachedImage = super.getDefaultBadge();
            }
        }

        return cachedImage;
    }
}
