/*
 * Provides the behaviour shared by all ODP device classes and the entry point that builds them.
 * create probes the device, reads the software version and picks a version subclass. That subclass
 * gets its model from findModel, which decodes words 0xC, 0xD and 0xE against MODELS, or from
 * DeviceODP$V220 for 2.20. Each instance keeps the model and version given to its constructor.
 * Images and icons derived from the model are cached and cleared together when a phantom's model
 * changes. resolveBase translates codes from one version's numbering to another's, and the
 * connection pair ids depend on whether the version is below 3.00.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.ui.ProgressListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;

abstract public class DeviceODP extends Device
{
    static final Device$SoftwareVersion SW_V220 = new Device$SoftwareVersion (220, "2.20");
    static final Device$SoftwareVersion SW_V221 = new Device$SoftwareVersion (221, "2.21");
    static final Device$SoftwareVersion SW_V222 = new Device$SoftwareVersion (222, "2.22");
    static final Device$SoftwareVersion SW_V300 = new Device$SoftwareVersion (300, "3.00");
    static final Device$SoftwareVersion SW_V301 = new Device$SoftwareVersion (301, "3.01");
    static final Device$SoftwareVersion SW_V310 = new Device$SoftwareVersion (310, "3.10");

    public static final Device$SoftwareVersion DEFAULT_VERSION = SW_V310;
    
    /**
     * Ordered by ascending code. getSoftwareVersionsForPhantoms hands out this same array for
     * every device type.
     */
    public static final Device$SoftwareVersion[] ALL_VERSIONS =
        {SW_V220, SW_V221, SW_V222, 
         SW_V300, SW_V301, SW_V310};

    public static int getSoftwareVersionParameterId()
    {
        // create reads this id to choose the subclass, and mapBase uses it as the key into its
        // parameter map.
        return 0x000F; 
    }
    

    // Indexed by model id.
    static final SeriesEModel MODELS[] = {
        // Frame 1
        new SeriesEModel (0,   "ODP-12037-IN", 1,    .37, 0, 1,     37,  230),
        new SeriesEModel (1,   "ODP-12005-US", 1,    .50, 1, 1,      5,  230),
        new SeriesEModel (2,   "ODP-12075-IN", 1,    .75, 0, 1,     75,  230),
        new SeriesEModel (3,   "ODP-12010-US", 1,   1.00, 1, 1,      1,  230),
        
        // Frame 2
        new SeriesEModel (4,   "ODP-22150-IN", 2,   1.50, 0, 1,     15,  230),
        new SeriesEModel (5,   "ODP-22020-US", 2,   2.00, 1, 1,      2,  230),
        new SeriesEModel (6,   "ODP-22220-IN", 2,   2.20, 0, 1,     22,  230),
        new SeriesEModel (7,   "ODP-22030-US", 2,   3.00, 1, 1,      3,  230),
        new SeriesEModel (8,   "ODP-24075-IN", 2,    .75, 0, 1,     75,  400),
        new SeriesEModel (9,   "ODP-24010-US", 2,   1.00, 1, 1,      1,  460),
        new SeriesEModel (10,  "ODP-24150-IN", 2,   1.50, 0, 1,     15,  400),
        new SeriesEModel (11,  "ODP-24020-US", 2,   2.00, 1, 1,      2,  460),
        new SeriesEModel (12,  "ODP-24220-IN", 2,   2.20, 0, 1,     22,  400),
        new SeriesEModel (13,  "ODP-24030-US", 2,   3.00, 1, 1,      3,  460),
        new SeriesEModel (14,  "ODP-24040-IN", 2,   4.00, 0, 1,      4,  400),
        new SeriesEModel (15,  "ODP-24050-US", 2,   5.00, 1, 1,      5,  460),

        // Frame 3
        new SeriesEModel (16,  "ODP-32030-IN", 3,   3.00, 0, 1,      3,  230),
        new SeriesEModel (17,  "ODP-32040-US", 3,   4.00, 1, 1,      4,  230),
        new SeriesEModel (18,  "ODP-32040-IN", 3,   4.00, 0, 1,      4,  230),
        new SeriesEModel (19,  "ODP-32050-US", 3,   5.00, 1, 1,      5,  230),
        new SeriesEModel (20,  "ODP-32055-IN", 3,   5.50, 0, 1,     55,  230),
        new SeriesEModel (21,  "ODP-32075-US", 3,   7.50, 1, 1,     75,  230),
        new SeriesEModel (22,  "ODP-32075-IN", 3,   7.50, 0, 0,     75,  230),
        new SeriesEModel (23,  "ODP-32100-US", 3,  10.00, 1, 0,     10,  230),
        new SeriesEModel (24,  "ODP-34055-IN", 3,   5.50, 0, 1,     55,  400),
        new SeriesEModel (25,  "ODP-34075-US", 3,   7.50, 1, 1,     75,  460),
        new SeriesEModel (26,  "ODP-34075-IN", 3,   7.50, 0, 1,     75,  400),
        new SeriesEModel (27,  "ODP-34100-US", 3,  10.00, 1, 1,     10,  460),
        new SeriesEModel (28,  "ODP-34110-IN", 3,  11.00, 0, 1,     11,  400),
        new SeriesEModel (29,  "ODP-34150-US", 3,  15.00, 1, 1,     15,  460),
        new SeriesEModel (30,  "ODP-34150-IN", 3,  15.00, 0, 1,     15,  400),
        new SeriesEModel (31,  "ODP-34200-US", 3,  20.00, 1, 1,     20,  460),

        // Frame 4
        new SeriesEModel (32,  "ODP-42075-IN", 4,   7.50, 0, 1,     75,  230),
        new SeriesEModel (33,  "ODP-42100-US", 4,  10.00, 1, 1,     10,  230),
        new SeriesEModel (34,  "ODP-42110-IN", 4,  11.00, 0, 1,     11,  230),
        new SeriesEModel (35,  "ODP-42150-US", 4,  15.00, 1, 1,     15,  230),
        new SeriesEModel (36,  "ODP-42150-IN", 4,  15.00, 0, 1,     15,  230),
        new SeriesEModel (37,  "ODP-42200-US", 4,  20.00, 1, 1,     20,  230),
        new SeriesEModel (38,  "ODP-42185-IN", 4,  18.50, 0, 1,    185,  230),
        new SeriesEModel (39,  "ODP-42250-US", 4,  25.00, 1, 1,     25,  230),
        new SeriesEModel (40,  "ODP-44185-IN", 4,  18.50, 0, 1,    185,  400),
        new SeriesEModel (41,  "ODP-44250-US", 4,  25.00, 1, 1,     25,  460),
        new SeriesEModel (42,  "ODP-44220-IN", 4,  22.00, 0, 1,     22,  400),
        new SeriesEModel (43,  "ODP-44300-US", 4,  30.00, 1, 1,     30,  460),
        new SeriesEModel (44,  "ODP-44300-IN", 4,  30.00, 0, 1,     30,  400),
        new SeriesEModel (45,  "ODP-44400-US", 4,  40.00, 1, 1,     40,  460),
        new SeriesEModel (46,  "ODP-44370-IN", 4,  37.00, 0, 1,     37,  400),
        new SeriesEModel (47,  "ODP-44500-US", 4,  50.00, 1, 1,     50,  460),

        // Frame 5
        new SeriesEModel (48,  "ODP-52220-IN", 5,  22.00, 0, 1,     22,  230),
        new SeriesEModel (49,  "ODP-52300-US", 5,  30.00, 1, 1,     30,  230),
        new SeriesEModel (50,  "ODP-52300-IN", 5,  30.00, 0, 1,     30,  230),
        new SeriesEModel (51,  "ODP-52400-US", 5,  40.00, 1, 1,     40,  230),
        new SeriesEModel (52,  "ODP-52370-IN", 5,  37.00, 0, 1,     37,  230),
        new SeriesEModel (53,  "ODP-52500-US", 5,  50.00, 1, 1,     50,  230),
        new SeriesEModel (54,  "ODP-52450-IN", 5,  45.00, 0, 1,     45,  230),
        new SeriesEModel (55,  "ODP-52600-US", 5,  60.00, 1, 1,     60,  230),
        new SeriesEModel (56,  "ODP-54450-IN", 5,  45.00, 0, 1,     45,  400),
        new SeriesEModel (57,  "ODP-54600-US", 5,  60.00, 1, 1,     60,  460),
        new SeriesEModel (58,  "ODP-54550-IN", 5,  55.00, 0, 1,     55,  400),
        new SeriesEModel (59,  "ODP-54750-US", 5,  75.00, 1, 1,     75,  460),
        new SeriesEModel (60,  "ODP-54750-IN", 5,  75.00, 0, 1,     75,  400),
        new SeriesEModel (61,  "ODP-54100-US", 5, 100.00, 1, 1,    100,  460),
        new SeriesEModel (62,  "ODP-54900-IN", 5,  90.00, 0, 1,     90,  400),
        new SeriesEModel (63,  "ODP-54150-US", 5, 150.00, 1, 0,    150,  460),

        // Frame 6
        new SeriesEModel (64,  "ODP-62055-IN", 6,  55.00, 0, 1,     55,  230),
        new SeriesEModel (65,  "ODP-62075-US", 6,  75.00, 1, 1,     75,  230),
        new SeriesEModel (66,  "ODP-62075-IN", 6,  75.00, 0, 1,     75,  230),
        new SeriesEModel (67,  "ODP-62100-US", 6, 100.00, 1, 1,    100,  230),
        new SeriesEModel (68,  "ODP-62090-IN", 6,  90.00, 0, 1,     90,  230),
        new SeriesEModel (69,  "ODP-62120-US", 6, 120.00, 1, 1,    120,  230),
        new SeriesEModel (70,  "ODP-64110-IN", 6, 110.00, 0, 1,    110,  400),
        new SeriesEModel (71,  "ODP-64160-US", 6, 160.00, 1, 0,    160,  460),
        new SeriesEModel (72,  "ODP-64132-IN", 6, 132.00, 0, 1,    132,  400),
        new SeriesEModel (73,  "ODP-64200-US", 6, 200.00, 1, 0,    200,  460),
        new SeriesEModel (74,  "ODP-64160-IN", 6, 160.00, 0, 1,    160,  400),
        new SeriesEModel (75,  "ODP-64250-US", 6, 250.00, 1, 0,    250,  460),

        // Further models, mixed frame sizes
        new SeriesEModel (76,  "ODP-12150-IN", 1,   1.50, 0, 1,     15,  230),
        new SeriesEModel (77,  "ODP-12020-US", 1,   2.00, 1, 1,      2,  230),
        new SeriesEModel (78,  "ODP-54120-US", 5, 150.00, 1, 1,    150,  460),
        new SeriesEModel (79,  "ODP-64150-US", 6, 160.00, 1, 1,    160,  460),
        new SeriesEModel (80,  "ODP-64175-US", 6, 200.00, 1, 1,    200,  460),
        new SeriesEModel (81,  "ODP-64210-US", 6, 250.00, 1, 1,    250,  460),
        new SeriesEModel (82,  "ODP-25075-IN", 2,    .75, 0, 1,     75,  575),
        new SeriesEModel (83,  "ODP-25010-US", 2,   1.00, 1, 1,      1,  575),
        new SeriesEModel (84,  "ODP-25150-IN", 2,   1.50, 0, 1,     15,  575),
        new SeriesEModel (85,  "ODP-25020-US", 2,   2.00, 1, 1,      2,  575),
        new SeriesEModel (86,  "ODP-25220-IN", 2,   2.20, 0, 1,     22,  575),
        new SeriesEModel (87,  "ODP-25030-US", 2,   3.00, 1, 1,      3,  575),
        new SeriesEModel (88,  "ODP-25370-IN", 2,   3.70, 0, 1,     37,  575),
        new SeriesEModel (89,  "ODP-25050-US", 2,   5.00, 1, 1,      5,  575),
        new SeriesEModel (90,  "ODP-25550-IN", 2,   5.50, 0, 1,     55,  575),
        new SeriesEModel (91,  "ODP-25075-US", 2,   7.50, 1, 1,     75,  575),
        new SeriesEModel (92,  "ODP-35075-IN", 3,   7.50, 0, 1,     75,  575),
        new SeriesEModel (93,  "ODP-35100-US", 3,  10.00, 1, 1,     10,  575),
        new SeriesEModel (94,  "ODP-35110-IN", 3,  11.00, 0, 1,     11,  575),
        new SeriesEModel (95,  "ODP-35150-US", 3,  15.00, 1, 1,     15,  575),
        new SeriesEModel (96,  "ODP-35150-IN", 3,  15.00, 0, 1,     15,  575),
        new SeriesEModel (97,  "ODP-35200-US", 3,  20.00, 1, 1,     20,  575),
        new SeriesEModel (98,  "ODP-45220-IN", 4,  22.00, 0, 1,     22,  575),
        new SeriesEModel (99,  "ODP-45300-US", 4,  30.00, 1, 1,     30,  575),
        new SeriesEModel (100, "ODP-45300-IN", 4,  30.00, 0, 1,     30,  575),
        new SeriesEModel (101, "ODP-45400-US", 4,  40.00, 1, 1,     40,  575),
        new SeriesEModel (102, "ODP-45450-IN", 4,  45.00, 0, 1,     45,  575),
        new SeriesEModel (103, "ODP-45600-US", 4,  60.00, 1, 1,     60,  575),
        new SeriesEModel (104, "ODP-55550-IN", 5,  55.00, 0, 1,     55,  525),
        new SeriesEModel (105, "ODP-55750-IN", 5,  75.00, 0, 1,     75,  525),
        new SeriesEModel (106, "ODP-55900-IN", 5,  90.00, 0, 1,     90,  525),
        new SeriesEModel (107, "ODP-65132-IN", 6, 132.00, 0, 1,    132,  525),
        new SeriesEModel (108, "ODP-65160-IN", 6, 160.00, 0, 1,    160,  525),
        new SeriesEModel (109, "ODP-65200-IN", 6, 200.00, 0, 1,    200,  525)};

    public static SeriesEModel[] getInternationalModels ()
    {
        // Returns the table itself, not a copy, so anything a caller writes into it is seen by
        // every later caller.
        return modelTable;
    }

    /**
     * Refers into MODELS by array position, so inserting or reordering MODELS entries changes what
     * this table lists. Static initializers run in source order, so this table and phantomTable
     * must stay below MODELS, or they would read a null array.
     */
    private static final SeriesEModel modelTable[] = {
        MODELS[0], MODELS[2],   MODELS[76], 
        MODELS[4],  MODELS[6],  MODELS[16], MODELS[18], MODELS[20], 
        MODELS[32], MODELS[34], MODELS[36], MODELS[38], MODELS[48], 
        MODELS[50], MODELS[52], MODELS[54], MODELS[64], MODELS[66], 
        MODELS[68], MODELS[22], MODELS[8],  MODELS[10], MODELS[12], 
        MODELS[14], MODELS[24], MODELS[26], MODELS[28], MODELS[30], 
        MODELS[40], MODELS[42], MODELS[44], MODELS[46], MODELS[56], 
        MODELS[58], MODELS[60], MODELS[62], MODELS[70], MODELS[72], 
        MODELS[74], MODELS[82], MODELS[104], MODELS[84], 
        MODELS[105], MODELS[86], MODELS[106], MODELS[88], MODELS[107],
        MODELS[90], MODELS[108], MODELS[92],  MODELS[109],  
        MODELS[94], MODELS[96], MODELS[98], MODELS[100], MODELS[102]};


    /**
     * Follows the same positional rule as modelTable. getUsModels returns this array directly.
     */
    private static final SeriesEModel[] phantomTable = {
        MODELS[1], MODELS[3], MODELS[77],
        MODELS[5],  MODELS[7],  MODELS[17], MODELS[19], MODELS[21], 
        MODELS[33], MODELS[35], MODELS[37], MODELS[39], MODELS[49], 
        MODELS[51], MODELS[53], MODELS[55], MODELS[65], MODELS[67], 
        MODELS[69], MODELS[23], MODELS[9], MODELS[11], MODELS[13], 
        MODELS[15], MODELS[25], MODELS[27], MODELS[29], MODELS[31], 
        MODELS[41], MODELS[43], MODELS[45], MODELS[47], MODELS[57], 
        MODELS[59], MODELS[61], MODELS[78], MODELS[79], MODELS[80], 
        MODELS[81], MODELS[63], 
        MODELS[71], MODELS[73], MODELS[75], MODELS[83], MODELS[85],
        MODELS[87],  MODELS[89],  MODELS[91],  MODELS[93],  MODELS[95],
        MODELS[97],  MODELS[99],  MODELS[101],  MODELS[103]};
       
    public static Device$Model findModel (Device device)
        throws IOException
    {
        // Makes three device reads: 0xD holds the raw power, 0xE the voltage, and 0xC a packed
        // word. Bits 0–3 of that word give units, bits 8–11 scaling and bits 12–15 frame size.
        // Example: word 0x3101 decodes to units 1, scaling 1 and frame size 3.
        double power = device.readValue (0xD, TransferType.UINT16_TYPE);
        int voltage = (int)device.readValue (0xE, TransferType.UINT16_TYPE);
        int word = (int)device.readValue (0xC, TransferType.UINT16_TYPE);
        int units = word & 0xF;
        int scaling = (word & 0xF00) >> 8;
        int frameSize = (word&0xF000) >> 12;
        
        // Scaling 1 divides the raw power by 10 and scaling 2 by 100; 0, 3 and any other value
        // leave it as read. Example: raw 75 with scaling 1 becomes 7.5.
        switch (scaling)
        {
            case 0:     
            {   
                break;   
            }
            case 1:     
            {   
                power = power /10;
                break;
            }
            case 2:     
            {   
                power = power /100;
                break;
            }
            case 3:     
            {   
                break;
            }
        }

        // The first entry matching all four fields wins. Power is compared by exact double
        // equality, so the scaled value must equal the table constant exactly. If nothing matches,
        // the decoded values are reported and Device$Model.UNKNOWN is returned instead of an
        // exception.
        for (int i=0; i < MODELS.length; i++)
        {
            if ((MODELS[i].phases == frameSize) &&
                (MODELS[i].power == power) &&
                (MODELS[i].heavyness == units) &&
                (MODELS[i].voltage == voltage))
            {
                return MODELS[i];
            }
        }
        Toolbox.report ((Object)
            ("Unable to find ODP model for: size = " + frameSize + 
             ", power = " + power + ", units = " + units + ", voltage = " + 
             voltage));
        return Device$Model.UNKNOWN;
    }
    

    public boolean isHorsepower()
    {
        // Reads the low nibble of the cached 0xC word, the same units field findModel decodes, and
        // answers true when it is 1. Without parameter 0xC the answer defaults to true.
        Parameter param = getParameter(0xC);
        if (param != null)
        {
            int value = (int)param.getValue();
            return (value & 0xF) == 1;
        }
        return true;
    }

    public static DeviceODP createPhantom 
        (DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion)
    {
        // Unlike create, this reads nothing from a device. The caller supplies model and version,
        // and the given number becomes the firmware channel.
        return new DeviceODP$Phantom (address, model, version, firmwareVersion);
    }

    DeviceODP (DeviceAddress address, Device$Model model, Device$SoftwareVersion sv)
    {
        // Model and version are kept in this class's own fields, which getModel and
        // getSoftwareVersion return instead of deferring to Device.
        super (address, DeviceType.ODP);
        this.model = model;
        softwareVersion = sv;
    }

    @Override
    public Device$Model getModel()
    {
        return model;
    }  

    @Override
    public void setModel (Device$Model model, ProgressListener listener)
    {
        // Only phantoms change model in place. They store the new model, apply its default
        // capabilities and drop cached images, so later requests rebuild them for the new frame
        // size. Real devices defer to Device.
        if (isPhantom())
        {
            this.model = model;
            applyModelDefaults (model.getCapabilities(), listener);
            resetPictures();
        }
        else
        {
            super.setModel (model, listener);
        }
    }

    private void resetPictures()
    {
        // All three caches are cleared together because getDefaultBadge and getExecuteIcon rebuild
        // only when their field is null. A DeviceEvent is then fired so listeners learn of the
        // change.
        picture = null;
        defaultBadge = null;
        icon = null;

        fireEvent (new DeviceEvent (this, 39));
    }
    
    @Override
    public Device$SoftwareVersion getSoftwareVersion ()
    {
        return softwareVersion;
    }

    @Override
    public int getFamilyCode()
    {
        // Family code and revision are both fixed at 32 for every ODP, whatever the software
        // version.
        return 32;
    }

    @Override
    public int getRevision()
    {
        return 32;
    }

    @Override
    public double getDefaultScale()
    {
        return 8.0;
    }

    @Override
    public int[] getExtraParameterIds()
    {
        // Supplies statusParamIds; getDefaultIds supplies alarmParamIds, which begins with the
        // same four ids.
        return statusParamIds;
    }
    
    @Override
    public int[] getDefaultIds()
    {
        return alarmParamIds;
    }

    @Override
    protected int[] getPollIds()
    {
        // Polls the paramIdsA list, the same array for every software version.
        return paramIdsA;
    }

    @Override
    protected Parameter getFallbackParam()
    {
        // Falls back to parameter 0x0006, the same id isResolvable reads to decide whether a
        // device can be identified.
        return getParameter (0x0006);
    }

    @Override
    protected int mapBase (HashMap params)
    {
        // Looks the map up with a boxed Integer key for the software version id. A missing entry
        // means 220. Otherwise the decimal text is multiplied by 100 and truncated, so "3.00"
        // gives 300. Text that is not a number throws NumberFormatException.
        String text = (String)(params.get (new Integer (getSoftwareVersionParameterId())));
        return text == null ? 220 : (int)(Double.parseDouble (text) * 100);
    }

    @Override
    protected int resolveBase (int oldVersion, int newVersion, int code)
    {
        // Code 15 always becomes 0, whichever versions are involved, and is checked before any
        // table.
        if (code == 15)
        {
            return 0;
        }
        // Only 221, 222 and the 3.x codes have tables. Version 220, unknown versions, moves within
        // the 3.x group and moves to the same version return the code unchanged. Example: going
        // from 221 to 301 uses remap221To300, so 134 becomes 225.
        switch (oldVersion) 
        {
            case 221:
            {
                switch (newVersion)
                {
                    case 222: return remap221To222 (code);
                    case 300:
                    case 301:
                    case 310: return remap221To300 (code);
                    default:  return code;
                }
            }
            case 222: 
            {
                switch (newVersion)
                {
                    case 221: return remap222To221 (code);                
                    case 300:    
                    case 301:    
                    case 310: return remap222To300 (code);
                    default:  return code;
                }
            }
            case 300:
            case 301:
            case 310: 
            {
                switch (newVersion)
                {
                    case 221: return remap300To221 (code);
                    case 222: return remap300To222 (code);
                    default:  return code;
                }
            }
            default:         
            {
                return code;
            }
        }
    }

    private int remap221To222 (int code)
    {
        // Codes with no 2.22 counterpart become 0, and unlisted codes pass through. Example: 134
        // becomes 190, 227 becomes 192 and 230 becomes 191.
        switch (code)
        {
            case 134:  return 190;
            case 190:  return 0;
            case 191:  return 0;
            case 192:  return 0;
            case 225:  return 225;
            case 226:  return 226;
            case 227:  return 192;
            case 230:  return 191;
            default:   return code;
        }
    }

    private int remap221To300 (int code)
    {
        // Example: 134 becomes 225 and 230 becomes 226. 190 to 192, 225 and 226 become 0, while
        // 227 keeps its value.
        switch (code)
        {
            case 134:  return 225;
            case 190:  return 0;
            case 191:  return 0;
            case 192:  return 0;
            case 225:  return 0;
            case 226:  return 0;
            case 227:  return 227;
            case 230:  return 226;
            default:   return code;
        }
    }

    private int remap222To221 (int code)
    {
        // Reverses remap221To222 for the codes that survive it: 190 becomes 134, 191 becomes 230
        // and 192 becomes 227. 134, 227 and 230 become 0.
        switch (code)
        {
            case 134:  return 0;
            case 190:  return 134;
            case 191:  return 230;
            case 192:  return 227;
            case 225:  return 225;
            case 226:  return 226;
            case 227:  return 0;
            case 230:  return 0;
            default:   return code;
        }
    }

    private int remap222To300 (int code)
    {
        // 134 stays, 190 to 192 move to 225 to 227, and 225, 226, 227 and 230 become 0.
        switch (code)
        {
            case 134:  return 134;
            case 190:  return 225;
            case 191:  return 226;
            case 192:  return 227;
            case 225:  return 0;
            case 226:  return 0;
            case 227:  return 0;
            case 230:  return 0;
            default:   return code;
        }
    }

    private int remap300To221 (int code)
    {
        // Reverses remap221To300: 225 becomes 134, 226 becomes 230 and 227 stays. 134, 190 to 192
        // and 230 become 0.
        switch (code)
        {
            case 134:  return 0;
            case 190:  return 0;
            case 191:  return 0;
            case 192:  return 0;
            case 225:  return 134;
            case 226:  return 230;
            case 227:  return 227;
            case 230:  return 0;
            default:   return code;
        }
    }

    private int remap300To222 (int code)
    {
        // Reverses remap222To300: 225 to 227 return to 190 to 192 and 134 stays. The other listed
        // codes become 0.
        switch (code)
        {
            case 134:  return 134;
            case 190:  return 0;
            case 191:  return 0;
            case 192:  return 0;
            case 225:  return 190;
            case 226:  return 191;
            case 227:  return 192;
            case 230:  return 0;
            default:   return code;
        }
    }



    @Override
    public String getCommandName()
    {
        return "type07/odp.dvg";
    }

    @Override
    protected Shape2 getDefaultBadge()
    {
        // The photo is built once and cached in picture. A failed load returns the superclass
        // badge without caching it, so the next call tries again.
        if (picture == null)
        {
            try 
            {
                picture = new GraphicImage 
                    (0.0, 0.0, 1.0,
                     Toolbox.getImage(photoPaths[getImageIndex()]));
            }
            catch (Exception err)
            {
                return super.getDefaultBadge();
            }
        }

        return picture;
    }

    // Index into the picture tables, taken from the model's frame size.
    protected int getImageIndex()
    {
        // Example: a model whose MODELS entry has phases 3 gives index 2. A null model, or one
        // whose id is not in MODELS, gives 0. photoPaths and gifPaths have six entries, so phases
        // must lie between 1 and 6.
        if (model != null)
        {
            for (int i=0; i < MODELS.length; i++)
            {
                if (MODELS[i].getId() == model.getId())
                {
                    return MODELS[i].phases-1;
                }
            }
        }

        return 0;
    }

    @Override
    public Icon getExecuteIcon()
    {
        if (icon == null)
        {
            // Loaded on the first call and kept. resetPictures clears it when a phantom's model
            // changes.
            icon = Toolbox.loadIcon (gifPaths[getImageIndex()]);
        }
        return icon;
    }

    @Override
    public boolean isRemovable()
    {
        // A device can be removed only while it holds user data.
        return hasUserData();
    }

    @Override
    public URL getTemplateUrl() 
        throws MalformedURLException, URISyntaxException 
    {
        // Codes of 300 and above pick the V3 template, so 3.00, 3.01 and 3.10 share it and the
        // 2.2x versions share the other.
        String path = getSoftwareVersion().code >= 300 ? 
            "type07/default-graphicsV3.dw-system" : 
            "type07/default-graphics.dw-system";
        return Toolbox.getUrl (path);
    }

    @Override
    protected boolean isRetryable (int asyncError)
    {
        switch (asyncError)
        {
            // Only async error 0x06 is retried; every other code is treated as final.
            case 0x06: return true;
            default:   return false;
        }
    }

    @Override
    public String describeDeviceError (int errCode)
    {
        switch (errCode)
        {
            case 0x01: return Toolbox.getString ("MBUS_ERRCODE_01");
            case 0x02: return Toolbox.getString ("MBUS_ERRCODE_02");
            case 0x03: return Toolbox.getString ("MBUS_ERRCODE_03");
            case 0x04: return Toolbox.getString ("MBUS_ERRCODE_04");
            case 0x05: return Toolbox.getString ("MBUS_ERRCODE_05");
            case 0x06: return Toolbox.getString ("MBUS_ERRCODE_06");
            case 0x07: return Toolbox.getString ("MBUS_ERRCODE_07");
            case 0x08: return Toolbox.getString ("MBUS_ERRCODE_08");
            case 0x40: return Toolbox.getString ("TYPE07_ERRCODE_0x40");
            case 0x41: return Toolbox.getString ("TYPE07_ERRCODE_0x41");
            case 0x42: return Toolbox.getString ("TYPE07_ERRCODE_0x42");
            case 0x43: return Toolbox.getString ("TYPE07_ERRCODE_0x43");
            case 0x44: return Toolbox.getString ("TYPE07_ERRCODE_0x44");
            case 0x45: return Toolbox.getString ("TYPE07_ERRCODE_0x45");
            case 0x46: return Toolbox.getString ("TYPE07_ERRCODE_0x46");
            case 0x47: return Toolbox.getString ("TYPE07_ERRCODE_0x47");
            case 0x48: return Toolbox.getString ("TYPE07_ERRCODE_0x48");
            case 0x49: return Toolbox.getString ("TYPE07_ERRCODE_0x49");
            // Unlisted codes get the localized unknown-code text followed by the code in decimal;
            // for example, 0x10 appends 16.
            default:   return Toolbox.getString ("ERRCODE_UNKNOWN") + errCode;
        }
    }

    // Parameter id pairs; software versions before 3.00 use the short list.
    private static final int shortPairs[][] = {
        {0x0400, 0x0401},
        {0x0402, 0x0403},
        {0x0404, 0x0405}};

    /**
     * Five pairs for versions other than 2.20 to 2.22; the first three equal shortPairs.
     */
    private static final int longPairs[][] = {
        {0x0400, 0x0401},
        {0x0402, 0x0403},
        {0x0404, 0x0405},
        {0x0406, 0x0407},
        {0x0408, 0x0409}};


    private int[][] getConnectionPairs()
    {
        // Chosen by version code, so any code outside 220 to 222, including unknown ones, gets the
        // long list.
        switch (getSoftwareVersion().code)
        {
            case 220: 
            case 221: 
            case 222: return shortPairs;
            default:  return longPairs;
        }
    }

    @Override
    public void addExtraItems (List params)
    {
        int[][] pairs = getConnectionPairs();
        for (int i=0; i < pairs.length; i++)
        {
            // Each pair becomes one ConnectionPair built from the two cached parameters. The list
            // grows by three for 2.2x devices and by five for the others.
            params.add (new ConnectionPair 
                (getParameter(pairs[i][0]), getParameter(pairs[i][1])));
        }
    }

    @Override
    public List getParameterItems (int id)
    {
        int[][] pairs = getConnectionPairs();

        List returnValues = super.getParameterItems (id);
        for (int i=0; i < pairs.length; i++)
        {
            // Matches only the second id of a pair. For 0x0403, the pair 0x0402/0x0403 is appended
            // to the superclass list; getRelatedItems matches the first id instead.
            if (id == pairs[i][1])
            {
                returnValues.add (new ConnectionPair 
                    (getParameter(pairs[i][0]), getParameter(pairs[i][1])));
            }
        }
        return returnValues;
    }
    
    @Override
    public List getRelatedItems (int id)
    {
        int[][] pairs = getConnectionPairs();

        List returnValues = super.getRelatedItems (id);
        for (int i=0; i < pairs.length; i++)
        {
            // Matches the first id. For example, 0x0404 appends the pair 0x0404/0x0405.
            if (id == pairs[i][0])
            {
                returnValues.add (new ConnectionPair 
                    (getParameter(pairs[i][0]), getParameter(pairs[i][1])));
            }
        }
        return returnValues;
    }

    @Override
    public boolean isFbeCapable()
    {
        return true;
    }

    @Override
    public boolean supportsDataViews()
    {
        return true;
    }

    /**
     * The data views of 2.20 and 2.21 share one file; 2.22 and 3.x each have their own.
     */
    @Override
    public String getDataViewPath()
    {
        // Every code other than 220, 221 and 222, including 300, 301 and 310, ends on the v300
        // file.
        String path = "com/briririx/savvy/data/type07v300fb.txt";
        if (softwareVersion.code == 222)
        {
            path = "com/briririx/savvy/data/type07v222fb.txt";
        }
        else if ((softwareVersion.code == 221) ||
                 (softwareVersion.code == 220))
        {
            path = "com/briririx/savvy/data/type07v221fb.txt";
        }
        return path;
    }
    
    /**
     * Set in the constructor; only setModel on a phantom replaces it.
     */
    private Device$Model model;
    /**
     * Set only in the constructor. getConnectionPairs, getTemplateUrl and getDataViewPath all
     * branch on its code.
     */
    private Device$SoftwareVersion softwareVersion;

    static final Comparator PARAMETER_ORDER = Parameter.COMPARATOR;

    // Polled parameter ids
    private static final int[] paramIdsA = {
        0x000B,
        0x008C,
        0x008F,
        0x0099,
        0x009B,
        0x00B1,
        0x00CC};
       
    private static final int[] statusParamIds = {
        0x00A6,
        0x0089,
        0x0081,
        0x0088,
        0x00CF};

    /**
     * Returned by getDefaultIds. It includes 0xC, 0xD and 0xE, the words findModel decodes, and
     * 0x0087, 0x0089 and 0x00B6, which the 2.20 model lookup reads.
     */
    private static final int[] alarmParamIds = {
        0x00A6,
        0x0089,
        0x0081,
        0x0088,
        0x000C,
        0x000D,
        0x000E,
        0x0087,
        0x008B,
        0x00B6,
        0x00CB,
        0x00D1,
        0x00D2,
        0x00D3,
        0x00D4,
        0x00DB,
        0x00DC};

    // Some phantoms/ODPs share the same photograph/icon
    private static final String photoPaths[] = {
         "type07/odp-1.jpg",
         "type07/odp-2.jpg",
         "type07/odp-3.jpg",
         "type07/odp-4.jpg",
         "type07/odp-5.jpg",
         "type07/odp-5.jpg"};

    /**
     * getImageIndex indexes it the same way as photoPaths. The last two entries name the same
     * file, so frame sizes 5 and 6 share an icon.
     */
    private static final String gifPaths[] = {
         "type07/odp-1.gif",
         "type07/odp-2.gif",
         "type07/odp-3.gif",
         "type07/odp-4.gif",
         "type07/odp-5.gif",
         "type07/odp-5.gif"};

    /**
     * Six entries indexed like photoPaths, again with the last two identical.
     */
    static final String PHANTOM_IMAGES[] = {
         "type07/odp-1-phantom.jpg",
         "type07/odp-2-phantom.jpg",
         "type07/odp-3-phantom.jpg",
         "type07/odp-4-phantom.jpg",
         "type07/odp-5-phantom.jpg",
         "type07/odp-5-phantom.jpg"};

    /**
     * Filled on first use by getDefaultBadge and cleared by resetPictures.
     */
    protected Shape2 picture = null;
    protected Shape2 defaultBadge = null;
    static Shape2 UNKNOWN_BADGE = null;

    protected Icon icon = null;

