/*
 * Holds the shared logic for the JL device family and chooses which concrete subclass to build.
 * create reads PIN679 and PIN680 to look up a model in a 64-entry table, then reads PIN789 to pick
 * a firmware-specific subclass, falling back to an unknown or unresolved variant; createPhantom
 * builds offline copies. The static tables for models, firmware versions and images are shared by
 * all instances. The picture, icon and function-block list are built lazily and cached per
 * instance. Every subclass constructor calls initParameters and attachFirmware after this
 * constructor has stored the model and version.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * I model the JL, JL/HD, JLX, and JLX/HD.
 */

public abstract class DeviceJL extends DevicePL {

    /**
     * There are sixty-four entries in four groups of sixteen. The first argument runs from 0 to 63
     * in declaration order, which is also the order MODELS lists them in, so MODELS[i] has first
     * argument i.
     */
    private static final Setting
            JLX_130     = new Setting(0,  "JLX 130", 2, 130,   true,  false, 30, 1290, true),
            JLX_170     = new Setting(1,  "JLX 170", 2, 170,   true,  false, 30, 975, true),
            JLX_220     = new Setting(2,  "JLX 220", 2, 220,   true,  false, 30, 740, true),
            JLX_270     = new Setting(3,  "JLX 270", 2, 270,   true,  false, 30, 606, true),
            JLX_370     = new Setting(4,  "JLX 370", 4, 370,   true,  false, 29, 889, true),
            JLX_450     = new Setting(5,  "JLX 450", 4, 450,   true,  false, 29, 727, true),
            JLX_530     = new Setting(6,  "JLX 530", 4, 530,   true,  false, 29, 615, true),
            JLX_615     = new Setting(7,  "JLX 615", 4, 615,   true,  false, 29, 533, true),
            JLX_700     = new Setting(8,  "JLX 700", 4, 700,   true,  false, 29, 471, true),
            JLX_780     = new Setting(9,  "JLX 780", 4, 780,   true,  false, 29, 421, true),
            JLX_860     = new Setting(10, "JLX 860", 5, 860,   true,  false, 28, 381, true),
            JLX_1025    = new Setting(11, "JLX 1025", 5, 1025, true,  false, 28, 320, true),
            JLX_1190    = new Setting(12, "JLX 1190", 5, 1190, true,  false, 28, 276, true),
            JLX_1350    = new Setting(13, "JLX 1350", 5, 1350, true,  false, 28, 242, true),
            JLX_1520    = new Setting(14, "JLX 1520", 5, 1520, true,  false, 28, 216, true),
            JLX_1680    = new Setting(15, "JLX 1680", 5, 1680, true,  false, 28, 195, true),

            JL_130      = new Setting(16, "JL 130",   2, 130,   false, false, 6,  1290, true),
            JL_170      = new Setting(17, "JL 170",   2, 170,   false, false, 6,  975, true),
            JL_220      = new Setting(18, "JL 220",   2, 220,   false, false, 6,  740, true),
            JL_270      = new Setting(19, "JL 270",   2, 270,   false, false, 6,  606, true),
            JL_370      = new Setting(20, "JL 370",   4, 370,   false, false, 5,  889, true),
            JL_450      = new Setting(21, "JL 450",   4, 450,   false, false, 5,  727, true),
            JL_530      = new Setting(22, "JL 530",   4, 530,   false, false, 5,  615, true),
            JL_615      = new Setting(23, "JL 615",   4, 615,   false, false, 5,  533, true),
            JL_700      = new Setting(24, "JL 700",   4, 700,   false, false, 5,  471, true),
            JL_780      = new Setting(25, "JL 780",   4, 780,   false, false, 5,  421, true),
            JL_860      = new Setting(26, "JL 860",   5, 860,   false, false, 4,  381, true),
            JL_1025     = new Setting(27, "JL 1025",  5, 1025,  false, false, 4,  320, true),
            JL_1190     = new Setting(28, "JL 1190",  5, 1190,  false, false, 4,  276, true),
            JL_1350     = new Setting(29, "JL 1350",  5, 1350,  false, false, 4,  242, true),
            JL_1520     = new Setting(30, "JL 1520",  5, 1520,  false, false, 4,  216, true),
            JL_1680     = new Setting(31, "JL 1680",  5, 1680,  false, false, 4,  195, true),

