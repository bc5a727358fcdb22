/*
 * Builds a phantom ODP2 from a chosen model, software version and firmware code instead of a
 * probe: it loads a fresh parameter registry for that version, attaches firmware, then resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class DeviceODP2$Phantom extends DeviceODP2 {
    public DeviceODP2$Phantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion sw, int firmware) {
        super(address, model, sw);
        initParameters(com.briririx.savvy.DataFileLoader.loadParameters
            ("com/briririx/savvy/data/type0C.txt",sw,DeviceODP2.PHANTOM_COMPARATOR));
        attachFirmware(Firmware.createFirmware(this,firmware,model));
        resetAll();
    }

    @Override
    protected com.briririx.savvy.connections.Drawable getHoverRegion() {
        if (phantomImage == null) {
            try {
                phantomImage = new com.briririx.savvy.connections.ImageShape(0.,0.,1.,
                    Toolbox.loadImage(DeviceODP2.PHANTOM_IMAGE_PATHS[getImageIndex()]));
            } catch (Exception e) {
                // On failure the parent's drawable is cached instead, so a failed load is not
                // retried until setModel clears phantomImage.
                phantomImage = super.getHoverRegion();
            }
        }
        return phantomImage;
    }
}