public static ParameterTable getDefaultParameters()
{
    return DeviceODP$V310.registry;
}

public static SeriesEModel[] getUsModels ()
{
    // Returns the phantomTable array itself, so changes made by callers are shared.
    return phantomTable;
}

public static Device$SoftwareVersion getSoftwareVersionForValue (double code)
{
    // The default label sits on the 220 case, so any code not listed, such as 0 or 250, gives
    // SW_V220. The value is multiplied by 100 and truncated, so 3.0 gives 300.
    switch ((int)(code * 100))
    {
        default:
        case 220: return SW_V220;
        case 221: return SW_V221;
        case 222: return SW_V222;
        case 300: return SW_V300;
        case 301: return SW_V301;
        case 310: return SW_V310;
    }
}

public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms (int dt)
{
    // The device type argument is ignored; all six versions are always offered.
    return ALL_VERSIONS;
}

public static DeviceODP create (Device$Factory factory)
    throws IOException
{
    // A device that fails the probe read of id 6 becomes DeviceODP$Unresolved instead of a version
    // class.
    if (isResolvable (factory))
    {
        int version = 220;
        // A failed version read only produces a warning and keeps 220, so the device is then built
        // as a 2.20 ODP.
        try 
        {
            version = (int)factory.readValue (getSoftwareVersionParameterId(), TransferType.UINT16_TYPE);
        }
        catch (Exception err)
        {
            Toolbox.warn ("unable to read ODP software version, assuming v2.20");
        }
        
        // 2.20 gets its model through DeviceODP$V220 and the other listed versions through
        // findModel. Any other code builds DeviceODP$Unknown without reading a model. The
        // factory's revision code is passed as the firmware channel.
        switch (version)
        {
            case 220:  return new DeviceODP$V220 (factory.getAddress(), factory.getRevisionCode(), DeviceODP$V220.modelFor(factory));
            case 221:  return new DeviceODP$V221 (factory.getAddress(), factory.getRevisionCode(), DeviceODP.findModel(factory));
            case 222:  return new DeviceODP$V222 (factory.getAddress(), factory.getRevisionCode(), DeviceODP.findModel(factory));
            case 300:  return new DeviceODP$V300 (factory.getAddress(), factory.getRevisionCode(), DeviceODP.findModel(factory));
            case 301:  return new DeviceODP$V301 (factory.getAddress(), factory.getRevisionCode(), DeviceODP.findModel(factory));
            case 310:  return new DeviceODP$V310 (factory.getAddress(), factory.getRevisionCode(), DeviceODP.findModel(factory));
            default:   return new DeviceODP$Unknown (factory.getAddress(), factory.getRevisionCode());
        }
    }
    return new DeviceODP$Unresolved (factory);
}

private static boolean isResolvable (Device$Factory factory)
{
    try 
    {
        // Any exception, not only IOException, counts as unresolvable, and the value read is
        // discarded.
        factory.readValue (6, TransferType.UINT16_TYPE);
        return true;
    }
    catch (Exception err)
    {
        return false;
    }
}

}
