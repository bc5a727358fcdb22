/*
 * Builds an offline JL device for a chosen model and software version. The constructor loads that
 * version's parameter table for each instance, attaches phantom firmware and resets. The overrides
 * give it the phantom picture and report no detection support.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

public class DeviceJL$Phantom extends DeviceJL {

    public DeviceJL$Phantom(
                DeviceAddress addr, 
                Device$Model model, 
                Device$SoftwareVersion sw, 
                int hardwareVersion) {
        super(addr, model, sw);
        initParameters(
            com.briririx.savvy.Loader.loadParameters(
                "com/briririx/savvy/data/type0F.txt", sw, DeviceJL.MODEL_ORDER));
        attachFirmware(
            Firmware.createForPhantom(
                this, hardwareVersion, model));
        resetAll();
    }

    /**
     * Phantoms use their own picture.
     */
    @Override
    protected Drawable getPicture() {
        if (phantomPicture == null) {
            try {
                phantomPicture = new ImageShape(
                    0.0, 
                    0.0,
                    1.0,
                    Toolbox.loadImage(DeviceJL.PHANTOM_IMAGES[getImageIndex()]));
            } catch (Exception e) {     // image failed to load
                // The ancestor's picture is stored as the fallback, so a failed load is tried only
                // once per instance.
                phantomPicture = super.getPicture();
            }
        }
        return phantomPicture;
    }

    @Override
    public boolean supportsDetection() {
        return false;
    }

    @Override
    public void cleanup() {}
 
}
