/*
 * Builds and describes drive devices of one family. Static factories read a version value and a
 * model code from the connected device and pick a per-version subclass, falling back to Unknown
 * when the version is not recognised. Each versioned subclass loads its own sorted parameter table
 * from one shared data file, then binds firmware and resets the device, in that order. Phantom
 * builds the same kind of device offline from a model and version chosen by the caller. Instance
 * methods supply badges, icons, command files and error texts, and choose images through
 * getImageIndex from the model id.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.TestModelsMenuItem;

import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * A Type 02 (drive-e) Device. One abstract base class which handles most of the work,
 * plus about 10 concrete classes, which know about different Parameter sets.
 */
public abstract class DeviceE extends Device {
    /**
     * Returned as-is by getExtraParameterIds, so every instance shares this one array.
     */
    private static final int[] ports = new int[] {40009,40002,40003,40004,40231};
    /**
     * Lookup table for findModel, keyed by the id passed to each LabelledModel. The ids are not
     * contiguous (3, 4, 14, 57 and 58 are absent, for example), so a code is matched by scanning
     * rather than by indexing.
     */
    private static final Device$Model[] models = new Device$Model[] {
         new LabelledModel( 1, "ME-2.5 2.5A 400V"),
         new LabelledModel( 2, "ME-46 46A 400V"),
         new LabelledModel( 5, "UE-55D 55A 500V"),
         new LabelledModel( 6, "UE-68D 68A 500V"),
         new LabelledModel( 7, "UE-80D 80A 500V"),
         new LabelledModel( 8, "UE-110D 110A 500V"),
         new LabelledModel( 9, "UE-130D 130A 500V"),
         new LabelledModel(10, "UE-190D 190A 500V"),
         new LabelledModel(11, "UE-240D 240A 500V"),
         new LabelledModel(12, "UE-290D 290A 500V"),
         new LabelledModel(13, "UE-430 430A 400V (ID)"),
         new LabelledModel(15, "UE-520D 520A 500V"),
         new LabelledModel(16, "UE-600D 600A 500V"),
         new LabelledModel(17, "ME-2.5D 2.5A 500V"),
         new LabelledModel(18, "ME-6D 6A 500V"),
         new LabelledModel(19, "ME-9D 9A 500V"),
         new LabelledModel(20, "ME-11D 11A 500V"),
         new LabelledModel(21, "ME-16D 16A 500V"),
         new LabelledModel(22, "ME-21D 21A 500V"),
         new LabelledModel(23, "ME-30D 30A 500V"),
         new LabelledModel(24, "ME-35D 35A 500V"),
         new LabelledModel(25, "ME-41D 41A 500V"),
         new LabelledModel(26, "UE-325D 325A 500V"),
         new LabelledModel(27, "UE-160D 160A 500V"),
         new LabelledModel(28, "UE-420D 420A 500V"),
         new LabelledModel(29, "UE-475 475A 400V (DP)"),
         new LabelledModel(30, "UE-530 530A 400V (ID)"),
         new LabelledModel(31, "UE-580 580A 400V (DP)"),
         new LabelledModel(32, "UE-170 170A 400V"),
         new LabelledModel(33, "ME-6.5 6.5A 400V"),
         new LabelledModel(34, "ME-31 31A 400V"),
         new LabelledModel(35, "UE-60 60A 400V"),
         new LabelledModel(36, "UE-115 115A 400V"),
         new LabelledModel(37, "UE-305 305A 400V"),
         new LabelledModel(38, "UE-480 480A 400V"),
         new LabelledModel(39, "UE-660 660A 400V"),
         new LabelledModel(40, "UE-575 575A 400V"),
         new LabelledModel(41, "UE-420 420A 400V"),
         new LabelledModel(42, "ME-28 28A 400V"),
         new LabelledModel(43, "UE-590 590A 400V (ID)"),
         new LabelledModel(44, "UE-640 640A 400V (DP)"),
         new LabelledModel(45, "UE-730 730A 400V (ID)"),
         new LabelledModel(46, "UE-800 800A 400V (DP)"),
         new LabelledModel(47, "UE-830 830A 400V (ID)"),
         new LabelledModel(48, "UE-910 910A 400V (DP)"),
         new LabelledModel(49, "UE-1000 1000A 400V (ID)"),
         new LabelledModel(50, "UE-1090 1090A 400V (DP)"),
         new LabelledModel(51, "UE-1140 1140A 400V (ID)"),
         new LabelledModel(52, "UE-1250 1250A 400V (DP)"),
         new LabelledModel(53, "UE-430D 430A 500V (ID)"),
         new LabelledModel(54, "UE-480D 480A 500V (DP)"),
         new LabelledModel(55, "UE-530D 530A 500V (ID)"),
         new LabelledModel(56, "UE-580D 580A 500V (DP)"),
         new LabelledModel(59, "UE-760D 760A 500V (ID)"),
         new LabelledModel(60, "UE-840D 840A 500V (DP)"),
         new LabelledModel(61, "UE-930D 930A 500V (ID)"),
         new LabelledModel(62, "UE-1025D 1025A 500V (DP)"),
         new LabelledModel(63, "UE-1070D 1070A 500V (ID)"),
         new LabelledModel(64, "ME-18 18A 400V"),
         new LabelledModel(65, "ME-10.5 10.5A 400V"),
         new LabelledModel(66, "ME-38 38A 400V"),
         new LabelledModel(67, "UE-75 75A 400V"),
         new LabelledModel(68, "UE-140 140A 400V"),
         new LabelledModel(69, "UE-210 210A 400V"),
         new LabelledModel(70, "UE-1180D 1180A 500V (DP)"),
         new LabelledModel(71, "UE-1200D 1200A 500V (ID)"),
         new LabelledModel(72, "UE-340 340A 400V"),
         new LabelledModel(73, "UE-1300D 1300A 500V (DP)"),
         new LabelledModel(74, "UE-60D 60A 500V"),
         new LabelledModel(75, "UE-75D 75A 500V"),
         new LabelledModel(76, "UE-90D 90A 500V"),
         new LabelledModel(77, "UE-115D 115A 500V"),
         new LabelledModel(78, "UE-140D 140A 500V"),
         new LabelledModel(79, "UE-170D 170A 500V"),
         new LabelledModel(80, "UE-205D 205A 500V"),
         new LabelledModel(81, "UE-250D 250A 500V"),
         new LabelledModel(82, "UE-305D 305A 500V"),
         new LabelledModel(83, "UE-370D 370A 500V"),
         new LabelledModel(84, "UE-440D 440A 500V"),
         new LabelledModel(85, "UE-540D 540A 500V"),
         new LabelledModel(86, "UE-620D 620A 500V"),
         new LabelledModel(87, "UE-700D 700A 500V"),
         new LabelledModel(96, "ME-16 16A 400V"),
         new LabelledModel(97, "ME-12 12A 400V"),
         new LabelledModel(98, "UE-250 250A 400V"),
         new LabelledModel(128, "ME-22.5 22.5A 400V"),
         new LabelledModel(129, "UE-90 90A 400V")
    };
    
