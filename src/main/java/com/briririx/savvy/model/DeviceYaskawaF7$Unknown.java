/*
 * Builds an F7 device with UNKNOWN model and software version, loading the type08 parameter table
 * for that version and binding firmware for the given revision.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

/**
 * F7 drive whose model and software version are unknown. It is read-only because canInteract
 * returns false.
 */
public class DeviceYaskawaF7$Unknown extends DeviceYaskawaF7 {

    DeviceYaskawaF7$Unknown(DeviceAddress addr, int firmwareVersion) {
        super(addr, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
        initParameterTable(ParameterFileLoader.loadParameterFileFlagged("com/briririx/savvy/data/type08.txt", softwareVersion, parameterFlags));
        bindFirmware(Firmware.createForVersion(this, firmwareVersion, Device$Model.UNKNOWN));
    }

    @Override
    public boolean canInteract() {
        return false;
    }

    @Override
    protected Shape2 getDefaultBadge() {
        // The unknown-model picture is loaded once and cached; on any failure the superclass badge
        // is cached instead and not reloaded.
        if (unknownImage == null)
            try {
                unknownImage = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type08/yF7-unknown.jpg"));
            } catch (Exception ex) {
                unknownImage = super.getDefaultBadge();
            }
        return unknownImage;
    }

}
