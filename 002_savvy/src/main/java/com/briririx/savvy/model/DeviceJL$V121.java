/*
 * Models a JL device reporting software 1.21. Its parameter table is loaded once, when the class
 * initialises, and every instance shares it. The constructor then attaches firmware for the given
 * hardware version and model, and resets.
 */
package com.briririx.savvy.model;

public class DeviceJL$V121 extends DeviceJL {

         private static ConnectionRegistry PARAMETERS_121 = 
                 com.briririx.savvy.Loader.loadParameters(
                     "com/briririx/savvy/data/type0F.txt", 
                     FIRMWARE_121, 
                     MODEL_ORDER);

         DeviceJL$V121(
                     DeviceAddress addr, 
                     int hardwareVersion,
                     Device$Model model) {
             super(addr, model, FIRMWARE_121);
             initParameters(PARAMETERS_121);
             attachFirmware(
                 Firmware.createForDevice(
                     this, hardwareVersion, model));
        resetAll();
    }

        }
