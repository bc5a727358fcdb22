/*
 * Models a drive whose reported version code matched no known version, built by DeviceJL.create in
 * development builds. It takes the shared default table, binds firmware for the UNKNOWN model,
 * refuses interaction and shows a fixed unknown-drive image.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceJL$Unknown extends DeviceJL {
    
    DeviceJL$Unknown(DeviceAddress address,int firmwareVersion) {
        super(address,Device$Model.UNKNOWN,Device$SoftwareVersion.UNKNOWN);
        // getDefaultParameters hands back the 2.42 table, so the parameter layout follows the
        // newest known version.
        initParameterTable(getDefaultParameters());
        bindFirmware(Firmware.createForVersion(this,firmwareVersion,
            Device$Model.UNKNOWN));
    }
    
    @Override
    public boolean canInteract() {
        return false;
    }

    @Override
    protected Shape2 getDefaultBadge() {
        // A failed image load caches the parent's badge, so later calls do not retry.
        if (unknownGraphic == null) {
            try {
                unknownGraphic = new GraphicImage(0.0d,0.0d,1.0d,
                        Toolbox.getImage("type0F/JLX-Size2-savvy-unknown.jpg"));
            } catch (Exception e) {
                unknownGraphic = super.getDefaultBadge();
            } 
        }
        return unknownGraphic;
    }

}