    /**
     * Hands out the shared array itself, so a caller that changes an element also changes what
     * findModel matches.
     */
    public static Device$Model[] getModels() { return models; }
    
    
    /**
     * The int passed to each Device$SoftwareVersion is ten times the reported revision, the same scaling
     * getSoftwareVersionForValue applies, so 0.4 is 4 and 4.7 is 47.
     */
    static final Device$SoftwareVersion SOFTWARE_0_4   = new Device$SoftwareVersion( 4, "0.4 (based on 4.4)");
    static final Device$SoftwareVersion SOFTWARE_4_0   = new Device$SoftwareVersion( 40, "4.0");
    static final Device$SoftwareVersion SOFTWARE_4_1   = new Device$SoftwareVersion( 41, "4.1");
    static final Device$SoftwareVersion SOFTWARE_4_2   = new Device$SoftwareVersion( 42, "4.2");
    static final Device$SoftwareVersion SOFTWARE_4_3   = new Device$SoftwareVersion( 43, "4.3");
    static final Device$SoftwareVersion SOFTWARE_4_4   = new Device$SoftwareVersion( 44, "4.4");
    static final Device$SoftwareVersion SOFTWARE_4_7   = new Device$SoftwareVersion( 47, "4.7");
    
    /**
     * Returned by getSoftwareVersionForValue whenever the scaled value matches no known version,
     * so that method never returns null.
     */
    public static final Device$SoftwareVersion DEFAULT_VERSION = SOFTWARE_4_7;
    /**
     * Lists every version the phantom path may be given; the type argument of
     * getSoftwareVersionsForPhantoms does not change the result.
     */
    public static final Device$SoftwareVersion[] PHANTOM_VERSIONS = {
        SOFTWARE_4_0, SOFTWARE_4_1, SOFTWARE_4_2, SOFTWARE_4_3, SOFTWARE_4_4, SOFTWARE_4_7 };
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int type) { return PHANTOM_VERSIONS; }
    
    /**
     * Same parameter id that create reads to choose the versioned subclass.
     */
    public static int getSoftwareVersionParameterId() { return 40140; }
    /**
     * Scales by ten and truncates, so 4.75 becomes 47 and maps to SOFTWARE_4_7. A value of 4.5
     * becomes 45, matches no case and falls through to DEFAULT_VERSION.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
        switch((int)(10 * value)) {
            case    4:          return SOFTWARE_0_4;
            case   40:          return SOFTWARE_4_0;
            case   41:          return SOFTWARE_4_1;
            case   42:          return SOFTWARE_4_2;
            case   43:          return SOFTWARE_4_3;
            case   44:          return SOFTWARE_4_4;
            case   47:          return SOFTWARE_4_7;
        }
        return DEFAULT_VERSION;
    }

    /**
     * Passed to every loadParameterFileSorted call in this class, so all tables, versioned or
     * phantom, are sorted alike.
     */
    static final Comparator PARAMETER_ORDER = Parameter.COMPARATOR;
    /**
     * The three path arrays are parallel: getImageIndex picks one position that is then used for
     * the badge, the execute icon and the phantom badge.
     */
    private static final String[] JPG_PATHS = {
        "type02/e-1.jpg", "type02/e-3.jpg", "type02/e-4.jpg", "type02/e-5.jpg" };
    private static final String[] GIF_PATHS = {
        "type02/e-1.gif", "type02/e-3.gif", "type02/e-4.gif", "type02/e-5.gif" };
    static final String[] PHANTOM_IMAGE_PATHS = {
        "type02/e-1-phantom.jpg", "type02/e-3-phantom.jpg", "type02/e-4-phantom.jpg", "type02/e-5-phantom.jpg" };
    /**
     * Per-instance caches, filled lazily by DeviceE.getDefaultBadge and Phantom.getDefaultBadge
     * respectively.
     */
    protected Shape2 image = null;
    protected Shape2 phantomImage = null;
    /**
     * Static, so the first image loaded is shared by every Unknown instance; it is filled on first
     * use and never reset.
     */
    static Shape2 unknownImage = null;
    /**
     * Filled on the first call to getExecuteIcon and reused afterwards.
     */
    protected Icon icon = null;
    private Device$Model model;
    private Device$SoftwareVersion softwareVersion;
    
    
    /**
     * Reads the version register first, then the model code. The raw integer is compared directly
     * with the values the version constants hold, so a read of 47 selects V47. Any other value,
     * including 0, yields Unknown, which discards the model found here. The factory's revision
     * code is passed on as the firmware version.
     */
    public static DeviceE create(Device$Factory factory) {
        int revision = (int)factory.readValue(40140,TransferType.UINT16_TYPE);
        Device$Model model = findModel(factory);
        switch(revision) {
            case   4:           // 0.4
                return new V04(factory.getAddress(), factory.getRevisionCode(), model);
            case  40:           // 4.0
                return new V40(factory.getAddress(), factory.getRevisionCode(), model);
            case  41:           // 4.1
                return new V41(factory.getAddress(), factory.getRevisionCode(), model);
            case  42:           // 4.2
                return new V42(factory.getAddress(), factory.getRevisionCode(), model);
            case  43:           // 4.3
                return new V43(factory.getAddress(), factory.getRevisionCode(), model);
            case  44:           // 4.4
                return new V44(factory.getAddress(), factory.getRevisionCode(), model);
            case  47:           // 4.7
                return new V47(factory.getAddress(), factory.getRevisionCode(), model);
            default:
                return new Unknown(factory.getAddress(), factory.getRevisionCode());
        }
    }
    
    /**
     * Builds a device without reading anything from hardware; the model, version and firmware
     * number all come from the caller.
     */
    public static DeviceE createPhantom(
        DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion, int firmwareVersion
    ) {
        return new Phantom(address, model, softwareVersion, firmwareVersion);
    }

    /**
     * Only stores the identity fields. Subclasses must load a parameter table and bind firmware
     * themselves afterwards.
     */
    public DeviceE(
        DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion
    ) {
        super(address, DeviceType.DRIVE_E);
        this.model = model;
        this.softwareVersion = softwareVersion;
    }

    @Override
    public Device$Model getModel() { return model; }
    @Override
    public Device$SoftwareVersion getSoftwareVersion() { return softwareVersion; }
    /**
     * Only the low eight bits of the read value count, so a raw 0x0181 gives code 0x81 (129) and
     * matches the last table entry. The first entry with an equal id wins. With no match the
     * result is Device$Model.UNKNOWN, not null.
     */
    private static Device$Model findModel(Device device) {
        Device$Model result = Device$Model.UNKNOWN;
        int code = 0xFF & (int)device.readValue(40613,TransferType.UINT16_TYPE);
        for (int i = 0; i < models.length; i++) {
            if (code == models[i].getId()) {
                result = models[i];
                break;
            }
        }
        return result;
    }
    @Override
    protected Parameter getFallbackParam() { return getParameter(40089); }
    @Override
    public int getFamilyCode() { return 0x20; }
    @Override
    public int getRevision() { return 0x10; }
    @Override
    public double getDefaultScale() { return 4.0; }
    @Override
    public int[] getExtraParameterIds() { return ports; }
    
    /**
     * Writes the requested parameter id into parameter 40885 as an unsigned 16-bit value; nothing
     * is read back here.
     */
    @Override
    public void sendParameter(int parameterId) throws InterruptedException {
        writeValue(40885,TransferType.UINT16_TYPE,parameterId);
    }
    
    /**
     * Admins and engineers get the engineer command file; everyone else, including users below
     * operator, gets the view file.
     */
    @Override
    public String getCommandName() { 
        if (Capabilities.isAdmin()) {
            return "type02/engineer.dvg";
        }
        else if (Capabilities.isEngineerOrAbove()) {
            return "type02/engineer.dvg";
        }
        else if (Capabilities.isOperatorOrAbove()) {
            return "type02/view.dvg";
        }
        else {
            return "type02/view.dvg";
        }
    }
    
    /**
     * A failed load returns the inherited badge without caching it, so the image load is tried
     * again on the next call.
     */
    @Override
    protected Shape2 getDefaultBadge() {
        if (image == null) {
            try {
                // The model's image group decides which of the JPG paths is loaded.
                image = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(JPG_PATHS[getImageIndex()]));
            } catch (Exception e) {
                return super.getDefaultBadge();
            }
        }  
        
        return image;
    }
    
    /**
     * Returns 0, 1 or 2. A null model, as in Unknown, gives 0, so Unknown's fallback badge uses
     * the first image.
     */
    protected int getImageIndex()
    {
        if (model == null) {
            return 0;
        }
        
        switch (model.getId()) {

            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 33:
            case 65:
            case 97:
                return 0;
            
            case 2:
            case 23:
            case 24:
            case 25:
            case 34:
            case 66:
                return 1;

            // This second group also returns 0, the same as the first.
            case 128:
            case 96:
            case 64:
            case 42:
            case 22:
            case 21:
                return 0;
            
            // The default label shares this group, so any id not listed here, such as 13 or 26,
            // returns 2.
            default:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 35:
            case 36:
            case 67:
            case 68:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 129:
                return 2;
                
        }
    }
    
    @Override
    public Icon getExecuteIcon() { 
        if (icon == null) {
            icon = Toolbox.getIcon(GIF_PATHS[getImageIndex()]);
        }
        
        return icon;
    }
    
    /**
     * Adds the test-models entry only when debugging is enabled, and builds it over the same
     * shared model table that findModel uses.
     */
    @Override
    protected void addExtraMenuItems(JPopupMenu menu, MouseEvent e) {
        if (Capabilities.isDebugEnabled()) {
            menu.add(new TestModelsMenuItem(this, getModels()));
            menu.addSeparator();
        }
    }

    /**
     * Only codes 1–3, 6, 7 and 10–17 have their own text. Any other code, such as 4, gets the
     * unknown-error text with the number appended, so that example ends in "4".
     */
    @Override
    public String describeDeviceError(int errorCode) {
        switch(errorCode) {
            case  1:
                return Toolbox.getString("TYPE02_ERRCODE_01");
            case  2:
                return Toolbox.getString("TYPE02_ERRCODE_02");
            case  3:
                return Toolbox.getString("TYPE02_ERRCODE_03");
            case  6:
                return Toolbox.getString("TYPE02_ERRCODE_06");
            case  7:
                return Toolbox.getString("TYPE02_ERRCODE_07");
            case 10:
                return Toolbox.getString("TYPE02_ERRCODE_10");
            case 11:
                return Toolbox.getString("TYPE02_ERRCODE_11");
            case 12:
                return Toolbox.getString("TYPE02_ERRCODE_12");
            case 13:
                return Toolbox.getString("TYPE02_ERRCODE_13");
            case 14:
                return Toolbox.getString("TYPE02_ERRCODE_14");
            case 15:
                return Toolbox.getString("TYPE02_ERRCODE_15");
            case 16:
                return Toolbox.getString("TYPE02_ERRCODE_16");
            case 17:
                return Toolbox.getString("TYPE02_ERRCODE_17");
            default:
                return Toolbox.getString("ERRCODE_UNKNOWN") + errorCode;
        }
    }
    
    /**
     * The static table is loaded once, when the class is first initialised, and every V04 instance
     * shares it. Each versioned class below follows the same constructor order: identity, then
     * table, then firmware, then reset.
     */
    public static class V04 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_0_4, PARAMETER_ORDER);
        V04(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_0_4);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    /**
     * Same pattern as V04, with the table filtered for SOFTWARE_4_0.
     */
    public static class V40 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_4_0, PARAMETER_ORDER);
        V40(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_4_0);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    public static class V41 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_4_1, PARAMETER_ORDER);
        V41(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_4_1);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    public static class V42 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_4_2, PARAMETER_ORDER);
        V42(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_4_2);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    public static class V43 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_4_3, PARAMETER_ORDER);
        V43(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_4_3);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    public static class V44 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_4_4, PARAMETER_ORDER);
        V44(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_4_4);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    /**
     * Its version is DEFAULT_VERSION, the one getSoftwareVersionForValue reports for values it
     * cannot place.
     */
    public static class V47 extends DeviceE {
        private static ParameterTable parameters = com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type02.txt", SOFTWARE_4_7, PARAMETER_ORDER);
        V47(DeviceAddress addr, int firmwareVersion, Device$Model model) {
            super(addr, model, SOFTWARE_4_7);
            initParameterTable(parameters);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
            resetDevice();
        }
    }
    
    public static class Unknown extends DeviceE {
        /**
         * The firmwareVersion argument is ignored, and no parameter table or firmware is bound, which
         * is why canInteract returns false.
         */
        Unknown(DeviceAddress address, int firmwareVersion) { 
            super(address, null, Device$SoftwareVersion.UNKNOWN); 
        } 
       
        /**
         * Fixed at false for every Unknown instance.
         */
        @Override
        public boolean canInteract() { return false; }
        /**
         * On failure it stores DeviceE's badge instead. With a null model that is the first
         * regular image, or the base Device badge if that load fails too. Because the fallback is
         * stored, the load is not retried.
         */
        @Override
        protected Shape2 getDefaultBadge() { 
            if (unknownImage == null) {
                try {
                    unknownImage = new GraphicImage(0.0, 0.0, 1.0, 
                        Toolbox.getImage("type02/e-unknown.jpg"));
                } catch (Exception e) {
                    unknownImage = super.getDefaultBadge();
                }
            }  
            return unknownImage;
        } 
    };
    /**
     * Unlike the versioned classes, each Phantom loads its own table in the constructor, because
     * its version comes from the caller. Its firmware is made with Firmware.create rather than
     * createForVersion.
     */
    public static class Phantom extends DeviceE {
        public Phantom(
            DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion, int firmwareVersion
        ) { 
            super(address, model, softwareVersion); 
            initParameterTable(
                com.briririx.savvy.ParameterFileLoader.loadParameterFileSorted(
                    "com/briririx/savvy/data/type02.txt", 
                    softwareVersion, 
                    DeviceE.PARAMETER_ORDER)
            );
            bindFirmware(Firmware.create(this, firmwareVersion, model));
            resetDevice();
        }
        /**
         * Falls back to DeviceE's regular badge for the same image index when the phantom image
         * cannot be loaded, and caches that fallback in phantomImage.
         */
        @Override
        protected Shape2 getDefaultBadge() { 
            if (phantomImage == null) {
                try {
                    phantomImage = new GraphicImage(0.0, 0.0, 1.0, 
                        Toolbox.getImage(DeviceE.PHANTOM_IMAGE_PATHS[getImageIndex()]));
                } catch (Exception e) {
                    phantomImage = super.getDefaultBadge();
                }
            }  
            return phantomImage;
        } 
    }
}