            JLXHD_75    = new Setting(32, "JLXHD 75",  2, 75,   true,  true, 30, 1289, true),
            JLXHD_100   = new Setting(33, "JLXHD 100", 2, 100,  true,  true, 30, 974, true),
            JLXHD_130   = new Setting(34, "JLXHD 130", 2, 130,  true,  true, 30, 739, true),
            JLXHD_160   = new Setting(35, "JLXHD 160", 2, 160,  true,  true, 30, 605, true),
            JLXHD_220   = new Setting(36, "JLXHD 220", 4, 220,  true,  true, 29, 888, true),
            JLXHD_270   = new Setting(37, "JLXHD 270", 4, 270,  true,  true, 29, 726, true),
            JLXHD_320   = new Setting(38, "JLXHD 320", 4, 320,  true,  true, 29, 614, true),
            JLXHD_370   = new Setting(39, "JLXHD 370", 4, 370,  true,  true, 29, 532, true),
            JLXHD_420   = new Setting(40, "JLXHD 420", 4, 420,  true,  true, 29, 470, true),
            JLXHD_470   = new Setting(41, "JLXHD 470", 4, 470,  true,  true, 29, 420, true),
            JLXHD_520   = new Setting(42, "JLXHD 520", 5, 520,  true,  true, 28, 380, true),
            JLXHD_615   = new Setting(43, "JLXHD 615", 5, 615,  true,  true, 28, 319, true),
            JLXHD_715   = new Setting(44, "JLXHD 715", 5, 715,  true,  true, 28, 275, true),
            JLXHD_815   = new Setting(45, "JLXHD 815", 5, 815,  true,  true, 28, 241, true),
            JLXHD_910   = new Setting(46, "JLXHD 910", 5, 910,  true,  true, 28, 215, true),
            JLXHD_1010  = new Setting(47, "JLXHD 1010", 5, 1010,true,  true, 28, 194, true),

            JLHD_75     = new Setting(48, "JLHD 75",     2, 75,  false, true, 6,  1289, true),
            JLHD_100    = new Setting(49, "JLHD 100",    2, 100, false, true, 6,  974, true),
            JLHD_130    = new Setting(50, "JLHD 130",    2, 130, false, true, 6,  739, true),
            JLHD_160    = new Setting(51, "JLHD 160",    2, 160, false, true, 6,  605, true),
            JLHD_220    = new Setting(52, "JLHD 220",    4, 220, false, true, 5,  888, true),
            JLHD_270    = new Setting(53, "JLHD 270",    4, 270, false, true, 5,  726, true),
            JLHD_320    = new Setting(54, "JLHD 320",    4, 320, false, true, 5,  614, true),
            JLHD_370    = new Setting(55, "JLHD 370",    4, 370, false, true, 5,  532, true),
            JLHD_420    = new Setting(56, "JLHD 420",    4, 420, false, true, 5,  470, true),
            JLHD_470    = new Setting(57, "JLHD 470",    4, 470, false, true, 5,  420, true),
            JLHD_520    = new Setting(58, "JLHD 520",    5, 520, false, true, 4,  380, true),
            JLHD_615    = new Setting(59, "JLHD 615",    5, 615, false, true, 4,  319, true),
            JLHD_715    = new Setting(60, "JLHD 715",    5, 715, false, true, 4,  275, true),
            JLHD_815    = new Setting(61, "JLHD 815",    5, 815, false, true, 4,  241, true),
            JLHD_910    = new Setting(62, "JLHD 910",    5, 910, false, true, 4,  215, true),
            JLHD_1010   = new Setting(63, "JLHD 1010",   5, 1010,false, true, 4,  194, true);

