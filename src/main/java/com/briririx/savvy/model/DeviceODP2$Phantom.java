/*
 * Builds a simulated drive for a model and software version the caller picks, loading a parameter
 * table for that version on every construction rather than sharing a static one.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceODP2$Phantom extends DeviceODP2 {
    public DeviceODP2$Phantom(DeviceAddress addr, Device$Model model, Device$SoftwareVersion version, int firmware_version) {
        super(addr,model,version);
        initParameterTable(ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0C.txt",version,paramComparator));
        bindFirmware(Firmware.create(this,firmware_version,model));
        resetDevice();
    }

    @Override
    protected Shape2 getDefaultBadge() {
        try {
            // Draws from the phantom image set; any failure here, including an index outside the
            // array, returns the base badge.
            return new GraphicImage(0,0,1,Toolbox.getImage(phantomImagePaths[getImageIndex()]));
        } catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }
}
