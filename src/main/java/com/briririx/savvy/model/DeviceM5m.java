/*
 * Models a device of type M5M on the same lines as the M5S device: one fixed model, one software
 * version, static factories for live (V1) and phantom devices, and Unknown for devices that cannot
 * be interacted with. Unlike M5S, the base badge is cached in cachedImage, and Phantom and Unknown
 * keep separate caches in cachedImage2 and cachedImage3. When a subclass's own image fails, super
 * returns the cached base badge, so two caches can hold the same object. V1 and Phantom set up the
 * parameter table, bind firmware and reset the device, in that order.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;

public abstract class DeviceM5m extends Device {
    /**
     * Every V1 gets this model; a Phantom keeps the model passed to createPhantom instead.
     */
    static final Device$Model defaultModel3 = new LabelledModel(0, Toolbox.getString("LABEL_UNUSED"));
    public static final Device$SoftwareVersion defaultVersion = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    /**
     * getSoftwareVersionsForPhantoms returns this same array instance for every userId.
     */
    public static final Device$SoftwareVersion[] phantomVersions = { DeviceM5m.defaultVersion };
    private Shape2 cachedImage;
    private Device$Model model;
    
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(final int userId) {
        return DeviceM5m.phantomVersions;
    }
    
    public static int getSoftwareVersionParameterId() {
        return -1;
    }
    
    /**
     * n is ignored, so versions are never read from a parameter; this matches the -1 from
     * getSoftwareVersionParameterId and the result of getSoftwareVersion.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(final double n) {
        return DeviceM5m.defaultVersion;
    }
    
    /**
     * Live devices always get defaultModel3. The factory's getRevisionCode value goes to
     * Firmware.createForVersion.
     */
    public static DeviceM5m create(final Device$Factory factory) {
        return new V1(factory.getAddress(), factory.getRevisionCode());
    }
    
    /**
     * softwareVersion is not used; only deviceAddress, model and firmwareVersion reach Phantom.
     */
    public static DeviceM5m createPhantom(final DeviceAddress deviceAddress, final Device$Model model, final Device$SoftwareVersion softwareVersion, final int firmwareVersion) {
        return new Phantom(deviceAddress, model, firmwareVersion);
    }
    
    /**
     * cachedImage starts as null so that getDefaultBadge loads it on the first call; model is
     * stored as given.
     */
    DeviceM5m(final DeviceAddress deviceAddress, final Device$Model model) {
        super(deviceAddress, DeviceType.M5M);
        this.cachedImage = null;
        this.model = model;
    }
    
    @Override
    public Device$Model getModel() {
        return this.model;
    }
    
    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return DeviceM5m.defaultVersion;
    }
    
    @Override
    protected Parameter getFallbackParam() {
        // Looks up parameter 4096 in the table that initParameterTable sets up; Unknown never sets
        // one up.
        return this.getParameter(4096);
    }
    
    @Override
    public double getDefaultScale() {
        return 5.0;
    }
    
    @Override
    public String getCommandName() {
        return "type0B/dwM5m.dvg";
    }
    
    @Override
    protected Shape2 getDefaultBadge() {
        // Loaded once per instance. If dwM5m.jpg fails, Device's badge is cached instead, so the
        // load is not retried on later calls.
        if (this.cachedImage == null) {
            try {
                this.cachedImage = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0B/dwM5m.jpg"));
            }
            catch (Exception ex) {
                this.cachedImage = super.getDefaultBadge();
            }
        }
        return this.cachedImage;
    }
    
    @Override
    public Icon getExecuteIcon() {
        return Toolbox.getIcon("type0B/dwM5m.gif");
    }
    
    @Override
    public boolean isRemovable() {
        return true;
    }
    
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl("type0B/default-graphics.dw-system");
    }
    
    @Override
    public boolean supportsMarshaledPoll() {
        return true;
    }
    
    /**
     * A phantom device with a model chosen by the caller; its firmware comes from Firmware.create
     * rather than createForVersion.
     */
    public static class Phantom extends DeviceM5m
    {
        private Shape2 cachedImage2;
        
        public Phantom(final DeviceAddress deviceAddress, final Device$Model model, final int firmwareVersion) {
            super(deviceAddress, model);
            this.cachedImage2 = null;
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.create(this, firmwareVersion, model));
            this.resetDevice();
        }
        
        @Override
        protected Shape2 getDefaultBadge() {
            // This cache is separate from the base cachedImage. On failure, super returns the base
            // badge, which loads and caches dwM5m.jpg or Device's badge, and that same object is
            // stored here too.
            if (this.cachedImage2 == null) {
                try {
                    this.cachedImage2 = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0B/dwM5m-phantom.jpg"));
                }
                catch (Exception ex) {
                    this.cachedImage2 = super.getDefaultBadge();
                }
            }
            return this.cachedImage2;
        }
    }
    
    /**
     * Cannot be interacted with, and sets up no parameter table or firmware.
     */
    public static class Unknown extends DeviceM5m
    {
        private Shape2 cachedImage3;
        
        Unknown(final DeviceAddress deviceAddress, final Device$Model model) {
            super(deviceAddress, model);
        }
        
        @Override
        public boolean canInteract() {
            return false;
        }
        
        @Override
        protected Shape2 getDefaultBadge() {
            // Same lazy load as Phantom, with dwM5m-unknown.jpg as the first choice and the cached
            // base badge as the fallback.
            if (this.cachedImage3 == null) {
                try {
                    this.cachedImage3 = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0B/dwM5m-unknown.jpg"));
                }
                catch (Exception ex) {
                    this.cachedImage3 = super.getDefaultBadge();
                }
            }
            return this.cachedImage3;
        }
    }
    
    public static class V1 extends DeviceM5m
    {
        /**
         * firmwareVersion is the revision code from the factory; the setup steps run in the same
         * order as in Phantom.
         */
        V1(final DeviceAddress deviceAddress, final int firmwareVersion) {
            super(deviceAddress, DeviceM5m.defaultModel3);
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.createForVersion(this, firmwareVersion, DeviceM5m.defaultModel3));
            this.resetDevice();
        }
    }
}