    /**
     * resolveModel scans this array front to back, so on an equal distance the entry listed first
     * wins; keep this order when adding entries.
     */
    private static final Setting[] MODELS = {
        JLX_130, JLX_170, JLX_220, JLX_270,
        JLX_370, JLX_450, JLX_530, JLX_615,
        JLX_700, JLX_780, JLX_860, JLX_1025,
        JLX_1190, JLX_1350, JLX_1520, JLX_1680,

        JL_130, JL_170, JL_220, JL_270,
        JL_370, JL_450, JL_530, JL_615,
        JL_700, JL_780, JL_860, JL_1025,
        JL_1190, JL_1350, JL_1520, JL_1680,

        JLXHD_75, JLXHD_100, JLXHD_130, JLXHD_160,
        JLXHD_220, JLXHD_270, JLXHD_320, JLXHD_370,
        JLXHD_420, JLXHD_470, JLXHD_520,
        JLXHD_615, JLXHD_715, JLXHD_815,
        JLXHD_910, JLXHD_1010,

        JLHD_75, JLHD_100, JLHD_130, JLHD_160,
        JLHD_220, JLHD_270, JLHD_320, JLHD_370,
        JLHD_420, JLHD_470, JLHD_520, JLHD_615,
        JLHD_715, JLHD_815, JLHD_910, JLHD_1010
    };

    /**
     * Returns the shared array itself, so a caller that writes into it changes the table that
     * resolveModel uses.
     */
    public static Setting[] getModels() {
        return MODELS;
    }

    /**
     * Passed to the loader with each parameter table; it is an alias of the default order, not a
     * separate ordering.
     */
    static final Comparator MODEL_ORDER = Parameter.DEFAULT_ORDER;

    // parameter list images

    private static final String[] 
            JPG_IMAGES = { "type0F/jl-2.jpg",
                           "type0F/jl-4.jpg",
                           "type0F/jl-5.jpg"},
            GIF_IMAGES = { "type0F/jl-2.gif",
                           "type0F/jl-4.gif",
                           "type0F/jl-5.gif"};

    /**
     * Like the JPG and GIF arrays, this holds three entries indexed by getImageIndex, which
     * returns only 0, 1 or 2. All three arrays must keep the same length and order.
     */
    static final String[]
            PHANTOM_IMAGES = { "type0F/jl-2-phantom.jpg",
                               "type0F/jl-4-phantom.jpg",
                               "type0F/jl-5-phantom.jpg"};

    /**
     * Each number equals the PIN789 reading that create switches on, and the scaled value that
     * getSoftwareVersionForValue matches.
     */
    static final Device$SoftwareVersion
            FIRMWARE_121   = new Device$SoftwareVersion(121, "1.21"),
            FIRMWARE_122   = new Device$SoftwareVersion(122, "1.22"),
            FIRMWARE_123   = new Device$SoftwareVersion(123, "1.23");

    /**
     * getSoftwareVersionsForPhantoms returns this array as it is.
     */
    private static final Device$SoftwareVersion SOFTWARE_VERSIONS[] = {
        FIRMWARE_121, FIRMWARE_122, FIRMWARE_123};

    /**
     * getExportTemplates appends these entries to the ancestor's list.
     */
    private static final DataSource[] MENU_ENTRIES = {
        new ClasspathResource("|en|JLX Menu List", "com/briririx/savvy/templates/jlxMenuList.txt")
    };

    /**
     * Filled on the first call to getParameterList and reused afterwards.
     */
    private DeviceFunctionBlock[] cachedItems = null;

    // Determine the model from two PINs.  An exact PIN680 match wins,
    // otherwise the nearest one with the same PIN679 code.

