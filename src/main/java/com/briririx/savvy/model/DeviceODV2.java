package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.util.Comparator;

import javax.swing.Icon;

/**
 * Base class of the ODV2 drives (type 14, resources under type0E). create() picks the 1.20
 * device; the unknown and unresolved variants share one badge.
 */
public abstract class DeviceODV2 extends Device {

    public static final Device$SoftwareVersion SW_V120 = new Device$SoftwareVersion(120, "1.20");

    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS = { SW_V120 };

    /** The order of the parameters loaded from type0E.txt. */
    static final Comparator PARAMETER_ORDER = Parameter.COMPARATOR;

    /** No ODV2 model table is in the tree, so the model lists are empty. */
    private static final ODV2Model[] US_MODELS = {};
    private static final ODV2Model[] INTERNATIONAL_MODELS = {};

    static final String[] PHANTOM_IMAGES = { "type0E/odv2-phantom.jpg" };

    /** Badge shared by the unknown and unresolved devices. */
    static Shape2 UNKNOWN_BADGE = null;

    protected Shape2 defaultBadge = null;

    protected final Device$Model model;
    protected final Device$SoftwareVersion softwareVersion;

    DeviceODV2(DeviceAddress address, Device$Model model, Device$SoftwareVersion version) {
        super(address, DeviceType.ODV2);
        this.model = model;
        this.softwareVersion = version;
    }

    public static ODV2Model[] getModels() {
        return US_MODELS;
    }

    public static ODV2Model[] getUsModels() {
        return US_MODELS;
    }

    public static ODV2Model[] getSupportedModels() {
        return INTERNATIONAL_MODELS;
    }

    public static ODV2Model[] getInternationalModels() {
        return INTERNATIONAL_MODELS;
    }

    /** The 1.20 table, which the unknown and unresolved devices use. */
    public static ParameterTable getDefaultParameters() {
        return DeviceODV2$V120.registry;
    }

    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int modelIndex) {
        return PHANTOM_VERSIONS;
    }

    /** No parameter reports the software version. */
    public static int getSoftwareVersionParameterId() {
        return -1;
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
        return SW_V120;
    }

    public static DeviceODV2 create(Device$Factory factory) {
        return new DeviceODV2$V120(factory.getAddress(), factory.getRevisionCode(), Device$Model.UNKNOWN);
    }

    public static DeviceODV2 createPhantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
        return new DeviceODV2$Phantom(address, model, version, firmwareVersion);
    }

    @Override
    public Device$Model getModel() {
        return model;
    }

    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    protected int getImageIndex() {
        return 0;
    }

    @Override
    public String getCommandName() {
        return "type0E/odv2.dvg";
    }

    @Override
    protected Shape2 getDefaultBadge() {
        if (defaultBadge == null) {
            try {
                defaultBadge = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0E/odv2.jpg"));
            } catch (Exception e) {
                defaultBadge = super.getDefaultBadge();
            }
        }
        return defaultBadge;
    }

    @Override
    public Icon getExecuteIcon() {
        return Toolbox.getIcon("type0E/odv2.gif");
    }
}
