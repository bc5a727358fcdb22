/*
 * Models a JL device reporting software 1.23, with one parameter table shared by every instance.
 * getDefaultParameters in DeviceJL also returns this table, so it loads on first use of either.
 * The constructor then attaches firmware and resets.
 */
package com.briririx.savvy.model;

public class DeviceJL$V123 extends DeviceJL {

         static ConnectionRegistry PARAMETERS_123 = 
                 com.briririx.savvy.Loader.loadParameters(
                     "com/briririx/savvy/data/type0F.txt", 
                     FIRMWARE_123, 
                     MODEL_ORDER);

         DeviceJL$V123(
                     DeviceAddress addr, 
                     int hardwareVersion,
                     Device$Model model) {
             super(addr, model, FIRMWARE_123);
             initParameters(PARAMETERS_123);
             attachFirmware(
                 Firmware.createForDevice(
                     this, hardwareVersion, model));
        resetAll();
    }

    }
