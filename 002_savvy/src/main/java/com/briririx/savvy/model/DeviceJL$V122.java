/*
 * Models a JL device reporting software 1.22. Its parameter table is loaded once, when the class
 * initialises, and every instance shares it. The constructor then attaches firmware for the given
 * hardware version and model, and resets.
 */
package com.briririx.savvy.model;

public class DeviceJL$V122 extends DeviceJL {

        private static ConnectionRegistry PARAMETERS_122 = 
                com.briririx.savvy.Loader.loadParameters(
                    "com/briririx/savvy/data/type0F.txt", 
                    FIRMWARE_122, 
                    MODEL_ORDER);

         DeviceJL$V122(
                     DeviceAddress addr, 
                     int hardwareVersion,
                     Device$Model model) {
             super(addr, model, FIRMWARE_122);
             initParameters(PARAMETERS_122);
             attachFirmware(
                 Firmware.createForDevice(
                     this, hardwareVersion, model));
        resetAll();
    }

    }
