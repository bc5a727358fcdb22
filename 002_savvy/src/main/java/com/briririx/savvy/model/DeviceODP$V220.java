/*
 * Models the ODP with software 2.20, whose model is chosen from values read from the device. A
 * rating is read from 0x00B6. Where the table branches, 0x0089 is compared with 55 and 0x0087 with
 * 250. The chosen id is then looked up in the shared MODELS table. All instances share one
 * parameter registry, loaded from the 2.21 description file but tagged as version 2.20.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

public class DeviceODP$V220 extends DeviceODP
{
    static Model lookupModel (Device device) 
        throws IOException
    {
        // Each branch reads 0x0089 and 0x0087 only when it needs them, so one call makes one to
        // three device reads, and any IOException ends the lookup. Example: 0x00B6 = 300, 0x0089 =
        // 60 and 0x0087 = 400 mean high current and extended range, giving id 13. With 0x0089 = 40
        // the range is never read and id 16 is returned. Values not listed give Model.UNKNOWN.
        switch ((int)device.readValue (0x00B6, Parameter.VALUE))
        {
            case 37:  return modelForId (0);
            case 50:  return modelForId (1);
            case 75:  return hasExtendedRange(device) ? modelForId (8)  : modelForId (2);     
            case 100: return hasExtendedRange(device) ? modelForId (9)  : modelForId (3);     
            case 150: return hasExtendedRange(device) ? modelForId (10) : modelForId (4);     
            case 200: return hasExtendedRange(device) ? modelForId (11) : modelForId (5);     
            case 220: return hasExtendedRange(device) ? modelForId (12) : modelForId (6);     
            case 300: return isHighCurrent (device) ? (hasExtendedRange(device) ? modelForId (13) : modelForId (7)) : modelForId (16);
            case 400: return isHighCurrent (device) ? modelForId (17) : (hasExtendedRange(device) ? modelForId (14) : modelForId (18));
            case 500: return hasExtendedRange(device) ? modelForId (15) : modelForId (19);
            case 550: return hasExtendedRange(device) ? modelForId (24) : modelForId (20);
            case 750: return isHighCurrent (device) ? (hasExtendedRange(device) ? modelForId (25) : modelForId (21)) : (hasExtendedRange(device) ? modelForId (26) : modelForId (22));
            case 1000: return hasExtendedRange(device) ? modelForId (27) : modelForId (33);
            case 1100: return hasExtendedRange(device) ? modelForId (28) : modelForId (34);
            case 1500: return isHighCurrent (device) ? (hasExtendedRange(device) ? modelForId (29) : modelForId (35)) : (hasExtendedRange(device) ? modelForId (30) : modelForId (36));
            case 1850: return hasExtendedRange(device) ? modelForId (40) : modelForId (38);
            case 2000: return hasExtendedRange(device) ? modelForId (31) : modelForId (37);
            case 2200: return hasExtendedRange(device) ? modelForId (42) : modelForId (48);
            case 2500: return hasExtendedRange(device) ? modelForId (41) : modelForId (39);
            case 3000: return isHighCurrent (device) ? (hasExtendedRange(device) ? modelForId (43) : modelForId (49)) : (hasExtendedRange(device) ? modelForId (44) : modelForId (50));
            case 3700: return hasExtendedRange(device) ? modelForId (46) : modelForId (52);
            case 4000: return hasExtendedRange(device) ? modelForId (45) : modelForId (51);
            case 4500: return hasExtendedRange(device) ? modelForId (56) : modelForId (54);
            case 5000: return hasExtendedRange(device) ? modelForId (47) : modelForId (53);
            case 5500: return hasExtendedRange(device) ? modelForId (58) : modelForId (64);
            case 6000: return hasExtendedRange(device) ? modelForId (57) : modelForId (55);
            case 7500: return isHighCurrent (device) ? (hasExtendedRange(device) ? modelForId (59) : modelForId (65)) : (hasExtendedRange(device) ? modelForId (60) : modelForId (66));
            case 9000: return hasExtendedRange(device) ? modelForId (62) : modelForId (68);
            case 10000: return hasExtendedRange(device) ? modelForId (61) : modelForId (67);
            case 11000: return modelForId (70);
            case 12000: return modelForId (69);
            case 13200: return modelForId (72);
            case 15000: return hasExtendedRange(device) ? modelForId (63) : modelForId (69);
            case 16000: return isHighCurrent (device) ? modelForId (71) : modelForId (74);
            case 20000: return modelForId (73);
            case 25000: return modelForId (75);
            default: 
            {
                return Model.UNKNOWN;
            }         
        }
    }

    private static Model modelForId (int id)
    {
        // Searches by getId rather than by array position, so ids and positions need not line up.
        // An id with no entry gives Model.UNKNOWN.
        for (int i=0; i < MODELS.length; i++)
        {
            if (MODELS[i].getId() == id)
            {
                return MODELS[i];
            }
        }
        return Model.UNKNOWN;
    }

    private static boolean hasExtendedRange (Device device)
        throws IOException
    {
        int range = (int)device.readValue (0x0087, Parameter.VALUE);
        // Strictly greater, so a reading of exactly 250 counts as not extended.
        return (range > 250);
    }

    private static boolean isHighCurrent (Device device)
        throws IOException
    {
        int current = (int)device.readValue (0x0089, Parameter.VALUE);
        // Strictly greater, so 55 itself is not high current. lowerFbePollPeriod applies the same
        // threshold to the cached value.
        return (current > 55);
    }

    DeviceODP$V220 (DeviceAddress address, int chan, Model model)
    {
        super (address, model, DeviceODP.SW_V220);
        initParameters (defaultParams);
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, model));
        resetAll();
    }

    @Override
    public String getModelNote()
    {
        return Toolbox.getString ("ODP_MODEL_NOTES");
    }

    @Override
    public boolean lowerFbePollPeriod()
    {
        // Uses the cached parameter, not a device read. The parameter is dereferenced without a
        // null check, so 0x0089 must be in the loaded parameter set.
        Parameter param = getParameter (0x0089);
        int value = (int)param.getValue();
        return (value > 55);
    }

    /**
     * Loaded once when the class is initialized, before any constructor runs, and shared by every
     * 2.20 instance. It reads the 2.21 description file.
     */
    private static ConnectionRegistry defaultParams =
        DataLoader.loadParameters 
        ("com/briririx/savvy/data/type07v221.txt",
         DeviceODP.SW_V220,
         DeviceODP.paramComparator);
}
