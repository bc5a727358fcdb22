/*
 * PL device with polling turned off. Its parameters come from type03.txt for the given version,
 * its firmware comes from Firmware.createFirmware by index and model, and its picture is taken
 * from TYPE_IMAGES.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.TypeTableLoader;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

public class DevicePL$Phantom extends DevicePL {
    
    public DevicePL$Phantom(final DeviceAddress addr, final Device$Model modelCode, final Device$SoftwareVersion rev, final int idx) {
        super(addr, modelCode, rev);
        // Unlike the fixed-version classes, the table is loaded for each instance, using the rev
        // passed in.
        this.initParameters(TypeTableLoader.load("com/briririx/savvy/data/type03.txt", rev, DevicePL.TYPE_TABLE));
        this.attachFirmware(Firmware.createFirmware(this, idx, modelCode));        
        this.resetAll();
    }

    @Override
    public boolean supportsPolling() {
        return false;
    }

    @Override
    public void pollStatus() {
        // no op;
    }
    
    /**
     * Shows a generic picture taken from the type image table.
     */
    @Override
    protected Drawable getTypeImage() {
        if (super.typeImage == null) {
            try {
                // The value from raiseFbePollPeriod indexes TYPE_IMAGES; an index out of range or
                // a failed image load ends in the catch.
                int type = this.raiseFbePollPeriod();
                this.typeImage = new ImageShape(0, 0, 1.0, Toolbox.getImage(DevicePL.TYPE_IMAGES[type]));
            } catch (Exception e) {
                this.typeImage = super.getTypeImage();
            }
        }
        return this.typeImage;
    }
}
