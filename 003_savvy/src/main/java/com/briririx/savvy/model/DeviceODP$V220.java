/*
 * Represents a v2.20 ODP. One parameter table, read from the v2.21 table file but tagged
 * VERSION_220, is loaded at class initialization and shared by every instance. The constructor
 * sets that table, then an action for the bus address, then calls finishInit. modelFromDevice
 * reads parameter 182 from a live device and, for most values, refines the choice with threshold
 * tests on parameters 135 and 137, then looks the result up by code in the models array.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;

/**
 * A DeviceODP instance representing a v2.20 ODP, which uses the v2.21 parameter table file.
 */
public class DeviceODP$V220 extends DeviceODP
{
    /**
     * Built once when the class loads and given to each instance, so every v2.20 device holds the
     * same table object.
     */
    private static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type07v221.txt", VERSION_220, Parameter.nameComparator);

    // Maps the value of parameter 182, qualified by parameters 135 and 137, to a model.
    private static Device$Model modelFromDevice(Device d)
    {
        // The float reading is truncated to int before matching, so a reading of 299.9 becomes
        // 299, matches no case and yields UNKNOWN.
        int pkw = (int)d.readValue(182, TransferType.floatXfer);
        switch (pkw)
        {
            case 37   : return findModelByCode( 0);
            case 50   : return findModelByCode( 1);
            case 75   : return exceedsParam135(d) ? findModelByCode( 8) : findModelByCode( 2);
            case 100  : return exceedsParam135(d) ? findModelByCode( 9) : findModelByCode( 3);
            case 150  : return exceedsParam135(d) ? findModelByCode(10) : findModelByCode( 4);
            case 200  : return exceedsParam135(d) ? findModelByCode(11) : findModelByCode( 5);
            case 220  : return exceedsParam135(d) ? findModelByCode(12) : findModelByCode( 6);
            // For 300 the parameter 137 test comes first: 137 at 60 with 135 at 300 gives code 13,
            // 137 at 60 with 135 at 200 gives code 7, and 137 at 40 gives code 16 whatever 135
            // holds.
            case 300  : if (exceedsParam137(d)) return exceedsParam135(d) ? findModelByCode(13) : findModelByCode( 7);
                        else return findModelByCode(16);
            case 400  : if (exceedsParam137(d)) return findModelByCode(17);
                        else return exceedsParam135(d) ? findModelByCode(14) : findModelByCode(18);
            case 500  : return exceedsParam135(d) ? findModelByCode(15) : findModelByCode(19);
            case 550  : return exceedsParam135(d) ? findModelByCode(24) : findModelByCode(20);
            case 750  : if (exceedsParam137(d)) return exceedsParam135(d) ? findModelByCode(25) : findModelByCode(21);
                        else return exceedsParam135(d) ? findModelByCode(26) : findModelByCode(22);
            case 1000 : return exceedsParam135(d) ? findModelByCode(27) : findModelByCode(33);
            case 1100 : return exceedsParam135(d) ? findModelByCode(28) : findModelByCode(34);
            case 1500 : if (exceedsParam137(d)) return exceedsParam135(d) ? findModelByCode(29) : findModelByCode(35);
                        else return exceedsParam135(d) ? findModelByCode(30) : findModelByCode(36);
            case 1850 : return exceedsParam135(d) ? findModelByCode(40) : findModelByCode(38);
            case 2000 : return exceedsParam135(d) ? findModelByCode(31) : findModelByCode(37);
            case 2200 : return exceedsParam135(d) ? findModelByCode(42) : findModelByCode(48);
            case 2500 : return exceedsParam135(d) ? findModelByCode(41) : findModelByCode(39);
            case 3000 : if (exceedsParam137(d)) return exceedsParam135(d) ? findModelByCode(43) : findModelByCode(49);
                        else return exceedsParam135(d) ? findModelByCode(44) : findModelByCode(50);
            case 3700 : return exceedsParam135(d) ? findModelByCode(46) : findModelByCode(52);
            case 4000 : return exceedsParam135(d) ? findModelByCode(45) : findModelByCode(51);
            case 4500 : return exceedsParam135(d) ? findModelByCode(56) : findModelByCode(54);
            case 5000 : return exceedsParam135(d) ? findModelByCode(47) : findModelByCode(53);
            case 5500 : return exceedsParam135(d) ? findModelByCode(58) : findModelByCode(64);
            case 6000 : return exceedsParam135(d) ? findModelByCode(57) : findModelByCode(55);
            case 7500 : if (exceedsParam137(d)) return exceedsParam135(d) ? findModelByCode(59) : findModelByCode(65);
                        else return exceedsParam135(d) ? findModelByCode(60) : findModelByCode(66);
            case 9000 : return exceedsParam135(d) ? findModelByCode(62) : findModelByCode(68);
            case 10000: return exceedsParam135(d) ? findModelByCode(61) : findModelByCode(67);
            case 11000: return findModelByCode(70);
            case 12000: return findModelByCode(69);
            case 13200: return findModelByCode(72);
            case 15000: return exceedsParam135(d) ? findModelByCode(63) : findModelByCode(69);
            case 16000: if (exceedsParam137(d)) return findModelByCode(71);
                        else return findModelByCode(74);
            case 20000: return findModelByCode(73);
            case 25000: return findModelByCode(75);
            default   : return Device$Model.UNKNOWN;
        }
    }

    private static Device$Model findModelByCode(int code)
    {
        // Linear scan; the first entry whose code matches wins, and a code with no entry gives
        // UNKNOWN rather than null.
        for (int i=0; i<models.length; ++i)
            if (models[i].getCode() == code)
                return models[i];
        
        return Device$Model.UNKNOWN;
    }
    
    private static boolean exceedsParam135(Device d)
    {
        int v = (int) d.readValue(135, TransferType.floatXfer);
        // Strictly greater, so a truncated reading of exactly 250 counts as not exceeding.
        return v > 250;
    }

    private static boolean exceedsParam137(Device d)
    {
        int n = (int) d.readValue(137, TransferType.floatXfer);
        // Same pattern with limit 55; each call reads the device again rather than caching the
        // value.
        return n > 55;
    }

    DeviceODP$V220(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_220);
        
        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        // finishInit runs last, once both the table and the action are in place, as in every
        // sibling version constructor.
        finishInit();
    }
    
    @Override
    public String getModelNotes()
    {
        return Toolbox.getString("ODP_MODEL_NOTES");
    }

    @Override
    public boolean isLargeModel() {
    	// Uses the table's default for parameter 137, not a live reading, so the answer depends on
    	// the loaded table rather than the connected drive; the limit matches exceedsParam137.
    	return (int)getParameter(137).getDefaultValue() > 55;
    }


}
