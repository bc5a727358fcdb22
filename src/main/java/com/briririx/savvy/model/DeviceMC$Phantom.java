/*
 * Defines a phantom MC device. The constructor loads its own sorted parameter table from the
 * type16 file, binds firmware built from the given version and model, and then resets the device.
 * Its badge is the phantom image, loaded on first request and cached.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceMC$Phantom extends DeviceMC {

    public DeviceMC$Phantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
        super(address, model, version);

        initParameterTable(ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type16.txt", defaultVersion, parameterComparator));

        bindFirmware(Firmware.create(this, firmwareVersion, model));

        resetDevice();
    }

    private Shape2 cachedImage = null;

    @Override
    protected Shape2 getDefaultBadge() {

        if (cachedImage == null) {
            try {
                cachedImage = new GraphicImage(0, 0, 1.0, Toolbox.loadImage(getImagePrefix() + "phantom.jpg"));
            }
            catch (Exception e) {
                // A failed load caches the superclass badge, so later calls return that badge
                // without trying the image again.
                cachedImage = super.getDefaultBadge();
            }
        }

        return cachedImage;
    }

}
