/*
 * Represents a JL device whose software version matched none of the known ones. It carries the
 * UNKNOWN model and version, uses the default parameter table, reports itself as not programmable
 * and draws a fixed unknown-device picture.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

public class DeviceJL$Unknown extends DeviceJL {

        DeviceJL$Unknown(
                     DeviceAddress addr, 
                     int hardwareVersion) {
             super(addr, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
             initParameters(getDefaultParameters());
             attachFirmware(
                 Firmware.createForDevice(
                     this, hardwareVersion, Device$Model.UNKNOWN));
     }

        @Override
        public boolean isProgrammable() {
        return false;
    }

        @Override
        protected Drawable getPicture() {
        if (unknownPicture == null) {
            try {
                unknownPicture = new ImageShape(
                    0.0, 
                    0.0,
                    1.0,
                    Toolbox.loadImage("type0F/jl-unknown.jpg"));
            } catch (Exception e) {     // image failed to load
                // The fallback is cached as well, so a failed image load is attempted only once
                // per instance.
                unknownPicture = super.getPicture();
            }
        }
        return unknownPicture;
    }

}
