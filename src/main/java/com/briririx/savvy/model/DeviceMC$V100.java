package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceMC$V100 extends DeviceMC {

    /**
     * Loaded once per class and shared by every V100 instance and by getDefaultParameters().
     */
    static ParameterTable parameters;

    static {
        parameters = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type16.txt", defaultVersion, parameterComparator);
    }

    DeviceMC$V100(DeviceAddress address, int firmwareVersion, Device$Model model) {
        super(address, model, version100);

        // Table first, then firmware, then reset, because reset works on the bound parameters.
        initParameterTable(parameters);
        bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
        resetDevice();
    }
}
