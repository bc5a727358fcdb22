/*
 * PL device for an unidentified model and version. Its parameters come from loadTypeParameters and
 * its firmware is chosen by version; it reports itself unresponsive and shows a fixed
 * unknown-device picture.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

public class DevicePL$Unknown extends DevicePL {
    
    DevicePL$Unknown(DeviceAddress addr, int idx) {
        super(addr, Device$Model.UNKNOWN,  Device$SoftwareVersion.UNKNOWN);
        this.initParameters(this.loadTypeParameters());
        this.attachFirmware(Firmware.createFirmwareByVersion(this, idx, Device$Model.UNKNOWN));        
    }   
    
    @Override
    public boolean isResponsive() {
        return false;
    }
            
    @Override
    protected Drawable getTypeImage() {
        if (this.fallbackImage == null) {
            try {
                // Built once and cached; on any failure the superclass image is used instead.
                this.fallbackImage = new ImageShape(0,0, 1.0, Toolbox.getImage("type03/pl-unknown.jpg"));
            } catch (Exception e) {
                this.fallbackImage = super.getTypeImage();
            }
        }
        return this.fallbackImage;
    }
}
