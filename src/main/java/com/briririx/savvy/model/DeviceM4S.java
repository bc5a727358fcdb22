/*
 * Models a device family that has one placeholder model and one placeholder software version.
 * Devices are built either from a connected device through create or offline through
 * createPhantom. A bit of parameter 4117 splits the family into two variants at runtime, and
 * isSpeedy485 drives the choice of badge, icon, template and type name. The regular, Unknown and
 * Phantom classes each cache their badge in a separate field, so their caches never overwrite one
 * another.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;

public abstract class DeviceM4S extends Device {
    private com.briririx.savvy.connections.Shape2 image = null;
    private Device$Model model;

    /**
     * Shared by every V1 device as its model, and also passed to firmware creation.
     */
    static final Device$Model PLACEHOLDER_MODEL = new LabelledModel(0, Toolbox.getString("LABEL_UNUSED"));
    
    
    public static final Device$SoftwareVersion DEFAULT_VERSION = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    public static final Device$SoftwareVersion[] PHANTOM_VERSIONS = {
        DEFAULT_VERSION };
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int type) { return PHANTOM_VERSIONS; }
    
    /**
     * The -1 id and a version lookup that ignores its value mean every device reports
     * DEFAULT_VERSION, whatever the device holds.
     */
    public static int getSoftwareVersionParameterId() { return -1; }
    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) { return DEFAULT_VERSION; }

    
    /**
     * Always builds V1; no version or model is read from the device.
     */
    public static DeviceM4S create(Device$Factory factory) {
        return new V1(factory.getAddress(), factory.getRevisionCode());
    }
    
    /**
     * The softwareVersion argument is dropped, since every instance reports DEFAULT_VERSION.
     */
    public static DeviceM4S createPhantom(
        DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion, int firmwareVersion
    ) {
        return new Phantom(address, model, firmwareVersion);
    }

    DeviceM4S(DeviceAddress addr, Device$Model model) {
        super(addr, DeviceType.M4S);
        this.model = model;
    }
        
    @Override
    public Device$Model getModel() { return model; }
    @Override
    public Device$SoftwareVersion getSoftwareVersion() { return DEFAULT_VERSION; }
    @Override
    protected Parameter getFallbackParam() { return getParameter(0x1000); }
    @Override
    public double getDefaultScale() { return 5.0; }
    
    @Override
    public String getCommandName() {
        return "type06/dwM4S.dvg";
    }
    
    /**
     * A failed load caches the inherited badge, so the load is not retried on later calls.
     */
    @Override
    protected Shape2 getDefaultBadge() {
        if (image == null) {
            try {
                image = new GraphicImage(0.0, 0.0, 1.0, 
                    Toolbox.getImage(isSpeedy485() ? "type06/dwM4m.jpg" : "type06/dwM4S.jpg")
                );
            } catch (Exception e) {
                image = super.getDefaultBadge();
            }
        }  
        
        return image;
    }
    
    /**
     * Looked up on every call with no cache, so the icon follows the current variant bit.
     */
    @Override
    public Icon getExecuteIcon() { 
        return Toolbox.getIcon(isSpeedy485() ? "type06/dwM4m.gif" : "type06/dwM4S.gif");
    }
    
    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl(isSpeedy485() ? "type06/default-graphics-m.dw-system" : "type06/default-graphics.dw-system");
    }    
    
    /**
     * Tests bit 0x400 of the value taken as an int: 1030 (0x406) gives true, while 1023 (0x3FF)
     * gives false. The parameter is read fresh on each call.
     */
    public boolean isSpeedy485() {
        return (((int)getParameter(4117).getValue()) & 0x400) != 0;
    }
    
    @Override
    public String getTypeName() {
        return isSpeedy485() ? "speedy485" : "smarty";
    }
    
    /**
     * Uses the shared ParameterTable.instance rather than a table loaded from a file.
     */
    public static class V1 extends DeviceM4S {
        V1(DeviceAddress addr, int firmwareVersion) {
            super(addr, PLACEHOLDER_MODEL);
            initParameterTable(ParameterTable.instance);
            bindFirmware(Firmware.createForVersion(this, firmwareVersion, PLACEHOLDER_MODEL));
            resetDevice();
        }
    }
    
    /**
     * Keeps its own badge cache in image3. On failure it stores DeviceM4S's badge, so the load is
     * not retried.
     */
    public static class Unknown extends DeviceM4S {
        private com.briririx.savvy.connections.Shape2 image3;
        Unknown(DeviceAddress address, Device$Model model) { 
            super(address, model); 
        }     
        @Override
        public boolean canInteract() { return false; }
        @Override
        protected Shape2 getDefaultBadge() {
            if (image3 == null) {
                try {
                    image3 = new GraphicImage(0.0, 0.0, 1.0, 
                        Toolbox.getImage(isSpeedy485() ? "type06/dwM4m-unknown.jpg" : "type06/dwM4S-unknown.jpg")
                    );
                } catch (Exception e) {
                    image3 = super.getDefaultBadge();
                }
            }  
          
            return image3;
        }
        
    };
    
    /**
     * Built the same way as V1, but with the caller's model and with Firmware.create. When its
     * phantom image fails to load, image2 holds the regular DeviceM4S badge instead.
     */
    public static class Phantom extends DeviceM4S {
        private com.briririx.savvy.connections.Shape2 image2 = null;
        public Phantom(
            DeviceAddress address, Device$Model model, int firmwareVersion
        ) { 
            super(address, model); 
            initParameterTable(ParameterTable.instance);
            bindFirmware(Firmware.create(this, firmwareVersion, model));
            resetDevice();
        }
        @Override
        protected Shape2 getDefaultBadge() { 
            if (image2 == null) {
                try {
                    image2 = new GraphicImage(0.0, 0.0, 1.0, 
                        Toolbox.getImage(isSpeedy485() ? "type06/dwM4m-phantom.jpg" : "type06/dwM4S-phantom.jpg")
                    );
                } catch (Exception e) {
                    image2 = super.getDefaultBadge();
                }
            }  
            return image2;
        } 
    }
}
