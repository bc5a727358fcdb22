package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class DefaultDevice2 extends PhantomFirmware {

    private Properties properties = new Properties();

    public DefaultDevice2(Device device, Device$Model model) throws IOException {
        super(device, model, 12299);

        // load default configuration
        InputStream configStream = Toolbox.getResourceStream("dw23XdefaultProperties.xml");
        properties.loadFromXML(configStream);
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public BlockContainer getTask() {
        return null;
    }

    public UserData getUserData() {
        return null;
    }

    public String readDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n");

        // name and group
        buffer.append("-- User Info ---------------------------------------------\n");
        buffer.append("Name ................... " + getDescription() + "\n");
        buffer.append("Group .................. " + getSerialNumber() + "\n");
        buffer.append("\n\n");

        // special factory info
        if (Capabilities.canUseFactory()) {
            buffer.append("-- Factory Only Info -----------------------------------------\n");
            buffer.append("Password:  " + getLabel() + "\n");

            for (Map.Entry e : properties.entrySet()) {
                buffer.append(e.getKey());
                buffer.append(" : ");
                buffer.append(e.getValue());
                buffer.append("\n");
            }
            buffer.append("\n\n");
        }
        return buffer.toString();
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties props, boolean synchronous) {
        properties = props;
    }
}
