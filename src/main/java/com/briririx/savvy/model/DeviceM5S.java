/*
 * Models a device of type M5S that has one fixed model and one software version, both labelled
 * from the LABEL_UNUSED string. The static factories choose the concrete kind: create builds a V1
 * from a factory's address and revision code, and createPhantom builds a Phantom with a model
 * chosen by the caller. Both of those constructors set up ParameterTable.instance, bind firmware
 * and then reset the device. Unknown runs only the base constructor. Unknown and Phantom replace
 * the badge with their own image and fall back through super to the plain M5S badge, then to
 * Device's badge.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;

public abstract class DeviceM5S extends Device {
    /**
     * Every V1 shares this model, and getModels returns it as its only entry; a Phantom can carry
     * any other model passed to createPhantom.
     */
    static final Device$Model defaultModel2 = new LabelledModel(0, Toolbox.getString("LABEL_UNUSED"));
    public static final Device$SoftwareVersion defaultVersion = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    /**
     * getSoftwareVersionsForPhantoms returns this same array instance for every userId, so a
     * change to its contents is seen by every later caller.
     */
    public static final Device$SoftwareVersion[] phantomVersions = { DeviceM5S.defaultVersion };
    private Device$Model model;
    
    /**
     * Builds a new one-element array on each call, unlike phantomVersions, which is shared.
     */
    public static Device$Model[] getModels() {
        return new Device$Model[] { DeviceM5S.defaultModel2 };
    }
    
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(final int userId) {
        return DeviceM5S.phantomVersions;
    }
    
    /**
     * Returns -1 instead of a parameter id; getSoftwareVersionForValue ignores any value it is
     * given.
     */
    public static int getSoftwareVersionParameterId() {
        return -1;
    }
    
    /**
     * n is never read, so every value maps to defaultVersion, the same version getSoftwareVersion
     * reports.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(final double n) {
        return DeviceM5S.defaultVersion;
    }
    
    /**
     * Live devices always get defaultModel2, and the factory's revision code becomes the firmware
     * version that V1 passes to Firmware.createForVersion.
     */
    public static DeviceM5S create(final Device$Factory factory) {
        return new V1(factory.getAddress(), factory.getRevisionCode());
    }
    
    /**
     * The softwareVersion argument is ignored, and firmwareVersion is passed to Firmware.create.
     */
    public static DeviceM5S createPhantom(final DeviceAddress deviceAddress, final Device$Model model, final Device$SoftwareVersion softwareVersion, final int firmwareVersion) {
        return new Phantom(deviceAddress, model, firmwareVersion);
    }
    
    /**
     * Package-private, so only classes in this package can construct one; model is stored as
     * given, with no null check.
     */
    DeviceM5S(final DeviceAddress deviceAddress, final Device$Model model) {
        super(deviceAddress, DeviceType.M5S);
        this.model = model;
    }
    
    @Override
    public Device$Model getModel() {
        return this.model;
    }
    
    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return DeviceM5S.defaultVersion;
    }
    
    @Override
    protected Parameter getFallbackParam() {
        // Looks up parameter 4096 in the table that initParameterTable fills in V1 and Phantom.
        return this.getParameter(4096);
    }
    
    @Override
    public double getDefaultScale() {
        return 5.0;
    }
    
    @Override
    public String getCommandName() {
        return "type0A/dwM5S.dvg";
    }
    
    @Override
    protected Shape2 getDefaultBadge() {
        try {
            // Builds a new GraphicImage on every call, with no caching; any exception while
            // loading dwM5S.jpg falls back to Device's badge.
            return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0A/dwM5S.jpg"));
        }
        catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }
    
    @Override
    public Icon getExecuteIcon() {
        return Toolbox.getIcon("type0A/dwM5S.gif");
    }
    
    @Override
    public boolean isRemovable() {
        return true;
    }
    
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl("type0A/default-graphics.dw-system");
    }
    
    @Override
    public boolean supportsMarshaledPoll() {
        return true;
    }
    
    /**
     * Sets up no parameter table and no firmware; it holds only the address and model from the
     * base constructor.
     */
    public static class Unknown extends DeviceM5S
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
            // Built once and then cached. If dwM5S-unknown.jpg fails, super supplies the plain M5S
            // badge, or Device's badge if that also fails, and that result is cached instead.
            if (this.cachedImage == null) {
                try {
                    this.cachedImage = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0A/dwM5S-unknown.jpg"));
                }
                catch (Exception ex) {
                    this.cachedImage = super.getDefaultBadge();
                }
            }
            return this.cachedImage;
        }
    }
    
    public static class V1 extends DeviceM5S
    {
        /**
         * firmwareVersion here is the factory's revision code. Every V1 and Phantom constructor in
         * these files runs the same order: parameter table, then firmware built against this
         * device, then reset.
         */
        V1(final DeviceAddress deviceAddress, final int firmwareVersion) {
            super(deviceAddress, DeviceM5S.defaultModel2);
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.createForVersion(this, firmwareVersion, DeviceM5S.defaultModel2));
            this.resetDevice();
        }
    }
    
    public static class Phantom extends DeviceM5S
    {
        private Shape2 cachedImage;
        
        /**
         * Unlike V1, keeps the caller's model and builds firmware with Firmware.create instead of
         * createForVersion.
         */
        public Phantom(final DeviceAddress deviceAddress, final Device$Model model, final int firmwareVersion) {
            super(deviceAddress, model);
            this.cachedImage = null;
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.create(this, firmwareVersion, model));
            this.resetDevice();
        }
        
        @Override
        protected Shape2 getDefaultBadge() {
            // Uses the same lazy cache and fallback chain as Unknown, but tries dwM5S-phantom.jpg
            // first.
            if (this.cachedImage == null) {
                try {
                    this.cachedImage = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0A/dwM5S-phantom.jpg"));
                }
                catch (Exception ex) {
                    this.cachedImage = super.getDefaultBadge();
                }
            }
            return this.cachedImage;
        }
    }
}
