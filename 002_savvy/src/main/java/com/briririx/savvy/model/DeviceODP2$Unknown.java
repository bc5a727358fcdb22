/*
 * ODP2 whose software version value matched none of the known codes: it runs on the default
 * registry and firmware chosen by version, and never offers a menu.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class DeviceODP2$Unknown extends DeviceODP2 {
    DeviceODP2$Unknown(DeviceAddress address, int firmware) {
        super(address,Device$Model.UNKNOWN,Device$SoftwareVersion.UNKNOWN);
        initParameters(getDefaultRegistry());
        attachFirmware(Firmware.createFirmwareByVersion(this,firmware,Device$Model.UNKNOWN));
	}

    @Override
    public boolean canOpenMenu() {
        return false;
    }

    @Override
    protected com.briririx.savvy.connections.Drawable getHoverRegion() {
        // unknownImage is static and shared with DeviceODP2$Unresolved, so the image, or its
        // fallback, is loaded once for all such devices.
        if (DeviceODP2.unknownImage == null) {
            try {
                DeviceODP2.unknownImage = new com.briririx.savvy.connections.ImageShape(0.,0.,1.,
                    Toolbox.loadImage("type0C/odp2-unknown.jpg"));
            } catch (Exception e) {
                DeviceODP2.unknownImage = super.getHoverRegion();
            }
        }
        return DeviceODP2.unknownImage;
    }
}
