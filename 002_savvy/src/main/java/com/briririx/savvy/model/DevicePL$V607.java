/*
 * Builds PL devices at VERSION_607, with shared type-table parameters and version-chosen firmware,
 * then resets them.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.TypeTableLoader;

public class DevicePL$V607 extends DevicePL {

    /**
     * Read from type03.txt once, when the class initialises, and shared by all instances; the
     * field is visible within the package.
     */
    static ConnectionRegistry typeData = 
        TypeTableLoader.load("com/briririx/savvy/data/type03.txt", DevicePL.VERSION_607, DevicePL.TYPE_TABLE);
    
    DevicePL$V607(final DeviceAddress addr, final int index, final Device$Model modelCode) {
        super(addr, modelCode, DevicePL.VERSION_607);
        this.initParameters(typeData);
        this.attachFirmware(Firmware.createFirmwareByVersion(this, index, modelCode));
        this.resetAll();
    }

}
