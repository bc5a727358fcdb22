/*
 * Models ODV2 devices at version SW_V120. A table loaded once from the type0E file is shared by
 * all instances, followed by firmware for the version number and a reset.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODV2$V120 extends DeviceODV2 {

    static ParameterTable registry =
        ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0E.txt",
                DeviceODV2.SW_V120, DeviceODV2.PARAMETER_ORDER);

	DeviceODV2$V120(DeviceAddress deviceAddress, int versionNumber, Device$Model model) {
        super(deviceAddress, model, DeviceODV2.SW_V120);
        initParameterTable(registry);
        bindFirmware(Firmware.createForVersion(this, versionNumber, model));
        resetDevice();
    }

}
