/*
 * Builds PL devices at VERSION_521, with shared type-table parameters and version-chosen firmware,
 * then resets them.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.TypeTableLoader;

public class DevicePL$V521 extends DevicePL {

    /**
     * Read from type03.txt once, when the class initialises, and shared by all instances.
     */
    private static ConnectionRegistry typeData = 
        TypeTableLoader.load("com/briririx/savvy/data/type03.txt", DevicePL.VERSION_521, DevicePL.TYPE_TABLE);
    
    DevicePL$V521(final DeviceAddress addr, final int idx, final Device$Model modelCode) {
        super(addr, modelCode, DevicePL.VERSION_521);
        this.initParameters(typeData);
        this.attachFirmware(Firmware.createFirmwareByVersion(this, idx, modelCode));
        this.resetAll();
    }

}
