/*
 * Models a device of type M7M with one fixed model and one software version. Its badge and execute
 * icon switch between two image sets according to the inherited isModelC check, and this holds for
 * both live and phantom devices. Testing is always reported off and calibration always on. V1 and
 * Phantom bind a parameter table and firmware and then reset the device; Unknown does none of
 * this, cannot be interacted with, and is the only class here that caches its badge.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;

public abstract class DeviceM7m extends DeviceFactoryTestable {
    /**
     * Every V1 gets this model; a Phantom keeps the model passed to createPhantom.
     */
    static final Device$Model defaultModel5 = new LabelledModel(0, Toolbox.getString("LABEL_UNUSED"));
    public static final Device$SoftwareVersion defaultVersion = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    /**
     * getSoftwareVersionsForPhantoms returns this same one-element array for every userId.
     */
    public static final Device$SoftwareVersion[] phantomVersions = { DeviceM7m.defaultVersion };
    private Device$Model model;
    
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(final int userId) {
        return DeviceM7m.phantomVersions;
    }
    
    public static int getSoftwareVersionParameterId() {
        return -1;
    }
    
    /**
     * n is ignored, so versions are never read from a parameter; this matches the -1 from
     * getSoftwareVersionParameterId.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(final double n) {
        return DeviceM7m.defaultVersion;
    }
    
    public static DeviceM7m create(final Device$Factory factory) {
        // Live devices always take defaultModel5, and the factory's revision code becomes the
        // firmware version.
        return new V1(factory.getAddress(), factory.getRevisionCode());
    }
    
    /**
     * The softwareVersion argument is ignored, and firmwareVersion goes to Firmware.create.
     */
    public static DeviceM7m createPhantom(final DeviceAddress deviceAddress, final Device$Model model, final Device$SoftwareVersion softwareVersion, final int firmwareVersion) {
        return new Phantom(deviceAddress, model, firmwareVersion);
    }
    
    /**
     * model is stored as given, with no null check.
     */
    DeviceM7m(final DeviceAddress deviceAddress, final Device$Model model) {
        super(deviceAddress, DeviceType.M7M);
        this.model = model;
    }
    
    @Override
    public Device$Model getModel() {
        return this.model;
    }
    
    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return DeviceM7m.defaultVersion;
    }
    
    @Override
    protected Parameter getFallbackParam() {
        // Looks up parameter 4096 in the table that V1 and Phantom set up; Unknown sets up none.
        return this.getParameter(4096);
    }
    
    @Override
    public double getDefaultScale() {
        return 5.0;
    }
    
    @Override
    public String getCommandName() {
        return "type13/dwM7m.dvg";
    }
    
    @Override
    protected Shape2 getDefaultBadge() {
        try {
            // isModelC chooses dw27x.jpg over dwM7m.jpg. The image is built anew on each call and
            // falls back to Device's badge on any failure.
            return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(this.isModelC() ? "type13/dw27x.jpg" : "type13/dwM7m.jpg"));
        }
        catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }
    
    @Override
    public Icon getExecuteIcon() {
        // Makes the same isModelC choice as the badge, so the icon and badge always come from the
        // same image set.
        return Toolbox.getIcon(this.isModelC() ? "type13/dw27x.gif" : "type13/dwM7m.gif");
    }
    
    @Override
    public boolean isRemovable() {
        return true;
    }
    
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl("type13/default-graphics.dw-system");
    }
    
    @Override
    public boolean supportsMarshaledPoll() {
        return true;
    }
    
    @Override
    public boolean isTestable() {
        // A fixed answer that does not depend on model or firmware, unlike the M7S device, which
        // decides from its hardware type.
        return false;
    }
    
    @Override
    public boolean canCalibrate() {
        return true;
    }
    
    public static class Unknown extends DeviceM7m
    {
        private Shape2 cachedImage;
        
        Unknown(final DeviceAddress deviceAddress, final Device$Model model) {
            super(deviceAddress, model);
        }
        
        @Override
        public boolean canInteract() {
            return false;
        }
        
        @Override
        protected Shape2 getDefaultBadge() {
            // Loaded once. If dwM7m-unknown.jpg fails, the badge that super returns is cached
            // instead, and that badge in turn falls back to Device's badge.
            if (this.cachedImage == null) {
                try {
                    this.cachedImage = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type13/dwM7m-unknown.jpg"));
                }
                catch (Exception ex) {
                    this.cachedImage = super.getDefaultBadge();
                }
            }
            return this.cachedImage;
        }
    }
    
    public static class V1 extends DeviceM7m
    {
        /**
         * firmwareVersion is the revision code from the factory; parameter table, firmware and
         * reset run in the same order as in Phantom.
         */
        V1(final DeviceAddress deviceAddress, final int firmwareVersion) {
            super(deviceAddress, DeviceM7m.defaultModel5);
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.createForVersion(this, firmwareVersion, DeviceM7m.defaultModel5));
            this.resetDevice();
        }
    }
    
    public static class Phantom extends DeviceM7m
    {
        /**
         * Keeps the caller's model and builds firmware with Firmware.create instead of
         * createForVersion.
         */
        public Phantom(final DeviceAddress deviceAddress, final Device$Model model, final int firmwareVersion) {
            super(deviceAddress, model);
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.create(this, firmwareVersion, model));
            this.resetDevice();
        }
        
        @Override
        protected Shape2 getDefaultBadge() {
            try {
                // Uses dw27xP.jpg when isModelC is true and dwM7m-phantom.jpg otherwise. On
                // failure, super tries the live image for the same case, then Device's badge.
                return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(this.isModelC() ? "type13/dw27xP.jpg" : "type13/dwM7m-phantom.jpg"));
            }
            catch (Exception ex) {
                return super.getDefaultBadge();
            }
        }
    }
}
