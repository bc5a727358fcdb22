/*
 * Represents a drive whose software code matches no versioned class, giving it the fallback
 * parameter table and firmware bound for the unknown model, and refusing interaction.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceODP2$Unknown extends DeviceODP2 {
    DeviceODP2$Unknown(DeviceAddress addr, int firmware_version) {
        super(addr,Device$Model.UNKNOWN,Device$SoftwareVersion.UNKNOWN);
        initParameterTable(getFallbackParameterTable());
        // No resetDevice call follows, so controlModeParam stays null here and isValidParameter
        // applies no control-mode filter.
        bindFirmware(Firmware.createForVersion(this,firmware_version, Device$Model.UNKNOWN));
    }


    @Override
    protected Shape2 getDefaultBadge() {
        try {
            return new GraphicImage(0,0,1,Toolbox.getImage("type0C/unknown.jpg"));
        } catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }

    /**
     * @return false
     */
    @Override
    public boolean canInteract() {
        return false;
    }
}
