/*
 * Base model for ODP2 drives. Static factory code probes a connected drive and picks a versioned
 * subclass by the value read from id 94 and a model from ids 96 and 91. If the version value is
 * unrecognized it falls back to the Unknown subclass, and if the probe fails, to the Unresolved
 * one. Instances keep the model, software version, lazily built images, icon and function blocks.
 * Subclass constructors call initParameters before resetAll, which looks up id 401, listens to it,
 * and lets isValidParameter hide ids by its mode. resetPolling drops that listener again, and
 * setModel changes the model locally only for phantoms.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.WindowManager;

import java.awt.Frame;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public abstract class DeviceODP2 extends Device implements ModelListener {

    /**
     * Sole id returned by getImportantIds; the same id is probed in isProbeable and serves as the
     * default parameter.
     */
    private static final int[] PHANTOM_PARAM_IDS = new int[] {109};
    /**
     * An array of ids for all parameters that are read by default for this device.
     */
    private static final int[] SUPPORTED_PARAM_IDS = new int[] {
            109, 101, 102, 105, 107, 108, 110, 111,  209, 210, 224, 301, 302,  303, 401, 403, 404, 405,
            407, 408, 409, 410, 411, 601, 602, 603,  604, 605, 606, 607, 608,  609, 610, 611, 612, 613, 614,
            615, 616, 617, 618, 619, 620, 621, 622,  623, 624, 625, 626, 627,  628, 629, 630, 701, 702, 703, 704,
            705, 706, 707, 708, 709, 710, 711, 712,  713, 714, 715, 716, 717,
    };

    /**
     * Returns the shared static array itself, holding every odd-indexed MODELS entry, with 51
     * placed after 13.
     */
    public static SeriesGModel[] getSecondaryModels() {
        return SECONDARY_MODELS;
    }

    /**
     * Returns the shared static array itself, holding every even-indexed MODELS entry, with 50
     * placed after 12.
     */
    public static SeriesGModel[] getPrimaryModels() {
        return PRIMARY_MODELS;
    }

    /**
     * The type argument is ignored; every caller gets the same four versions, oldest first.
     */
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int type) {
        return SW_VERSIONS;
    }

    /**
     * A read of id 109 that throws any exception counts as unprobeable; the value read is
     * discarded.
     */
    private static boolean isProbeable(Device$Factory factory) {
        try {
            factory.readValue(109, Parameter.TRANSFER);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads id 96 and rejects anything other than 0x1000, then reads id 91 and returns the first
     * MODELS entry whose frameSize equals it, or Device$Model.UNKNOWN after logging the value in
     * hex. For example, if id 91 reads 8768 and an entry's frameSize is 8768, that entry is
     * returned. Read failures and the rejection exception are rethrown unchanged through
     * rethrowUnchecked, so checked exceptions escape without a throws clause.
     */
    public static Device$Model resolveModel(Device device) {
        try {
            int drive_type_code = (int) device.readValue(96, Parameter.TRANSFER);
            if (drive_type_code != 0x1000) { // a valid Drive Type for an ODP2 frame
                throw new Exception("Drive is not an ODP2 3GV, Drive Type is 0x" +
                        Integer.toHexString(drive_type_code));
            } else {
                int                contingentId = (int) device.readValue(91, Parameter.TRANSFER);
                for (int i = 0; i < MODELS.length; i++) {
                    if (MODELS[i].frameSize == contingentId) {
                        return MODELS[i];
                    }
                }
                Toolbox.log((Object) ("Unable to find ODP2 model for: id = 0x" + Integer.toHexString(contingentId)));
                return Device$Model.UNKNOWN;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Referencing DeviceODP2$V130.registry initializes that class on first call, which loads the
     * 1.30 registry from the data file.
     */
    public static ConnectionRegistry getDefaultRegistry() {
        return DeviceODP2$V130.registry;
    }

    /**
     * Same id that create and parseSoftwareVersion read the version from.
     */
    public static int getSoftwareVersionParameterId() {
        return 94;
    }

    /**
     * Scales by 100 and truncates toward zero, then maps only the exact codes 100, 110, 120 and
     * 130. For example, 1.0 gives 100 and SW_V100, while 2.0 gives 200 and falls to
     * DEFAULT_SW_VERSION. A scaled value just under a listed code truncates past it and also gets
     * the default.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(double val) {
        int code = (int) (val * 100.);
        switch (code) {
            case 100: return SW_V100;
            case 110: return SW_V110;
            case 120: return SW_V120;
            case 130: return SW_V130;
            default: return DEFAULT_SW_VERSION;
        }
    }

    /**
     * A failed probe of id 109 yields an Unresolved device. Otherwise the integer value of id 94
     * selects the subclass: 100, 110, 120 or 130 picks the matching versioned class, with the
     * model from resolveModel, and any other value gives an Unknown device without resolving the
     * model. resolveModel can throw from here, for example when id 96 is not 0x1000.
     */
    public static DeviceODP2 create(Device$Factory factory) throws IOException {
        // First, check if this is a FW version we recognize, instantiate it

        if (isProbeable(factory)) {
            int fw = (int) factory.readValue(94, Parameter.TRANSFER);
            switch (fw) {
                case 100 : return new DeviceODP2$V100(factory.getAddress(), factory.getFirmwareCode(), resolveModel(factory));
                case 110 : return new DeviceODP2$V110(factory.getAddress(), factory.getFirmwareCode(), resolveModel(factory));
                case 120 : return new DeviceODP2$V120(factory.getAddress(), factory.getFirmwareCode(), resolveModel(factory));
                case 130 : return new DeviceODP2$V130(factory.getAddress(), factory.getFirmwareCode(), resolveModel(factory));
                default  : return new DeviceODP2$Unknown(factory.getAddress(), factory.getFirmwareCode());
            }
        } else {
            return new DeviceODP2$Unresolved(factory);
        }
    }

    /**
     * Phantoms bypass probing; the caller supplies model, version and firmware code.
     */
    public static DeviceODP2 createPhantom (DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareCode) {
        return new DeviceODP2$Phantom(address, model, version, firmwareCode);
    }

    /**
     * Set at construction; after that, only setModel's phantom branch assigns it.
     */
    private Device$Model         model;
    private Device$SoftwareVersion softwareVersion;
    /**
     * Built once by getParameterDescriptors and kept from then on.
     */
    private DeviceFunctionBlock[] controlPoints = null;

    /**
     * Default parameter values after factory reset
     */
    private static final int[][] DEFAULT_PARAM_VALUES = new int[][] {
        {112,  6},
        {113,  0},
        {236,  1},
        {406,  3},
        {507,  0},
        {610,  0},
        {626, 1000},
        {627,  0},
        {901,  0},
        {902,  0},
        {903,  0},
        {904,  0},
        {905,  0},
        {906,  0},
        {907,  0},
        {908,  17},
        {909,  0},
        {910,  6},
        {911,  6},
        {912,  6},
        {913,  6},
        {914,  6},
        {915,  6},
        {916,  6},
        {917,  6},
        {918,  0},
        {919,  0},
        {920,  0},
        {921,  0},
        {922,  0},
        {923,  0},
        {924,  0},
        {925,  0},
        {926,  0},
        {927,  0},
        {928,  0},
        {929,  0},
        {930,  0},
        {931,  0},
        {933,  2},
        {934,  2},
        {935,  1},
        {936,  1},
        {940,  0},
        {4125, 10000},
    };

    // These are the images we associate with each model
    private static final String[] IMAGE_PATHS = new String[] {
        null,
        "type0C/odp2-2.jpg",
        "type0C/odp2-3.jpg",
        "type0C/odp2-4.jpg",
        "type0C/odp2-5.jpg",
        "type0C/odp2-6.jpg",
        "type0C/odp2-7.jpg",
        "type0C/odp2-8.jpg",
    };

    /**
     * Indexed by getImageIndex like IMAGE_PATHS, but for getIcon; the fallback index 1 selects
     * odp2-2.gif.
     */
    private static final String[] IMAGE_PATHS_GIF = new String[] {
        null,
        "type0C/odp2-2.gif",
        "type0C/odp2-3.gif",
        "type0C/odp2-4.gif",
        "type0C/odp2-5.gif",
        "type0C/odp2-6.gif",
        "type0C/odp2-7.gif",
        "type0C/odp2-8.gif",
    };

    // These are the images we associate with each model in Phantom State
    static final String[] PHANTOM_IMAGE_PATHS = new String[] {
        null,
        "type0C/odp2-2-phantom.jpg",
        "type0C/odp2-3-phantom.jpg",
        "type0C/odp2-4-phantom.jpg",
        "type0C/odp2-5-phantom.jpg",
        "type0C/odp2-6-phantom.jpg",
        "type0C/odp2-7-phantom.jpg",
        "type0C/odp2-8-phantom.jpg",
    };

    /**
     * Returned by getPollIdList; it is empty rather than null, whereas DeviceODP2$Unresolved
     * returns null.
     */
    private static final int[] NO_PARAMS = new int[] {};

    /**
     * Each version pairs an integer code, 100 times the shown version, with its label; these are
     * the codes matched in create and getSoftwareVersionForValue.
     */
    static final Device$SoftwareVersion SW_V100 = new Device$SoftwareVersion(100, "1.00");
    static final Device$SoftwareVersion SW_V110 = new Device$SoftwareVersion(110, "1.10");
    static final Device$SoftwareVersion SW_V120 = new Device$SoftwareVersion(120, "1.20");
    static final Device$SoftwareVersion SW_V130 = new Device$SoftwareVersion(130, "1.30");

    /**
     * Also returned by getSoftwareVersionForValue for any unmatched value.
     */
    public static final Device$SoftwareVersion DEFAULT_SW_VERSION = SW_V130;

    /**
     * Must stay textually after the four constants it lists; a forward reference from this
     * initializer would not compile.
     */
    public static final Device$SoftwareVersion[] SW_VERSIONS = new Device$SoftwareVersion[] { SW_V100, SW_V110, SW_V120, SW_V130 };

    /**
     * Passed to DataFileLoader.loadParameters by the phantom and versioned subclasses.
     */
    static final Comparator PHANTOM_COMPARATOR = Parameter.DEFAULT_COMPARATOR;

    // Images are built lazily, on first use
    protected com.briririx.savvy.connections.Drawable image = null;
    /**
     * Per-instance cache used only by DeviceODP2$Phantom; resetImages clears it.
     */
    protected com.briririx.savvy.connections.Drawable phantomImage = null;
    /**
     * Static, so one image, or its fallback drawable, serves every Unknown and Unresolved device.
     */
    static com.briririx.savvy.connections.Drawable unknownImage = null;

    /**
     * Cached by getIcon; resetImages clears it.
     */
    protected Icon       icon = null;

    /**
     * Subclasses call initParameters, attachFirmware and resetAll after this; resetAll needs the
     * registry in place to find id 401.
     */
    DeviceODP2(DeviceAddress address, Device$Model model, Device$SoftwareVersion sw) {
        super(address, DeviceType.ODP2);
        this.model = model;
        this.softwareVersion = sw;
    }

    @Override
    public Device$Model getModel() {
        return model;
    }

    @Override
    public void setModel(Device$Model newModel, ProgressListener ui) {
        // For phantoms the model changes here: defaults for the new capabilities are applied and
        // the cached images are dropped so they reload for the new model. Other devices go to
        // Device.setModel, which cannot assign this private field.
        if (isPhantom()) {
            this.model = newModel;
            applyModelDefaults(newModel.getCapabilities(), ui);
            resetImages();
        } else {
            super.setModel(newModel, ui);
        }
    }

    /**
     * Nulls all three image caches so the next getHoverRegion or getIcon call reloads them, then
     * fires a type-39 DeviceEvent.
     */
    private void resetImages() {
        image = null;
        phantomImage = null;
        icon = null;
        fireEvent(new DeviceEvent(this, 39));
    }

    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    @Override
    public int getPhysicalPort() {
        return 0x20;
    }

    @Override
    public int getLogicalPort() {
        return 0x20;
    }

    @Override
    public double getRate() {
        return 5.0;
    }

    @Override
    public int[] getImportantIds() {
        return PHANTOM_PARAM_IDS;
    }

    /**
     * Returns an array of the ids of the parameters that we support for
     * this model.
     */
    @Override
    public int[] getDefaultIds() {
        return SUPPORTED_PARAM_IDS;
    }

    @Override
    protected int[] getPollIdList() {
        return NO_PARAMS;
    }

    @Override
    protected Parameter getDefaultParam() {
        // Also serves as the priority parameter for Unresolved devices.
        return getParameter(109);
    }



    @Override
    protected int parseSoftwareVersion(HashMap lookupTable) {
        // The table is keyed by Integer, so the lookup boxes 94. A missing entry leaves the code
        // at 0, and a non-numeric string makes parseDouble throw NumberFormatException. For
        // example, "1.00" gives 100.
        String version_string = (String) lookupTable.get(new Integer(94));
        int version_code = 0;
        if (version_string != null) {
            version_code = (int)(Double.parseDouble(version_string) * 100.0);
        }
        return version_code;
    }

    @Override
    public boolean supportsMarshaledPoll() {
        // DeviceODP2$Unresolved overrides this to false.
        return true;
    }

    /**
     * Returns the resource key to a .dvg file for this device.
     */
    @Override
    public String getMenuKey() {
        return "type0C/odp2.dvg";
    }

    /**
     * Returns a Drawable for this device.
     *
     * This override uses an ImageShape.
     */
    @Override
    protected com.briririx.savvy.connections.Drawable getHoverRegion() {
        // A failed load returns the parent drawable without caching it, so the next call tries
        // again.
        if (image == null) {
            try {
                image = new com.briririx.savvy.connections.ImageShape(0.,0.,1.,
                    Toolbox.loadImage(IMAGE_PATHS[getImageIndex()]));
            } catch (Exception e) {
                return super.getHoverRegion();
            }
        }
        return image;
    }

    /**
     * Returns imageIndex - 1 of the MODELS entry whose code matches the current model, or 1 when
     * the model is null or has no matching entry. The result indexes IMAGE_PATHS, IMAGE_PATHS_GIF
     * and PHANTOM_IMAGE_PATHS alike, so the fallback 1 selects type0C/odp2-2.jpg.
     */
    protected int getImageIndex() {
        if (model != null) {
            for (int i = 0; i < MODELS.length; i++) {
                if (MODELS[i].getCode() == model.getCode()) {
                    return MODELS[i].imageIndex-1;
                }
            }
        }
        return 1;
    }

    /**
     * Returns an <code>Icon</code> representing this device's model.
     */
    @Override
    public Icon getIcon() {
        // Assignment and return happen in one expression; a null result from loadIcon leaves the
        // cache empty, so it is retried on the next call.
        if (icon == null) {
            return icon = Toolbox.loadIcon(IMAGE_PATHS_GIF[getImageIndex()]);
        } else {
            return icon;
        }
    }

    @Override
    public String getSubNote() {
        return "type0C/qs/qs.dvg";
    }

    @Override
    protected boolean isRetryable(int code) {
        return (code == 6);
    }

    /**
     * Codes 249, 250 and 251 have their own texts; any other code gets the unknown text with the
     * decimal code appended, so 7 gives that text followed by "7".
     */
    @Override
    public String describeCode(int code) {
        switch (code) {
            case 249:
                return Toolbox.getString("DEV_ERRCODE_F9");
            case 250:
                return Toolbox.getString("DEV_ERRCODE_FA");
            case 251:
                return Toolbox.getString("DEV_ERRCODE_FB");
            default:
                return Toolbox.getString("ERRCODE_UNKNOWN") + code;
        }
    }

    @Override
    public boolean isFbeConnected() {
        return true;
    }

    @Override
    public DeviceFunctionBlock[] getParameterDescriptors() {
        // Loaded once from type0Cfb.txt, and null channel definitions leave null slots in the
        // array. If loading throws before the array exists, it stays null and the next call
        // retries. If a DeviceFunctionBlock constructor throws mid-loop, the partly filled array
        // is kept and returned from then on.
        if (controlPoints == null) {
            try {
                ChannelDef[] chan_defs = com.briririx.savvy.DataFileLoader.loadChannels("com/briririx/savvy/data/type0Cfb.txt", this);
                controlPoints = new DeviceFunctionBlock[chan_defs.length];
                for (int i = 0; i < chan_defs.length; i++) {
                    if (chan_defs[i] != null) {
                        controlPoints[i] = new DeviceFunctionBlock(this, chan_defs[i]);
                    }
                }
            } catch (Exception e) {
                Toolbox.logException(e);
            }
        }
        return controlPoints;
    }

    @Override
    public boolean supportsImport() {
        return true;
    }

    @Override
    public boolean supportsExport() {
        return true;
    }

    @Override
    public boolean supportsFirmwareUpdate() {
        // Firmware update is offered only when hasUserData is true.
        return hasUserData();
    }

    @Override
    public void onStartup() {
        // Writes each {id, value} pair of DEFAULT_PARAM_VALUES as a double, in table order, so id
        // 626 gets 1000.0; it relies on every id resolving to a parameter in the loaded registry.
        for (int i = 0; i < DEFAULT_PARAM_VALUES.length; i++) {
            int id = DEFAULT_PARAM_VALUES[i][0];
            int value = DEFAULT_PARAM_VALUES[i][1];
            getParameter(id).setValue((double) value);
        }
    }

    // We have to warn users...
    @Override
    public boolean canOpenWindow(Frame frame) {
        // Button order matters: index 0 is Proceed, and buttons[1], Cancel, is the initial
        // selection.
        String[] buttons = {
                Toolbox.getString("BUTTON_PROCEED"),
                Toolbox.getString("BUTTON_CANCEL")
            };
        int return_code = JOptionPane.showOptionDialog(frame,
            new String[] {
                Toolbox.getString("WARN_ODP_SETUP_0"),
                Toolbox.getString("WARN_ODP_SETUP_1"),
                Toolbox.getString("WARN_ODP_SETUP_2")
            },
            Toolbox.getString("WARNING"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            Toolbox.loadIcon("wrenchWarn.jpg"),
            buttons,
            buttons[1]);
        // showOptionDialog returns the chosen button's index, or CLOSED_OPTION (-1) if the dialog
        // is dismissed, so only Proceed opens the window.
        return (return_code==0);
    }

    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.getResourceUrl("type0C/defaults.dw-system");
    }
    
    ////////////////////////////
    // Validation of settings
    ////////////////////////////

    private Parameter controlModeParam = null;

    /**
     * Ids hidden by isValidParameter while control mode 0 is selected; mode 1 hides the same four.
     */
    private static final int[] MODE0_PARAM_IDS = new int[] {
        106,
        111,
        410,
        411,
    };
    private static final int[] MODE1_PARAM_IDS = new int[] {
        106,
        111,
        410,
        411,
    };
    /**
     * Ids hidden in mode 2; modes 3 to 6 hide nothing.
     */
    private static final int[] MODE2_PARAM_IDS = new int[] {
        403,
        404,
        406,
        408,
        409,
        609,
        709,
        713
    };
    private static final int[] MODE3_PARAM_IDS = new int[] {
                                                             // No parameters to remove
    };
    private static final int[] MODE4_PARAM_IDS = new int[] {
                                                             // No parameters to remove
    };
    private static final int[] MODE5_PARAM_IDS = new int[] {
                                                             // No parameters to remove
    };
    private static final int[] MODE6_PARAM_IDS = new int[] {
                                                             // No parameters to remove
    };

    // All ODP2 models: index, part number and the model id read from parameter 91
    private static final SeriesGModel[] MODELS = {
        new SeriesGModel(0, "ODP-2-22075-1KF42", 8768), new SeriesGModel(1, "ODP-2-22010-1HF42", 8784),
        new SeriesGModel(2, "ODP-2-22150-1KF42", 8769), new SeriesGModel(3, "ODP-2-22020-1HF42", 8785),
        new SeriesGModel(4, "ODP-2-22220-1KF42", 8770), new SeriesGModel(5, "ODP-2-22030-1HF42", 8786),
        new SeriesGModel(6, "ODP-2-22075-3KF42", 8704), new SeriesGModel(7, "ODP-2-22010-3HF42", 8720),
        new SeriesGModel(8, "ODP-2-22150-3KF42", 8705), new SeriesGModel(9, "ODP-2-22020-3HF42", 8721),
        new SeriesGModel(10, "ODP-2-22220-3KF42", 8706), new SeriesGModel(11, "ODP-2-22030-3HF42", 8722),
        new SeriesGModel(12, "ODP-2-32040-3KF42", 12801), new SeriesGModel(13, "ODP-2-32050-3HF42", 12817),
        new SeriesGModel(14, "ODP-2-24075-3KF42", 9219), new SeriesGModel(15, "ODP-2-24010-3HF42", 9235),
        new SeriesGModel(16, "ODP-2-24150-3KF42", 9220), new SeriesGModel(17, "ODP-2-24020-3HF42", 9236),
        new SeriesGModel(18, "ODP-2-24220-3KF42", 9221), new SeriesGModel(19, "ODP-2-24030-3HF42", 9237),
        new SeriesGModel(20, "ODP-2-24400-3KF42", 9222), new SeriesGModel(21, "ODP-2-24050-3HF42", 9238),
        new SeriesGModel(22, "ODP-2-34055-3KF42", 13315), new SeriesGModel(23, "ODP-2-34075-3HF42", 13331),
        new SeriesGModel(24, "ODP-2-34075-3KF42", 13316), new SeriesGModel(25, "ODP-2-34100-3HF42", 13332),
        new SeriesGModel(26, "ODP-2-34110-3KF42", 13317), new SeriesGModel(27, "ODP-2-34150-3HF42", 13333),
        new SeriesGModel(28, "ODP-2-42055-3KF4N", 16902), new SeriesGModel(29, "ODP-2-42075-3HF4N", 16918),
        new SeriesGModel(30, "ODP-2-42075-3KF4N", 16896), new SeriesGModel(31, "ODP-2-42100-3HF4N", 16912),
        new SeriesGModel(32, "ODP-2-42110-3KF4N", 16897), new SeriesGModel(33, "ODP-2-42150-3HF4N", 16913),
        new SeriesGModel(34, "ODP-2-52150-3KF4N", 20992), new SeriesGModel(35, "ODP-2-52020-3HF4N", 21008),
        new SeriesGModel(36, "ODP-2-52185-3KF4N", 20993), new SeriesGModel(37, "ODP-2-52025-3HF4N", 21009),
        new SeriesGModel(38, "ODP-2-62022-3KF4N", 25088), new SeriesGModel(39, "ODP-2-62030-3HF4N", 25104),
        new SeriesGModel(40, "ODP-2-62030-3KF4N", 25089), new SeriesGModel(41, "ODP-2-62040-3HF4N", 25105),
        new SeriesGModel(42, "ODP-2-62037-3KF4N", 25090), new SeriesGModel(43, "ODP-2-62050-3HF4N", 25106),
        new SeriesGModel(44, "ODP-2-62045-3KF4N", 25091), new SeriesGModel(45, "ODP-2-62060-3HF4N", 25107),
        new SeriesGModel(46, "ODP-2-72055-3KF4N", 29184), new SeriesGModel(47, "ODP-2-72075-3HF4N", 29200),
        new SeriesGModel(48, "ODP-2-72075-3KF4N", 29185), new SeriesGModel(49, "ODP-2-72100-3HF4N", 29201),
        new SeriesGModel(50, "ODP-2-32055-3KF42", 12802), new SeriesGModel(51, "ODP-2-32075-3HF42", 12818),
        new SeriesGModel(52, "ODP-2-44110-3KF4N", 17413), new SeriesGModel(53, "ODP-2-44150-3HF4N", 17429),
        new SeriesGModel(54, "ODP-2-44150-3KF4N", 17410), new SeriesGModel(55, "ODP-2-44200-3HF4N", 17426),
        new SeriesGModel(56, "ODP-2-44185-3KF4N", 17411), new SeriesGModel(57, "ODP-2-44250-3HF4N", 17427),
        new SeriesGModel(58, "ODP-2-44220-3KF4N", 17412), new SeriesGModel(59, "ODP-2-44300-3HF4N", 17428),
        new SeriesGModel(60, "ODP-2-54300-3KF4N", 21507), new SeriesGModel(61, "ODP-2-54040-3HF4N", 21523),
        new SeriesGModel(62, "ODP-2-54370-3KF4N", 21508), new SeriesGModel(63, "ODP-2-54050-3HF4N", 21524),
        new SeriesGModel(64, "ODP-2-64045-3KF4N", 25604), new SeriesGModel(65, "ODP-2-64060-3HF4N", 25620),
        new SeriesGModel(66, "ODP-2-64055-3KF4N", 25605), new SeriesGModel(67, "ODP-2-64075-3HF4N", 25621),
        new SeriesGModel(68, "ODP-2-64075-3KF4N", 25606), new SeriesGModel(69, "ODP-2-64120-3HF4N", 25622),
        new SeriesGModel(70, "ODP-2-64090-3KF4N", 25607), new SeriesGModel(71, "ODP-2-64150-3HF4N", 25623),
        new SeriesGModel(72, "ODP-2-74110-3KF4N", 29699), new SeriesGModel(73, "ODP-2-74160-3HF4N", 29715),
        new SeriesGModel(74, "ODP-2-74132-3KF4N", 29700), new SeriesGModel(75, "ODP-2-74200-3HF4N", 29716),
        new SeriesGModel(76, "ODP-2-74160-3KF4N", 29701), new SeriesGModel(77, "ODP-2-74250-3HF4N", 29717),
        new SeriesGModel(78, "ODP-2-26075-3KF42", 9735), new SeriesGModel(79, "ODP-2-26010-3HF42", 9751),
        new SeriesGModel(80, "ODP-2-26015-3KF42", 9736), new SeriesGModel(81, "ODP-2-26020-3HF42", 9752),
        new SeriesGModel(82, "ODP-2-26022-3KF42", 9737), new SeriesGModel(83, "ODP-2-26030-3HF42", 9753),
        new SeriesGModel(84, "ODP-2-26040-3KF42", 9738), new SeriesGModel(85, "ODP-2-26050-3HF42", 9754),
        new SeriesGModel(86, "ODP-2-26055-3KF42", 9739), new SeriesGModel(87, "ODP-2-26075-3HF42", 9755),
        new SeriesGModel(88, "ODP-2-36075-3KF42", 13830), new SeriesGModel(89, "ODP-2-36100-3HF42", 13846),
        new SeriesGModel(90, "ODP-2-36110-3KF42", 13831), new SeriesGModel(91, "ODP-2-36150-3HF42", 13847),
        new SeriesGModel(92, "ODP-2-36150-3KF42", 13832), new SeriesGModel(93, "ODP-2-36200-3HF42", 13848),
        new SeriesGModel(94, "ODP-2-46150-3KF4N", 17927), new SeriesGModel(95, "ODP-2-46200-3HF4N", 17943),
        new SeriesGModel(96, "ODP-2-46185-3KF4N", 17928), new SeriesGModel(97, "ODP-2-46250-3HF4N", 17944),
        new SeriesGModel(98, "ODP-2-46220-3KF4N", 17929), new SeriesGModel(99, "ODP-2-46300-3HF4N", 17945),
        new SeriesGModel(100, "ODP-2-46300-3KF4N", 17930), new SeriesGModel(101, "ODP-2-46400-3HF4N", 17946),
        new SeriesGModel(102, "ODP-2-56037-3KF4N", 22022), new SeriesGModel(103, "ODP-2-56050-3HF4N", 22038),
        new SeriesGModel(104, "ODP-2-56045-3KF4N", 22023), new SeriesGModel(105, "ODP-2-56060-3HF4N", 22039),
        new SeriesGModel(106, "ODP-2-56055-3KF4N", 22024), new SeriesGModel(107, "ODP-2-56075-3HF4N", 22040),
        new SeriesGModel(108, "ODP-2-66055-3KF4N", 26121), new SeriesGModel(109, "ODP-2-66075-3HF4N", 26137),
        new SeriesGModel(110, "ODP-2-66075-3KF4N", 26122), new SeriesGModel(111, "ODP-2-66100-3HF4N", 26138),
        new SeriesGModel(112, "ODP-2-66090-3KF4N", 26123), new SeriesGModel(113, "ODP-2-66125-3HF4N", 26139),
        new SeriesGModel(114, "ODP-2-66110-3KF4N", 26124), new SeriesGModel(115, "ODP-2-66150-3HF4N", 26140),
        new SeriesGModel(116, "ODP-2-75132-3KF4N", 29958), new SeriesGModel(117, "ODP-2-75175-3HF4N", 29974),
        new SeriesGModel(118, "ODP-2-75150-3KF4N", 29959), new SeriesGModel(119, "ODP-2-75200-3HF4N", 29975),
        new SeriesGModel(120, "ODP-2-75185-3KF4N", 29960), new SeriesGModel(121, "ODP-2-75250-3HF4N", 29976),
        new SeriesGModel(122, "ODP-2-75200-3KF4N", 29961), new SeriesGModel(123, "ODP-2-75270-3HF4N", 29977),
        new SeriesGModel(124, "ODP-2-84200-3KF42", 33792), new SeriesGModel(125, "ODP-2-84300-3HF42", 33808),
        new SeriesGModel(126, "ODP-2-84250-3KF42", 33793), new SeriesGModel(127, "ODP-2-84350-3HF42", 33809),
    };

    /**
     * Both model lists must stay textually after MODELS, whose entries they reference; a forward
     * reference would not compile.
     */
    private static final SeriesGModel[] PRIMARY_MODELS = {
        MODELS[0],
        MODELS[2],
        MODELS[4],
        MODELS[6], 
        MODELS[8], 
        MODELS[10], 
        MODELS[12], 
        MODELS[50], 
        MODELS[14], 
        MODELS[16], 
        MODELS[18], 
        MODELS[20],
        MODELS[22], 
        MODELS[24], 
        MODELS[26], 
        MODELS[28], 
        MODELS[30], 
        MODELS[32], 
        MODELS[34], 
        MODELS[36], 
        MODELS[38], 
        MODELS[40], 
        MODELS[42], 
        MODELS[44], 
        MODELS[46], 
        MODELS[48], 
        MODELS[52], 
        MODELS[54], 
        MODELS[56], 
        MODELS[58],
        MODELS[60], 
        MODELS[62], 
        MODELS[64], 
        MODELS[66], 
        MODELS[68], 
        MODELS[70], 
        MODELS[72], 
        MODELS[74], 
        MODELS[76],
        MODELS[78],
        MODELS[80],
        MODELS[82],
        MODELS[84],
        MODELS[86],    
        MODELS[88],
        MODELS[90],
        MODELS[92],
        MODELS[94],
        MODELS[96],
        MODELS[98],
        MODELS[100],
        MODELS[102],
        MODELS[104],
        MODELS[106],
        MODELS[108],
        MODELS[110],
        MODELS[112],
        MODELS[114],
        MODELS[116],
        MODELS[118],
        MODELS[120],
        MODELS[122],
        MODELS[124],
        MODELS[126],
    };
    
    /**
     * Same order as PRIMARY_MODELS, with each entry at the next index after its primary
     * counterpart, so 0 pairs with 1 and 50 with 51.
     */
    private static final SeriesGModel[] SECONDARY_MODELS = {
        MODELS[1],
        MODELS[3],
        MODELS[5],
        MODELS[7], 
        MODELS[9], 
        MODELS[11], 
        MODELS[13], 
        MODELS[51], 
        MODELS[15], 
        MODELS[17],
        MODELS[19],
        MODELS[21],
        MODELS[23],
        MODELS[25],
        MODELS[27],
        MODELS[29],
        MODELS[31],
        MODELS[33],
        MODELS[35],
        MODELS[37],
        MODELS[39],
        MODELS[41],
        MODELS[43],
        MODELS[45],
        MODELS[47],
        MODELS[49],
        MODELS[53],
        MODELS[55],
        MODELS[57],
        MODELS[59],
        MODELS[61],
        MODELS[63],
        MODELS[65],
        MODELS[67],
        MODELS[69],
        MODELS[71],
        MODELS[73],
        MODELS[75],
        MODELS[77],
        MODELS[79],
        MODELS[81],
        MODELS[83],
        MODELS[85],
        MODELS[87],
        MODELS[89],
        MODELS[91],
        MODELS[93],
        MODELS[95],
        MODELS[97],
        MODELS[99],
        MODELS[101],
        MODELS[103],
        MODELS[105],
        MODELS[107],
        MODELS[109],
        MODELS[111],
        MODELS[113],
        MODELS[115],
        MODELS[117],
        MODELS[119],
        MODELS[121],
        MODELS[123],
        MODELS[125],
        MODELS[127],
    };



    /**
     * Tests if a Parameter is valid for an ODP2. A parameter is valid if
     * it is available in the present FW and in the currently selected
     * control mode.
     */
    @Override
    public boolean isValidParameter(Parameter param) {
        // A null parameter is invalid at once. Id 66 additionally needs attached firmware whose
        // major version is at least 0x201A, and with no firmware it is invalid.
        boolean isValid = param != null;
        if (isValid) {
            if (param.id==66) {
                // parameter 66 needs firmware 0x201A or later
                Firmware firmware = getFirmware();
                isValid = firmware!=null && firmware.getMajorVersion()>=0x201A;
            }
        }
        if (!isValid) {
            return false;
        }

        // Without a control-mode parameter no mode filtering applies; resetAll sets it and
        // resetPolling clears it.
        if (controlModeParam == null) {
            return true;
        }

        // The value is truncated to int and picks a list of hidden ids. For example, in mode 2 id
        // 403 is invalid and id 106 valid, while mode 0 reverses both. A mode outside 0 to 6
        // throws a RuntimeException instead of returning.
        int mode = (int) controlModeParam.getValue();
        switch (mode) {
            case 0: return !containsId(param.id,MODE0_PARAM_IDS);
            case 1: return !containsId(param.id,MODE1_PARAM_IDS);
            case 2: return !containsId(param.id,MODE2_PARAM_IDS);
            case 3: return !containsId(param.id,MODE3_PARAM_IDS);
            case 4: return !containsId(param.id,MODE4_PARAM_IDS);
            case 5: return !containsId(param.id,MODE5_PARAM_IDS);
            case 6: return !containsId(param.id,MODE6_PARAM_IDS);
            default:
                throw new RuntimeException("Unknown ODP2 control mode " + mode);
        }
    }

    /**
     * Linear scan; an empty list yields false.
     */
    private static boolean containsId(int id, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i]==id) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void resetAll() {
        // Runs the base reset first, then looks up id 401 and registers this device as its
        // listener; if 401 is absent, mode filtering stays off.
        super.resetAll();
        // ModelListener triggers filtering when this changes.
        controlModeParam = getParameter(401);
        if (controlModeParam!=null) {
            controlModeParam.addListener((ModelListener) this);
        }
    }

    @Override
    public void resetPolling() throws IOException {
        // Detaches the listener and clears the field before the base reset, so isValidParameter
        // stops mode filtering until resetAll runs again.
        if (controlModeParam!=null) {
            controlModeParam.removeListener((ModelListener) this);
            controlModeParam = null;
        }
        super.resetPolling();
    }

    @Override
    public boolean merge(DeviceEvent event) {
        // A type-20 event is answered by sending a new type-29 event for this device to the
        // WindowManager and is reported as merged; every other type returns false.
        switch (event.getType()) {
            case 20:
                WindowManager.getInstance().notifyModelEvent(
                    new DeviceEvent(this,29));
                return true;
        }
        return false;
    }

    @Override
    public EventFilter getFilter() {
        return DeviceEvent.acceptAll;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the same Throwable is thrown as is while T is inferred
        // as unchecked at the call site; the RuntimeException return type lets callers write
        // throw.
        throw (T) thrown;
    }
}
