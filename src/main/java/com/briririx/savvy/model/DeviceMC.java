/*
 * Abstract base for MC-type devices, holding the model and software version fixed at construction
 * and the behaviour shared by its V100, phantom and unknown subclasses. The static create method
 * picks the subclass for a discovered device, and createPhantom builds a phantom. The static
 * tables list the rated models and the single supported software version. Image and icon paths are
 * built from getImagePrefix, so a subclass that overrides it moves them together, while the
 * command, template and data-view paths are fixed.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;

import javax.swing.Icon;

public abstract class DeviceMC extends DeviceFactoryTestable {

    private static final RatedModel model7_5kW = new RatedModel(0, "MCX 7.5kW", 7.5);
    private static final RatedModel model11kW = new RatedModel(0, "MCX 11kW", 11.0);
    private static final RatedModel model15kW = new RatedModel(0, "MCX 15kW", 15.0);
    private static final RatedModel model22kW = new RatedModel(0, "MCX 22kW", 22.0);

    /**
     * getModels returns this array itself rather than a copy, ordered from lowest to highest
     * rating.
     */
    private static final RatedModel[] models = new RatedModel[] {model7_5kW, model11kW, model15kW, model22kW};

    /**
     * This is the only version defined here; getSoftwareVersionForValue maps the value 1.00 to it
     * through the number 100.
     */
    static final Device$SoftwareVersion version100 = new Device$SoftwareVersion(100, "1.00");

    private static final Device$SoftwareVersion[] supportedVersions = new Device$SoftwareVersion[]{version100};

    public static final Device$SoftwareVersion defaultVersion = version100;

    // Versions offered for phantom devices
    private static final Device$SoftwareVersion[] phantomVersions = new Device$SoftwareVersion[]{
        version100
    };

    /**
     * Raw comparator passed to the parameter file loader, so subclass tables are sorted by
     * Parameter.COMPARATOR.
     */
    static final Comparator parameterComparator = Parameter.COMPARATOR;

    public static RatedModel[] getModels() {
        return models;
    }

    // Every MCX device is currently treated as the 22kW model
    private static Device$Model modelFor(Device f) {
        return model22kW;
    }

    /**
     *  The parameter table shared with V100 devices.
     */
    public static ParameterTable getDefaultParameters() {
        // Reading this static field runs DeviceMC$V100's static initializer on first use, which
        // loads and sorts the type16 parameter file; every caller gets the same table.
        return DeviceMC$V100.parameters;
    }

    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int boardOptionsCode) {
        // The board options code does not change the result: every caller gets the same
        // one-element array.
        return phantomVersions;
    }

    public static int getSoftwareVersionParameterId() {
        return -1;
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(double softwareVersionValue) {
        // The value is scaled by 100 and truncated, so 1.00 gives 100 and returns version100,
        // while 0.999 gives 99 and falls to defaultVersion, which is also version100.
        switch (((int) (softwareVersionValue*100))) {
            case 100:
                return version100;

            default:
                return defaultVersion;
        }
    }

    public static DeviceMC create(Device$Factory factory) {
        final Device$Model model = modelFor(factory);
        final int version = 100;

        switch (version) {
            case 100:
                // The factory's revision code is passed on as the firmware version, and the model
                // comes from modelFor.
                return new DeviceMC$V100(factory.getAddress(), factory.getRevisionCode(), model);

            default:
                if (Capabilities.isDebugEnabled()) {
                    System.out.println("MCX unknown version " + version);
                }
       
                // With strict version checking on, an unknown version yields a device that reports
                // it cannot interact; otherwise the device is built as V100.
                if (Toolbox.getPreferences().isStrictVersionCheck()) {
                    return new DeviceMC$Unknown(factory.getAddress(), factory.getRevisionCode());
                }

                // Fall back to V100
                return new DeviceMC$V100(factory.getAddress(), factory.getRevisionCode(), model);
        }
    }

    public static DeviceMC createPhantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
        return new DeviceMC$Phantom(address, model, version, firmwareVersion);
    }

    DeviceMC(DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion) {
        super(address, DeviceType.MC);
        this.model = model;
        this.softwareVersion = softwareVersion;
    }

    protected Device$Model model;

    protected Device$SoftwareVersion softwareVersion;

    @Override
    public Device$Model getModel() { return model; }

    @Override
    public Device$SoftwareVersion getSoftwareVersion() { return softwareVersion; }

    @Override
    public Device$SoftwareVersion[] getSupportedVersions() { return supportedVersions; }

    @Override
    protected Parameter getFallbackParam() {
        return getParameter(4096);
    }

    @Override
    public int getFamilyCode() {
        return 32;
    }

    @Override
    public int getRevision() {
        return 32;
    }

    @Override
    public double getDefaultScale() {
        return 5.0;
    }

    /**
     *  The application or device file for this drive.
     */
    @Override
    public String getCommandName() {
        return "type16/MC.dvg";
    }

    protected String getImagePrefix() {
        return "type16/";
    }

    @Override
    protected Shape2 getDefaultBadge() {
        try {
            // With the default prefix this loads type16/normal.jpg. Unlike the subclasses it
            // caches nothing, so each call loads the image again, and any exception falls back to
            // the superclass badge.
            return new GraphicImage(0, 0, 1.0, Toolbox.loadImage(getImagePrefix() + "normal.jpg"));
        }
        catch (Exception e) {
            return super.getDefaultBadge();
        }
    }

    @Override
    public Icon getExecuteIcon() {
        // With the default prefix this is type16/icon.gif.
        return Toolbox.loadIcon(getImagePrefix() + "icon.gif");
    }

    /**
     *  url of this drive's defaults .dw-system file
     */
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        // This path is fixed, so an overridden getImagePrefix does not change it.
        return Toolbox.getResourceUrl("type16/defaults.dw-system");
    }

    @Override
    public boolean supportsMarshaledPoll() {
        return true;
    }

    @Override
    public boolean supportsDataViews() {
        return true;
    }

    @Override
    public String getDataViewPath() {
        return "com/briririx/savvy/data/type16fb.txt";
    }

    @Override
    public boolean isTestable() {
        return false;
    }

    @Override
    public boolean canCalibrate() {
        return true;
    }

}
