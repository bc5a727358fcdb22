/*
 * Identifies and builds JL-family drives and supplies their shared behaviour. create reads
 * parameters 679 and 680 to pick a model entry and reads the version code from parameter 789. It
 * then constructs the matching versioned subclass, falling back to the Unknown, newest-version or
 * Unresolved variants; createPhantom builds drives without reading hardware. The static model,
 * version and image tables are shared by all instances, and the subclasses rely on VERSION_ORDER
 * and the VERSION_ constants being set here before their own static tables load. Instance methods
 * map the model's group to an image set and return fixed template, command and data-view paths.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.VersionInfo;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

public abstract class DeviceJL extends DevicePL {

    /**
     * Sixty-four entries in four runs of sixteen; the first argument counts 0 to 63 in the order
     * the entries appear in MODELS. detectModel matches each entry's minValue and maxValue against
     * parameters 679 and 680. getImageIndex reads its group, where 2, 4 and 5 select distinct
     * image sets.
     */
    private static final Setting MODEL_JLX_130 = new Setting(0,"JLX 130",2,130,true,false,30,1290,true);
    private static final Setting MODEL_JLX_170 = new Setting(1,"JLX 170",2,170,true,false,30,975,true);
    private static final Setting MODEL_JLX_220 = new Setting(2,"JLX 220",2,220,true,false,30,740,true);
    private static final Setting MODEL_JLX_270 = new Setting(3,"JLX 270",2,270,true,false,30,606,true);
    private static final Setting MODEL_JLX_370 = new Setting(4,"JLX 370",4,370,true,false,29,889,true);
    private static final Setting MODEL_JLX_450 = new Setting(5,"JLX 450",4,450,true,false,29,727,true);
    private static final Setting MODEL_JLX_530 = new Setting(6,"JLX 530",4,530,true,false,29,615,true);
    private static final Setting MODEL_JLX_615 = new Setting(7,"JLX 615",4,615,true,false,29,533,true);
    private static final Setting MODEL_JLX_700 = new Setting(8,"JLX 700",4,700,true,false,29,471,true);
    private static final Setting MODEL_JLX_780 = new Setting(9,"JLX 780",4,780,true,false,29,421,true);
    private static final Setting MODEL_JLX_860 = new Setting(10,"JLX 860",5,860,true,false,28,381,true);
    private static final Setting MODEL_JLX_1025 = new Setting(11,"JLX 1025",5,1025,true,false,28,320,true);
    private static final Setting MODEL_JLX_1190 = new Setting(12,"JLX 1190",5,1190,true,false,28,276,true);
    private static final Setting MODEL_JLX_1350 = new Setting(13,"JLX 1350",5,1350,true,false,28,242,true);
    private static final Setting MODEL_JLX_1520 = new Setting(14,"JLX 1520",5,1520,true,false,28,216,true);
    private static final Setting MODEL_JLX_1680 = new Setting(15,"JLX 1680",5,1680,true,false,28,195,true);

    private static final Setting MODEL_JL_130 = new Setting(16,"JL 130",2,130,false,false,6,1290,true);
    private static final Setting MODEL_JL_170 = new Setting(17,"JL 170",2,170,false,false,6,975,true);
    private static final Setting MODEL_JL_220 = new Setting(18,"JL 220",2,220,false,false,6,740,true);
    private static final Setting MODEL_JL_270 = new Setting(19,"JL 270",2,270,false,false,6,606,true);
    private static final Setting MODEL_JL_370 = new Setting(20,"JL 370",4,370,false,false,5,889,true);
    private static final Setting MODEL_JL_450 = new Setting(21,"JL 450",4,450,false,false,5,727,true);
    private static final Setting MODEL_JL_530 = new Setting(22,"JL 530",4,530,false,false,5,615,true);
    private static final Setting MODEL_JL_615 = new Setting(23,"JL 615",4,615,false,false,5,533,true);
    private static final Setting MODEL_JL_700 = new Setting(24,"JL 700",4,700,false,false,5,471,true);
    private static final Setting MODEL_JL_780 = new Setting(25,"JL 780",4,780,false,false,5,421,true);
    private static final Setting MODEL_JL_860 = new Setting(26,"JL 860",5,860,false,false,4,381,true);
    private static final Setting MODEL_JL_1025 = new Setting(27,"JL 1025",5,1025,false,false,4,320,true);
    private static final Setting MODEL_JL_1190 = new Setting(28,"JL 1190",5,1190,false,false,4,276,true);
    private static final Setting MODEL_JL_1350 = new Setting(29,"JL 1350",5,1350,false,false,4,242,true);
    private static final Setting MODEL_JL_1520 = new Setting(30,"JL 1520",5,1520,false,false,4,216,true);
    private static final Setting MODEL_JL_1680 = new Setting(31,"JL 1680",5,1680,false,false,4,195,true);

    private static final Setting MODEL_JLXHD_75 = new Setting(32,"JLXHD 75",2,75,true,true,30,1289,true);
    private static final Setting MODEL_JLXHD_100 = new Setting(33,"JLXHD 100",2,100,true,true,30,974,true);
    private static final Setting MODEL_JLXHD_130 = new Setting(34,"JLXHD 130",2,130,true,true,30,739,true);
    private static final Setting MODEL_JLXHD_160 = new Setting(35,"JLXHD 160",2,160,true,true,30,605,true);
    private static final Setting MODEL_JLXHD_220 = new Setting(36,"JLXHD 220",4,220,true,true,29,888,true);
    private static final Setting MODEL_JLXHD_270 = new Setting(37,"JLXHD 270",4,270,true,true,29,726,true);
    private static final Setting MODEL_JLXHD_320 = new Setting(38,"JLXHD 320",4,320,true,true,29,614,true);
    private static final Setting MODEL_JLXHD_370 = new Setting(39,"JLXHD 370",4,370,true,true,29,532,true);
    private static final Setting MODEL_JLXHD_420 = new Setting(40,"JLXHD 420",4,420,true,true,29,470,true);
    private static final Setting MODEL_JLXHD_470 = new Setting(41,"JLXHD 470",4,470,true,true,29,420,true);
    private static final Setting MODEL_JLXHD_520 = new Setting(42,"JLXHD 520",5,520,true,true,28,380,true);
    private static final Setting MODEL_JLXHD_615 = new Setting(43,"JLXHD 615",5,615,true,true,28,319,true);
    private static final Setting MODEL_JLXHD_715 = new Setting(44,"JLXHD 715",5,715,true,true,28,275,true);
    private static final Setting MODEL_JLXHD_815 = new Setting(45,"JLXHD 815",5,815,true,true,28,241,true);
    private static final Setting MODEL_JLXHD_910 = new Setting(46,"JLXHD 910",5,910,true,true,28,215,true);
    private static final Setting MODEL_JLXHD_1010 = new Setting(47,"JLXHD 1010",5,1010,true,true,28,194,true);

    private static final Setting MODEL_JLHD_75 = new Setting(48,"JLHD 75",2,75,false,true,6,1289,true);
    private static final Setting MODEL_JLHD_100 = new Setting(49,"JLHD 100",2,100,false,true,6,974,true);
    private static final Setting MODEL_JLHD_130 = new Setting(50,"JLHD 130",2,130,false,true,6,739,true);
    private static final Setting MODEL_JLHD_160 = new Setting(51,"JLHD 160",2,160,false,true,6,605,true);
    private static final Setting MODEL_JLHD_220 = new Setting(52,"JLHD 220",4,220,false,true,5,888,true);
    private static final Setting MODEL_JLHD_270 = new Setting(53,"JLHD 270",4,270,false,true,5,726,true);
    private static final Setting MODEL_JLHD_320 = new Setting(54,"JLHD 320",4,320,false,true,5,614,true);
    private static final Setting MODEL_JLHD_370 = new Setting(55,"JLHD 370",4,370,false,true,5,532,true);
    private static final Setting MODEL_JLHD_420 = new Setting(56,"JLHD 420",4,420,false,true,5,470,true);
    private static final Setting MODEL_JLHD_470 = new Setting(57,"JLHD 470",4,470,false,true,5,420,true);
    private static final Setting MODEL_JLHD_520 = new Setting(58,"JLHD 520",5,520,false,true,4,380,true);
    private static final Setting MODEL_JLHD_615 = new Setting(59,"JLHD 615",5,615,false,true,4,319,true);
    private static final Setting MODEL_JLHD_715 = new Setting(60,"JLHD 715",5,715,false,true,4,275,true);
    private static final Setting MODEL_JLHD_815 = new Setting(61,"JLHD 815",5,815,false,true,4,241,true);
    private static final Setting MODEL_JLHD_910 = new Setting(62,"JLHD 910",5,910,false,true,4,215,true);
    private static final Setting MODEL_JLHD_1010 = new Setting(63,"JLHD 1010",5,1010,false,true,4,194,true);

    /**
     * Order matters. detectModel keeps the earlier entry when two candidates are equally close,
     * and debug builds fall back to the first entry, so reordering changes which model is chosen.
     */
    private final static Setting[] MODELS = {
        MODEL_JLX_130, MODEL_JLX_170, MODEL_JLX_220, MODEL_JLX_270, MODEL_JLX_370, MODEL_JLX_450,
        MODEL_JLX_530, MODEL_JLX_615, MODEL_JLX_700, MODEL_JLX_780, MODEL_JLX_860, MODEL_JLX_1025,
        MODEL_JLX_1190, MODEL_JLX_1350, MODEL_JLX_1520, MODEL_JLX_1680,
        MODEL_JL_130,   MODEL_JL_170,   MODEL_JL_220,   MODEL_JL_270,   MODEL_JL_370,   MODEL_JL_450, 
        MODEL_JL_530,   MODEL_JL_615,   MODEL_JL_700,   MODEL_JL_780,   MODEL_JL_860,   MODEL_JL_1025, 
        MODEL_JL_1190,  MODEL_JL_1350,  MODEL_JL_1520,  MODEL_JL_1680,
        MODEL_JLXHD_75, MODEL_JLXHD_100, MODEL_JLXHD_130, MODEL_JLXHD_160, MODEL_JLXHD_220,
        MODEL_JLXHD_270, MODEL_JLXHD_320, MODEL_JLXHD_370, MODEL_JLXHD_420, MODEL_JLXHD_470,
        MODEL_JLXHD_520, MODEL_JLXHD_615, MODEL_JLXHD_715, MODEL_JLXHD_815, MODEL_JLXHD_910,
        MODEL_JLXHD_1010,
        MODEL_JLHD_75, MODEL_JLHD_100, MODEL_JLHD_130, MODEL_JLHD_160, MODEL_JLHD_220,
        MODEL_JLHD_270, MODEL_JLHD_320, MODEL_JLHD_370, MODEL_JLHD_420, MODEL_JLHD_470,
        MODEL_JLHD_520, MODEL_JLHD_615, MODEL_JLHD_715, MODEL_JLHD_815, MODEL_JLHD_910,
        MODEL_JLHD_1010
    };
    
    /**
     * Returns the same array that detectModel and getImageIndex search, not a copy.
     */
    public static Setting[] getModels() {
        return MODELS;
    }
    
    /**
     * Returns the entry whose minValue equals parameter 679 and whose maxValue equals parameter
     * 680. Without an exact pair, it takes the entry with the matching minValue whose maxValue is
     * nearest 680's reading. For example, if entries with maxValue 700 and 780 share the minValue
     * and 680 reads 760, the distances are 60 and 20, so the 780 entry wins. With no shared
     * minValue the result stays UNKNOWN.
     */
    private static Device$Model detectModel(Device df) {
        int pin680 = (int)df.readValue(680,TransferType.UINT16_TYPE);
        int pin679 = (int)df.readValue(679,TransferType.UINT16_TYPE);

        Device$Model closest = Device$Model.UNKNOWN;
        // A candidate replaces the best only when strictly closer, so ties keep the earlier entry,
        // and differences of 100000 or more are never accepted.
        int distance = 100000;
        for (int i = 0; i < MODELS.length; i++) {
            if (pin679 == MODELS[i].minValue) {
                // An exact pair ends the search at once and skips all diagnostic printing.
                if (pin680 == MODELS[i].maxValue) return MODELS[i];
                int test = Math.abs(pin680 - MODELS[i].maxValue);
                if (test < distance) {
                    closest = MODELS[i];
                    distance = test;
                }
            }
        }
        // In debug builds an unmatched drive is given the first table entry. Because closest is
        // then no longer UNKNOWN, the message below is not printed a second time.
        if (Capabilities.isDebugEnabled()&&(closest==Device$Model.UNKNOWN)) {
            System.out.println("Unknown JL/X model for PIN679 = 0x" +
                Integer.toHexString(pin679) + " and PIN680 = "+pin680);
            closest = MODELS[0];
            System.out.println("Using bogus JL/X model for debugging: "+closest);
        }
        // Outside debug builds UNKNOWN is returned, and create passes it straight to the versioned
        // constructor.
        if (closest==Device$Model.UNKNOWN) {
            System.out.println("Unknown JL/X model for PIN679 = 0x" +
                Integer.toHexString(pin679) + " and PIN680 = "+pin680);
        }
        return closest;
    }
    
    /**
     * The first read of DeviceJL$V242.template initializes that class, so the 2.42 file is parsed
     * once and every caller gets the same table.
     */
    public static ParameterTable getDefaultParameters() {
        return DeviceJL$V242.template;
    }
    
    /**
     * Only the high byte selects the list; the low byte is ignored. For example, 0x2014 & 0xFF00 =
     * 0x2000 returns the six 2.x versions, 0x0100 returns all nine phantom versions, and 0x3000
     * throws.
     */
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int familyAndRevision) {
        switch ((familyAndRevision & 0xFF00)) {
            case 0x0100:
                return PHANTOM_VERSIONS;
            case 0x1000:
                return VERSIONS_1X;
            case 0x2000:
                return VERSIONS_2X;
            default:
                throw new RuntimeException("unsupported firmware version: 0x" + Integer.toHexString(familyAndRevision));
        }
    }
    
    /**
     * Same id that create reads the version code from and that the Unresolved drive polls with
     * priority.
     */
    public static int getSoftwareVersionParameterId() {
        return 789;
    }

    /**
     * Scales the value by 100 and truncates toward zero before matching codes. For example, 1.5
     * becomes 150, matches no case and yields LATEST_VERSION, so this never returns null.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(double softwareVersion) {
        int schrodinger = (int)(softwareVersion * 100);
        switch (schrodinger) {
            case 121:
                return DeviceJL.VERSION_1_21;
            case 122:
                return DeviceJL.VERSION_1_22;
            case 123:
                return DeviceJL.VERSION_1_23;
            case 214:
                return DeviceJL.VERSION_2_14;
            case 221:
                return DeviceJL.VERSION_2_21;
            case 222:
                return DeviceJL.VERSION_2_22;
            case 223:
                return DeviceJL.VERSION_2_23;
            case 241:
                return DeviceJL.VERSION_2_41;
            case 242:
                return DeviceJL.VERSION_2_42;
            default:
                return DeviceJL.LATEST_VERSION;
        }
    }

    /**
     * Drives that report a software version get model detection and a subclass chosen by their raw
     * version code. Drives that do not become DeviceJL$Unresolved without any model reads. Every
     * versioned subclass receives getRevisionCode() as its firmwareVersion.
     */
    public static DevicePL create(Device$Factory df) {
        if (hasSoftwareVersion(df)) {
            Device$Model model = detectModel(df);
            // The UINT16 value is already the integer code, such as 214, unlike the scaled double
            // that getSoftwareVersionForValue takes. These cases must stay in step with the
            // VERSION_ constants.
            int schrodinger = (int)df.readValue(789,TransferType.UINT16_TYPE);
            switch (schrodinger) {
                case 121:
                    return new DeviceJL$V121(df.getAddress(),df.getRevisionCode(),model);
                case 122:
                    return new DeviceJL$V122(df.getAddress(),df.getRevisionCode(),model);
                case 123:
                    return new DeviceJL$V123(df.getAddress(),df.getRevisionCode(),model);
                case 214:
                    return new DeviceJL$V214(df.getAddress(),df.getRevisionCode(),model);
                case 221:
                    return new DeviceJL$V221(df.getAddress(),df.getRevisionCode(),model);
                case 222:
                    return new DeviceJL$V222(df.getAddress(),df.getRevisionCode(),model);
                case 223:
                    return new DeviceJL$V223(df.getAddress(),df.getRevisionCode(),model);
                case 241:
                    return new DeviceJL$V241(df.getAddress(),df.getRevisionCode(),model);
                case 242:
                    return new DeviceJL$V242(df.getAddress(),df.getRevisionCode(),model);
                default:
                    // An unrecognised code is printed only in debug builds; which object is
                    // returned depends on whether this is a development build.
                    if (Capabilities.isDebugEnabled())
                        System.out.println("JL/X unknown version " +
                            schrodinger);
                    if (VersionInfo.current().isDevelopmentBuild()) {
                        // Passes getRevisionCode() in the firmwareVersion slot, which is the
                        // same thing the versioned constructors receive.
                        return new DeviceJL$Unknown(df.getAddress(),
                            df.getRevisionCode());  
                    } else {
                        // fall back to the latest version
                        return new DeviceJL$V242(df.getAddress(),
                            df.getRevisionCode(),model);
                    }
            }
        } else
            return new DeviceJL$Unresolved(df);
    }
    
    /**
     * Builds a drive from caller-supplied model, version and firmware id, with no hardware reads
     * and no model detection.
     */
    public static DevicePL createPhantom(DeviceAddress address,Device$Model model,Device$SoftwareVersion version,int firmwareId) {
        return new DeviceJL$Phantom(address,model,version,firmwareId);
    }
    
    /**
     * Each code is the version number times 100. create and getSoftwareVersionForValue switch on
     * these codes, and hasHiddenTab compares against 214.
     */
    static final Device$SoftwareVersion VERSION_1_21 = new Device$SoftwareVersion(121,"1.21");
    static final Device$SoftwareVersion VERSION_1_22 = new Device$SoftwareVersion(122,"1.22");
    static final Device$SoftwareVersion VERSION_1_23 = new Device$SoftwareVersion(123,"1.23");
    static final Device$SoftwareVersion VERSION_2_14 = new Device$SoftwareVersion(214,"2.14");
    static final Device$SoftwareVersion VERSION_2_21 = new Device$SoftwareVersion(221,"2.21");
    static final Device$SoftwareVersion VERSION_2_22 = new Device$SoftwareVersion(222,"2.22");
    static final Device$SoftwareVersion VERSION_2_23 = new Device$SoftwareVersion(223,"2.23");
    static final Device$SoftwareVersion VERSION_2_41 = new Device$SoftwareVersion(241,"2.41");
    static final Device$SoftwareVersion VERSION_2_42 = new Device$SoftwareVersion(242,"2.42");
    
    /**
     * Returned by getSupportedVersions, in ascending code order.
     */
    private static final Device$SoftwareVersion[] ALL_VERSIONS = new Device$SoftwareVersion[] {
        DeviceJL.VERSION_1_21, DeviceJL.VERSION_1_22, DeviceJL.VERSION_1_23, DeviceJL.VERSION_2_14, DeviceJL.VERSION_2_21, DeviceJL.VERSION_2_22, DeviceJL.VERSION_2_23, DeviceJL.VERSION_2_41, DeviceJL.VERSION_2_42
    };
    
    /**
     * Result of getSoftwareVersionForValue for any unmatched value. create's non-development
     * fallback builds the same version through DeviceJL$V242.
     */
    public static final Device$SoftwareVersion LATEST_VERSION =  DeviceJL.VERSION_2_42; 
    private static final Device$SoftwareVersion[] VERSIONS_1X = new Device$SoftwareVersion[] {
        DeviceJL.VERSION_1_21, DeviceJL.VERSION_1_22, DeviceJL.VERSION_1_23
    };
    private static final Device$SoftwareVersion[] VERSIONS_2X = new Device$SoftwareVersion[] {
        DeviceJL.VERSION_2_14, DeviceJL.VERSION_2_21,
        DeviceJL.VERSION_2_22, DeviceJL.VERSION_2_23, DeviceJL.VERSION_2_41,
        DeviceJL.VERSION_2_42
    };
    /**
     * Filled by the static block below, which must stay after VERSIONS_1X and VERSIONS_2X. Static
     * initializers run in source order, so those arrays would otherwise still be null.
     */
    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS;
    static {
        // Concatenates the 1.x and 2.x lists, giving the same nine versions in the same order as
        // ALL_VERSIONS.
        List phantomVersions = new ArrayList(); 
        for (int i = 0; i < VERSIONS_1X.length; i++)
            phantomVersions.add(VERSIONS_1X[i]);
        for (int i = 0; i < VERSIONS_2X.length; i++)
            phantomVersions.add(VERSIONS_2X[i]);
        PHANTOM_VERSIONS = (Device$SoftwareVersion[])phantomVersions.toArray(new Device$SoftwareVersion[phantomVersions.size()]);
    }
    
    /**
     * Appended by getTemplateList after the parent's templates.
     */
    private final static ScriptSource[] MENU_ITEMS = new ScriptSource[] {
        new ScriptSource("|en|JLX Menu List",
            "com/briririx/savvy/templates/jlxMenuList.txt"),
    };
    /**
     * Indexed by getImageIndex(): 0 = size 2, 1 = size 4, 2 = size 5. All three image arrays must
     * keep three entries in that order.
     */
    private final static String[] NORMAL_IMAGES = new String[] {
        "type0F/JLX-Size2-savvy-normal.jpg",
        "type0F/JLX-Size4-savvy-normal.jpg",
        "type0F/JLX-Size5-savvy-normal.jpg"
    };
    /**
     * Uses the same three-entry size order as NORMAL_IMAGES; getExecuteIcon reads it through
     * getImageIndex.
     */
    private final static String[] ICON_IMAGES = new String[] {
        "type0F/JLX-Size2-savvy-icon.gif",
        "type0F/JLX-Size4-savvy-icon.gif",
        "type0F/JLX-Size5-savvy-icon.gif"
    };
    /**
     * Package-visible so DeviceJL$Phantom can pick its badge with the same index.
     */
    static final String[] PHANTOM_IMAGES = new String[] {
        "type0F/JLX-Size2-savvy-phantom.jpg",
        "type0F/JLX-Size4-savvy-phantom.jpg",
        "type0F/JLX-Size5-savvy-phantom.jpg"
    };
    
    /**
     * Every subclass passes this to loadParameterFileSorted. Subclass static tables load after
     * this class's static initialization, so it is already set.
     */
    static final Comparator VERSION_ORDER = Parameter.COMPARATOR;

    /**
     * Stores model and version only. Every subclass then calls initParameterTable before
     * bindFirmware, and all but DeviceJL$Unknown finish with resetDevice.
     */
    DeviceJL(DeviceAddress address,Device$Model model,Device$SoftwareVersion version) {
        super(address,DeviceType.DRIVE_JLX);
        this.model = model;
        this.version = version;
    }
    
    /**
     * Every JL drive reports all nine versions, whatever version it was built with.
     */
    @Override
    public Device$SoftwareVersion[] getSupportedVersions() {
        return ALL_VERSIONS;
    }

    @Override
    public String getModelDescription() {
        return Toolbox.getString("JL_MODEL_NOTES");
    }
    @Override
    public String getQuickStartPath() {
        return null;
    }
    @Override
    public String getCommandName() {
        return "type0F/jl.dvg";
    }
    
    /**
     * Adds the single JLX menu list to whatever list the parent returns, after its entries.
     */
    @Override
    public List getTemplateList() {
        List out = super.getTemplateList();
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            out.add(MENU_ITEMS[i]);
        }
        return out;
    }

    /**
     * On success the image is cached in graphic. On failure the parent's badge is returned without
     * caching, so the next call tries the load again; the Phantom, Unknown and Unresolved drives
     * cache their fallback instead.
     */
    @Override
    protected Shape2 getDefaultBadge() {
        if (graphic == null) {
            try {
                graphic = new GraphicImage(0.0d,0.0d,1.0d,
                        Toolbox.getImage(NORMAL_IMAGES[getImageIndex()]));
            } catch (Exception e) {
                return super.getDefaultBadge();
            } 
        }
        return graphic;
    }

    // index of the image set for the model's frame size
    @Override
    protected int getImageIndex() {
        // A null model uses the size-2 images.
        if (model == null)
            return 0;
        // Finds the MODELS entry with the same id and maps its group 2, 4 or 5 to index 0, 1 or 2.
        // A model with no matching id, or any other group, gets 0; for example, a group 4 entry
        // selects the Size4 images.
        for (int i = 0; i < MODELS.length; i++) {
            Setting model = MODELS[i];
            if (this.model.getId() == model.getId()) {
                switch (model.group) {
                case 2: return 0;
                case 4: return 1;
                case 5: return 2;
                default: return 0;
                } 
            }
        }
        return 0;
    }

    @Override
    public Icon getExecuteIcon() {
        // The image index is read only on the first call, while icon is still null; the result is
        // kept in icon afterwards.
        if (icon == null) {
            icon = Toolbox.getIcon(ICON_IMAGES[getImageIndex()]);
        }
        return icon;
    }
    
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl("type0F/default-graphics.dw-system");
    }
    
    /**
     * No JL drive uses marshaled polling; DeviceJL$Unresolved repeats the same answer.
     */
    @Override
    public boolean supportsMarshaledPoll() {
        return false;
    }
    
    /**
     * True for codes 214 and above, so every 2.x version has the hidden tab and 1.21 to 1.23 do
     * not; for example, 123 >= 214 is false.
     */
    @Override
    public boolean hasHiddenTab() {
        return (version.code >= 214);
    }
    
    @Override
    public boolean supportsDataViews() {
        return true;
    }
    
    /**
     * Data views come from type0Ffb.txt, a different file from the type0F.txt table the subclasses
     * load.
     */
    @Override
    public String getDataViewPath() {
        return "com/briririx/savvy/data/type0Ffb.txt";
    }

}
