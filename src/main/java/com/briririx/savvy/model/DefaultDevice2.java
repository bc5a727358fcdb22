/*
 * Device implementation that keeps its settings in an in-memory Properties object seeded from a
 * bundled XML resource. It reports no block transfer, no panel, no program and no user data, and
 * builds a plain-text status report. The report always has a name and group section, and adds the
 * password and every stored property only when factory use is allowed.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class DefaultDevice2 extends AbstractDevice {

    private Properties properties = new Properties();

    public DefaultDevice2(Device device, Device$Model model) throws IOException {
        super(device, model, 12299);

        // load default configuration
        InputStream configStream = Toolbox.getResourceStream("dw23XdefaultProperties.xml");
        // loadFromXML throws IOException on malformed content, and the constructor passes it on to
        // the caller.
        properties.loadFromXML(configStream);
    }

    public boolean supportsBlockTransfer() {
        return false;
    }

    public boolean hasPanel() {
        return false;
    }

    public boolean is2000Model() {
        return false;
    }

    public BlockContainer getProgram() {
        return null;
    }

    public UserData getUserData() {
        return null;
    }

    public String readStatusReport() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n");

        // name and group
        buffer.append("-- User Info ---------------------------------------------\n");
        buffer.append("Name ................... " + getName() + "\n");
        buffer.append("Group .................. " + getGroup() + "\n");
        buffer.append("\n\n");

        // special factory info
        if (Capabilities.canUseFactory()) {
            buffer.append("-- Factory Only Info -----------------------------------------\n");
            buffer.append("Password:  " + getPassword() + "\n");

            // Properties gives no fixed iteration order, so the order of these lines can differ
            // between reports.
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

    /**
     * Returns the held object itself, so a caller who changes it also changes what the report
     * lists.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Replaces the held set by reference rather than merging, so keys that are absent from props
     * disappear.
     */
    public void writeProperties(Properties props, boolean synchronous) {
        properties = props;
    }
}