    private static Device$Model resolveModel(Device delta) throws IOException {
        // winner starts at 100000, so any same-code entry with a smaller gap becomes the first
        // best. Gaps of 100000 or more leave the model UNKNOWN.
        int 
            winner = 100000,
            lowByte = (int) delta.readValue(680, Parameter.DEFAULT_MODE);
        Device$Model model = Device$Model.UNKNOWN;
        int id = (int) delta.readValue(679, Parameter.DEFAULT_MODE);
        // Only the low five bits of PIN679 count, with bit 2 forced on. 0x21 gives 5 and 0x0A gives
        // 14, so the result is always 4..7, 12..15, 20..23 or 28..31.
        int highByte = (id & 0x1F) | 4;
        // For example, if lowByte is 1000 and the entries sharing highByte have PIN680 values 975
        // and 1290, the gaps are 25 and 290, so 975 wins. An exact 1000 would return at once. The
        // strict less-than keeps the earlier entry on ties.
        for (int i=0; i<MODELS.length; i++) {
            if (highByte != MODELS[i].pin679Code)
                continue;
            if (lowByte == MODELS[i].pin680Value)
                return MODELS[i];
            int distance = Math.abs(lowByte - MODELS[i].pin680Value);
            if (distance < winner) {
                winner = distance;
                model = MODELS[i];
            } 
        }
        // With debug on, the pair 15 and 32000 maps to the first table entry when nothing else
        // matched.
        if (AppSettings.isDebug() && model == Device$Model.UNKNOWN)
            if ((highByte == 15) && (lowByte == 32000)) {
                model = MODELS[0];
                System.out.println("Using bogus JL/X model for debugging");
            }
        // A failed match is only logged. create still passes the UNKNOWN model on to the versioned
        // subclass.
        if (model == Device$Model.UNKNOWN) {
            System.out.println("Unknown JL/X model for PIN679 = 0x"
                + Integer.toHexString(highByte) 
                + " and PIN680 = " + lowByte);
        }
        return model;
    }

    public static ConnectionRegistry getDefaultParameters() {
        // Refers to the table in DeviceJL$V123, so the first call initialises that class and loads
        // its table. Unknown and Unresolved devices use this table.
        return DeviceJL$V123.PARAMETERS_123;
    }

