/*
 * Builds a live operator station with the shared table and firmware chosen by version number, with
 * no model given.
 */
package com.briririx.savvy.model;

public class DeviceOpStn$V1 extends DeviceOpStn {

    DeviceOpStn$V1(DeviceAddress deviceAddress, int versionNumber) {
        super(deviceAddress);
        initParameterTable(ParameterTable.instance);
		bindFirmware(Firmware.createForVersion(this, versionNumber, null));
        resetDevice();
    }

}
