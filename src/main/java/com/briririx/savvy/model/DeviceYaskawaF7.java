package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import javax.swing.Icon;

/**
 * Base class of the Yaskawa F7 drives (Modbus RTU through YaskawaF7SerialAddress). The subclass
 * is picked by create(): V3 for a drive that answers, Unresolved for one that does not.
 */
public abstract class DeviceYaskawaF7 extends Device {

    /** The one software version the F7 parameter file (type08.txt) describes. */
    public static final Device$SoftwareVersion SOFTWARE_VERSION = new Device$SoftwareVersion(3, "3");
    public static final Device$SoftwareVersion DEFAULT_VERSION = SOFTWARE_VERSION;

    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS = { SOFTWARE_VERSION };

    /** The drive is offered as one model, named after its type. */
    private static final Device$Model[] MODELS = { new Device$Model(0, Toolbox.getString("TYPE_YASKAWA_F7")) };

    /** Register read to establish communication (see YaskawaF7SerialAddress.isCompatible). */
    static final int STATUS_REGISTER = 0x43;

    /** Parameters are added to the table by id, without their channel. */
    static final boolean parameterFlags = false;

    /** Images of the phantom device, indexed by getImageIndex(). */
    static final String[] imagePaths = { "type08/yF7-phantom.jpg" };

    protected final Device$Model model;
    protected final Device$SoftwareVersion softwareVersion;

    /** Cached badges of the device and of the unknown/unresolved device. */
    protected Shape2 image = null;
    protected Shape2 unknownImage = null;

    DeviceYaskawaF7(DeviceAddress address, Device$Model model, Device$SoftwareVersion version) {
        super(address, DeviceType.YASKAWA_F7);
        this.model = model;
        this.softwareVersion = version;
    }

    public static Device$Model[] getModels() {
        return MODELS;
    }

    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int modelIndex) {
        return PHANTOM_VERSIONS;
    }

    /** No parameter reports the software version. */
    public static int getSoftwareVersionParameterId() {
        return -1;
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
        return SOFTWARE_VERSION;
    }

    private static boolean isResolvable(Device$Factory factory) {
        try {
            factory.readValue(STATUS_REGISTER, TransferType.UINT16_TYPE);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static DeviceYaskawaF7 create(Device$Factory factory) {
        if (isResolvable(factory)) {
            return new DeviceYaskawaF7$V3(factory.getAddress(), factory.getRevisionCode(), MODELS[0], SOFTWARE_VERSION);
        }
        return new DeviceYaskawaF7$Unresolved(factory);
    }

    public static DeviceYaskawaF7 createPhantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
        return new DeviceYaskawaF7$Phantom(address, model, version, firmwareVersion);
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
    protected Parameter getFallbackParam() {
        return getParameter(STATUS_REGISTER);
    }

    @Override
    public String getCommandName() {
        return "type08/yF7.dvg";
    }

    @Override
    protected Shape2 getDefaultBadge() {
        if (image == null) {
            try {
                image = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type08/yF7.jpg"));
            } catch (Exception ex) {
                image = super.getDefaultBadge();
            }
        }
        return image;
    }

    @Override
    public Icon getExecuteIcon() {
        return Toolbox.getIcon("type08/yF7.gif");
    }
}