    public static int getSoftwareVersionParameterId() {
        // create reads this same PIN to pick the firmware subclass.
        return 789;
    }

    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int deviceSignature) {
        // Only bits 8 to 15 count. 0x1005 masks to 0x1000 and gets the list, while 0x0305 masks to
        // 0x0300 and throws. All three accepted codes return the same shared array.
        switch (0xFF00 & deviceSignature) {
            case 0x100 :
                return SOFTWARE_VERSIONS;
            case 0x1000 :
                return SOFTWARE_VERSIONS;
            case 0x2000 :
                return SOFTWARE_VERSIONS;
            default :
                throw new RuntimeException(
                    "unsupported firmware version: 0x" + 
                     Integer.toHexString(deviceSignature));
        }
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
        // The value is scaled by 100 and truncated, so 1.229 gives 122 and maps to 1.22. Anything
        // outside 121 to 123 throws.
        switch ((int) (value * 100)) {
            case 121 :
                return FIRMWARE_121;
            case 122 :
                return FIRMWARE_122;
            case 123 :
                return FIRMWARE_123;
            default :
                throw new RuntimeException(
                    "unsupported software version: " + value);
        }
    }

    /**
     * Create the appropriate device instance.
     */
    public static DevicePL create(Device$Factory factory) throws IOException {
        // An unresolved factory skips all PIN reads and yields the Unresolved variant. Otherwise
        // the model is resolved first, so PIN679 and PIN680 are read even when PIN789 turns out
        // unknown. An IOException from any read propagates.
        if (DevicePL.isResolved(factory)) {
            Device$Model model = resolveModel(factory);
            // The PIN789 reading is truncated to an int. A reading of 124 reaches the default
            // branch, which drops the resolved model.
            switch ((int) factory.readValue(789, Parameter.DEFAULT_MODE)) {
                case 121 :
                    return new DeviceJL$V121(
                        factory.getAddress(), factory.getHardwareVersion(), model);
                case 122 :
                    return new DeviceJL$V122(
                        factory.getAddress(), factory.getHardwareVersion(), model);
                case 123 :
                    return new DeviceJL$V123(
                        factory.getAddress(), factory.getHardwareVersion(), model);
                default :
                    return new DeviceJL$Unknown(
                        factory.getAddress(), factory.getHardwareVersion());
            }
        } else
            return new DeviceJL$Unresolved(factory);
    }

    /**
     * Create a phantom instance of this model and version.
     */
    public static DevicePL createPhantom(
                            DeviceAddress addr, 
                            Device$Model model, 
                            Device$SoftwareVersion sw, 
                            int hardwareVersion) {
        // No PIN is read here; the model and version come from the caller.
        return new DeviceJL$Phantom(addr, model, sw, hardwareVersion);
    }

    DeviceJL(DeviceAddress addr, Device$Model model, Device$SoftwareVersion sw) {
        // DeviceType is fixed to JL for every variant. The model and version go into inherited
        // fields, which getImageIndex reads.
        super(addr, DeviceType.JL);
        this.model = model;
        this.softwareVersion = sw;
    }

    // accessors ---------------------------------------------------------------

    @Override
    public String getNotes() {
        return Toolbox.getString("JL_MODEL_NOTES");
    }

    @Override
    public String getOverlayText() {
        return null;
    }

    @Override
    public String getDvgPath() {
        return "type0F/jl.dvg";
    }

    /**
     * Return the ancestor's export templates plus the JLX menu list.
     */
    @Override
    public List getExportTemplates() {
        // Adds to the list the ancestor returns and returns that same list, so the ancestor's
        // entries stay first.
        List appMenu = super.getExportTemplates();
        for (int i=0; i<MENU_ENTRIES.length; i++)
            appMenu.add(MENU_ENTRIES[i]);
        return appMenu;
    }

    /**
     * Lazy instantiation.
     */
    @Override
    protected Drawable getPicture() {
        // On a failed load the ancestor's picture is returned but not stored, so each call tries
        // the JPG again. The overrides in the subclasses cache their fallback instead.
        if (picture == null) {
            try {
                picture = new ImageShape(
                    0.0, 
                    0.0,
                    1.0, 
                    Toolbox.loadImage(
                        JPG_IMAGES[getImageIndex()]));
            } catch (Exception e) {     // image failed to load
                return super.getPicture();
            }
        }
        return picture;
    }

    /**
     * Maps model.getIndex() modulo 16 to one of three image slots. Remainders 4 to 9 give 1, 10 to
     * 15 give 2, and 0 to 3 give 0. For example, an index of 36 leaves 4 and so picks the second
     * image.
     */
    @Override
    protected int getImageIndex() {
        if (model == null)
            return 0;           // unknown
        switch (model.getIndex() % 16) {
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 8 :
            case 9 : 
            case 24 :
            case 25 :
            case 26 :
            case 27 :
            case 28: 
            case 29 :
                return 1;
            case 10 :           
            case 11 :
            case 12 :
            case 13 :
            case 14 :
            case 15 :
            case 30 :
            case 31 :
            case 32 :
            case 33 :
            case 34 :
            case 35 :
                return 2;
            default :
                return 0;
        }
    }

    @Override
    public Icon getIcon() {
        // Loads the icon once into the inherited icon field, using the GIF for the current image
        // slot.
        if (icon == null)
            icon = Toolbox.loadIcon(
                GIF_IMAGES[getImageIndex()]);
        return icon;
    }

    @Override
    public URL getDefaultGraphicsUrl() 
                            throws 
                            MalformedURLException, 
                            URISyntaxException {
        return Toolbox.getResourceUrl(
            "type0F/default-graphics.dw-system");
    }

    @Override
    public boolean hasDetails() {
        return true;
    }

    @Override
    public DeviceFunctionBlock[] getParameterList() {
        // Each definition in the data file becomes a function block bound to this device; null
        // definitions leave null slots, so callers must skip them. If loading throws, the error is
        // reported, nothing is cached and null is returned, so the next call tries again. A
        // failure while building the blocks keeps the partly filled array.
        if (cachedItems == null) {
            try {
                ChannelDef[] dummies = 
                    com.briririx.savvy.Loader.loadFunctionBlocks(
                        "com/briririx/savvy/data/type0Ffb.txt", this);
                int numItems = dummies.length;
                cachedItems = new DeviceFunctionBlock[numItems];
                for (int i=0; i<numItems; i++)
                    if (dummies[i] != null)
                        cachedItems[i] = 
                            new DeviceFunctionBlock(this, dummies[i]);
            } catch (Exception e) {
                Toolbox.reportError(e);
            }
        }
        return cachedItems;
    }
    
}
