/*
 * Models a device of type M7S whose images and capabilities depend on the hardware type reported
 * by its bound firmware. getImageFolder maps the masked hardware type, together with the
 * firmware's aux icon index, to an image folder; the badge, phantom badge and execute icon are all
 * read from that folder. For three groups of codes, hasSubMenu offers a two-entry menu. Picking an
 * entry stores its index as the aux icon, and index 1 switches those codes to their "-S" folders.
 * The option, aux-port and extra-test checks and isDw250Family compare the raw, unmasked code
 * against fixed values.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.DeviceItemMenuItem;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JMenu;

public abstract class DeviceM7S extends DeviceFactoryTestable {
    static final Device$Model defaultModel4 = new LabelledModel(0, Toolbox.getString("LABEL_UNUSED"));
    public static final Device$SoftwareVersion defaultVersion = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    public static final Device$SoftwareVersion[] phantomVersions = { DeviceM7S.defaultVersion };
    /**
     * These label the two sub-menu entries. An entry's array index is the value stored as the aux
     * icon, and index 1 is the value getImageFolder treats specially.
     */
    private static final String[] terminalNames = { "Spring-clamp Terminals", "Screw Terminals" };
    private Device$Model model;
    
    /**
     * Builds a new one-element array on each call.
     */
    public static Device$Model[] getModels() {
        return new Device$Model[] { DeviceM7S.defaultModel4 };
    }
    
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(final int userId) {
        return DeviceM7S.phantomVersions;
    }
    
    public static int getSoftwareVersionParameterId() {
        return -1;
    }
    
    public static Device$SoftwareVersion getSoftwareVersionForValue(final double n) {
        return DeviceM7S.defaultVersion;
    }
    
    public static DeviceM7S create(final Device$Factory factory) {
        // Live devices always get defaultModel4, and the factory's revision code becomes V1's
        // firmware version.
        return new V1(factory.getAddress(), factory.getRevisionCode());
    }
    
    public static DeviceM7S createPhantom(final DeviceAddress deviceAddress, final Device$Model model, final Device$SoftwareVersion softwareVersion, final int firmwareVersion) {
        // softwareVersion is ignored; only the model and firmwareVersion reach Phantom.
        return new Phantom(deviceAddress, model, firmwareVersion);
    }
    
    /**
     * model is stored as given, with no null check.
     */
    DeviceM7S(final DeviceAddress deviceAddress, final Device$Model model) {
        super(deviceAddress, DeviceType.M7S);
        this.model = model;
    }
    
    @Override
    public Device$Model getModel() {
        return this.model;
    }
    
    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return DeviceM7S.defaultVersion;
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
    public boolean isRemovable() {
        return true;
    }
    
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl("type12/default-graphics.dw-system");
    }
    
    @Override
    public boolean supportsMarshaledPoll() {
        return true;
    }
    
    @Override
    public String getCommandName() {
        return "type12/dwM7S.dvg";
    }
    
    /**
     * Returns true for exactly the nine masked codes that getImageFolder sends to a "-S" folder
     * when the aux icon is 1, so no other code offers a menu. Example: a hardware type of
     * 0x0001F174 masks to 0x00010174, which is 65908, so the result is true. Firmware must already
     * be bound, because getFirmware2() is used here without a null check.
     */
    @Override
    public boolean hasSubMenu() {
        // bits 12-15 of the product code are ignored
        switch (this.getFirmware2().getHardwareType() & 0xFFFF0FFF) {
            // The three values in each group share their low 16 bits and differ only above bit 15;
            // for example, 65908, 131444 and 328052 are 0x10174, 0x20174 and 0x50174. That is why
            // each group lists all three.
            case 65908:
            case 131444:
            case 328052: {
                return true;
            }
            case 66164:
            case 131700:
            case 328308: {
                return true;
            }
            case 66932:
            case 132468:
            case 329076: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Aux icon 1 uses one table and every other aux icon uses another; both mask the code first,
     * and both default to type12/dw240-C1/. Example: with aux icon 1, code 658036 has no "-S"
     * entry and gives dw240-C1, while with aux icon 0 the same code gives type12/dw250/. Firmware
     * must already be bound.
     */
    protected String getImageFolder() {
        final int imageIndex = this.getFirmware2().getAuxIcon();
        final int productCode = this.getFirmware2().getHardwareType();
        // Only the three groups that hasSubMenu accepts have an alternate folder in this branch.
        if (imageIndex == 1) {
            switch (productCode & 0xFFFF0FFF) {
                case 65908:
                case 131444:
                case 328052: {
                    return "type12/dw240-C4-S/";
                }
                case 66164:
                case 131700:
                case 328308: {
                    return "type12/dw240-C2-S/";
                }
                case 66932:
                case 132468:
                case 329076: {
                    return "type12/dw240-C3-S/";
                }
                default: {
                    return "type12/dw240-C1/";
                }
            }
        }
        else {
            // This branch handles aux icon 0 and any value other than 1. Code 2676, and any code
            // not listed here, both land in dw240-C1.
            switch (productCode & 0xFFFF0FFF) {
                case 2676: {
                    return "type12/dw240-C1/";
                }
                case 65908:
                case 131444:
                case 328052: {
                    return "type12/dw240-C4/";
                }
                case 66164:
                case 131700:
                case 328308: {
                    return "type12/dw240-C2/";
                }
                case 66676:
                case 132212:
                case 328820: {
                    return "type12/dw240-C6/";
                }
                case 66932:
                case 132468:
                case 329076: {
                    return "type12/dw240-C3/";
                }
                case 67700:
                case 133236:
                case 329844: {
                    return "type12/dw240-CSK/";
                }
                case 67956:
                case 133492:
                case 330100: {
                    return "type12/dw240-C5/";
                }
                // Each dw250 pair also appears in the unmasked checks of hasOptionOne,
                // hasOptionTwo, hasAuxPort, hasExtraTests and isDw250Family. Change those
                // together.
                case 658036:
                // In each pair, the second value is the first plus 16777216 (bit 24). The mask
                // keeps bit 24, so both values must be listed; for example, 17435252 is 658036 +
                // 16777216.
                case 17435252: {
                    return "type12/dw250/";
                }
                case 1706612:
                case 18483828: {
                    return "type12/dw250XD/";
                }
                case 2755188:
                case 19532404: {
                    return "type12/dw250CL/";
                }
                case 3803764:
                case 20580980: {
                    return "type12/dw250HV/";
                }
                case 5900916:
                case 22678132: {
                    return "type12/dw250XA/";
                }
                case 7998068:
                case 24775284: {
                    return "type12/dw250RL/";
                }
                default: {
                    return "type12/dw240-C1/";
                }
            }
        }
    }
    
    @Override
    protected Shape2 getDefaultBadge() {
        try {
            // Rebuilt on each call from the current folder, so a change of aux icon or hardware
            // type shows on the next call; any load failure returns Device's badge.
            return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(this.getImageFolder() + "normal.jpg"));
        }
        catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }
    
    @Override
    public Icon getExecuteIcon() {
        // Reads from the same folder as the badge, so the icon also changes with the aux icon.
        return Toolbox.getIcon(this.getImageFolder() + "icon.gif");
    }
    
    @Override
    public JMenu buildSubMenu(final boolean enabled) {
        // The menu is always returned. When no firmware is bound it has no entries, but it still
        // takes the enabled flag.
        final JMenu menu = new JMenu(Toolbox.getString("TITLE_SWITCH_DEVICE_IMAGE"));
        final Firmware firmware;
        if ((firmware = this.getFirmware2()) != null) {
            final int imageIndex = firmware.getAuxIcon();
            for (int i = 0; i < DeviceM7S.terminalNames.length; ++i) {
                final String label = DeviceM7S.terminalNames[i];
                // Entry i carries index i and is marked selected when i equals the current aux
                // icon; an aux icon outside 0–1 marks no entry.
                final DeviceItemMenuItem comp = new DeviceItemMenuItem(this, i, label, i == imageIndex);
                menu.add(comp);
            }
        }
        menu.setEnabled(enabled);
        return menu;
    }
    
    @Override
    public void onSelected(final int n) {
        final Firmware firmware = this.getFirmware2();
        if (firmware != null) {
            // n is the index of the chosen entry. setAuxIcon is called only when the value
            // changes, and without firmware nothing happens.
            if (firmware.getAuxIcon() != n) {
                firmware.setAuxIcon(n);
            }
        }
    }
    
    @Override
    public boolean isTestable() {
        // Any of the ten raw codes listed in isDw250Family turns testing and calibration off.
        // Every other code keeps both on, including the pair that maps to the plain dw250 folder.
        return !this.isDw250Family();
    }
    
    @Override
    public boolean canCalibrate() {
        return !this.isDw250Family();
    }
    
    @Override
    public boolean hasOptionOne() {
        final int productCode = this.getFirmware2().getHardwareType();
        // Compares the raw hardware type; getImageFolder masks bits 12–15 first. These two values
        // are the pair that getImageFolder maps to dw250HV.
        return productCode == 3803764 || productCode == 20580980;
    }
    
    @Override
    public boolean hasOptionTwo() {
        final int productCode = this.getFirmware2().getHardwareType();
        // Raw match on the pair that getImageFolder maps to dw250CL.
        return productCode == 2755188 || productCode == 19532404;
    }
    
    @Override
    public boolean hasAuxPort() {
        final int productCode = this.getFirmware2().getHardwareType();
        // Raw match on the pair that getImageFolder maps to dw250XD.
        return productCode == 1706612 || productCode == 18483828;
    }
    
    @Override
    public boolean hasExtraTests() {
        final int productCode = this.getFirmware2().getHardwareType();
        // Raw match on the pair that getImageFolder maps to dw250XA.
        return productCode == 5900916 || productCode == 22678132;
    }
    
    protected boolean isDw250Family() {
        final int productCode = this.getFirmware2().getHardwareType();
        // Covers the four pairs checked by the option, aux-port and extra-test methods plus the
        // dw250RL pair, ten values in all; the pair 658036 and 17435252 is not included.
        return productCode == 3803764 || productCode == 2755188 || productCode == 1706612 || productCode == 5900916 || productCode == 7998068 || productCode == 20580980 || productCode == 19532404 || productCode == 18483828 || productCode == 22678132 || productCode == 24775284;
    }
    
    public static class Phantom extends DeviceM7S
    {
        /**
         * Keeps the caller's model and builds firmware with Firmware.create, then resets, in the
         * same order as V1.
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
                // Reads phantom.jpg from the same folder as the live device. On failure, super
                // tries that folder's normal.jpg and then Device's badge.
                return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(this.getImageFolder() + "phantom.jpg"));
            }
            catch (Exception ex) {
                return super.getDefaultBadge();
            }
        }
    }
    
    public static class V1 extends DeviceM7S
    {
        /**
         * firmwareVersion is the factory's revision code; the hardware type later reported by this
         * firmware decides the folder and the capability checks.
         */
        V1(final DeviceAddress deviceAddress, final int firmwareVersion) {
            super(deviceAddress, DeviceM7S.defaultModel4);
            this.initParameterTable(ParameterTable.instance);
            this.bindFirmware(Firmware.createForVersion(this, firmwareVersion, DeviceM7S.defaultModel4));
            this.resetDevice();
        }
    }
}
