/*
 * Applies the device attributes of one XML element to a Firmware object when run, and only if the
 * enabled flag is set. Each attribute is read only if present: name, password with password-mode,
 * aux-image, group, panel-name and panel-key. A setter is called only where the value differs from
 * the current one, except the password, which is set whenever present. Bad aux-image or group text
 * only adds a warning to the log and the import goes on. Any other exception ends the run and goes
 * to reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressListener;

import org.w3c.dom.Element;

class AttributeImportTask implements Runnable {


    AttributeImportTask(Device d, boolean b, Element el, Firmware f, ProgressListener l) {
        device = d;
        enabled = b;
        element = el;
        settings = f;
        callback = l;
    }

    @Override
    public void run() {
        try {
            String s = null;
            int auxImage = 0;
            if (enabled) {
                if (element.hasAttribute("name")) {
                    s = element.getAttribute("name");
                    if (!s.equals(device.getDisplayName()))
                        settings.setName(s);
                }
                if (element.hasAttribute("password")) {
                    boolean runMode = false;
                    if (element.hasAttribute("password-mode"))
                        runMode = element.getAttribute("password-mode").equals("access");
                    s = Capabilities.decodePassword(element.getAttribute("password"));
                    settings.setPassword(s, runMode);
                }
                // The aux image is only imported for devices with a sub-menu; its text must parse
                // as a decimal int, so "3" is applied while "x3" only logs a warning.
                if (device.hasSubMenu() && element.hasAttribute("aux-image")) {
                    s = element.getAttribute("aux-image");
                    try {
                        if ((auxImage = Integer.parseInt(s)) != settings.getAuxIcon())
                            settings.setAuxIcon(auxImage);
                    } catch (NumberFormatException nfe) {
                        if (callback != null)
                            callback.appendLog(Toolbox.getString("WARN_IMPORT_AUX_IMAGE"));
                    }
                }
                if (element.hasAttribute("group")) {
                    s = element.getAttribute("group");
                    // Without group support the text must be a whole number from 0 to 255, so "12"
                    // is stored as the text "12" while "300" or "A" gets the same warning; with
                    // group support any text is accepted.
                    if (!settings.supportsGroups()) {
                        try {
                            int group = Integer.parseInt(s);
                            if (group < 0 || group > 255) {
                                if (callback != null)
                                    callback.appendLog(Toolbox.getString("WARN_IMPORT_EXT_GROUP"));
                            } else if (!s.equals(settings.getGroup()))
                                settings.setGroup(s);
                        } catch (NumberFormatException nfe) {
                            if (callback != null)
                                callback.appendLog(Toolbox.getString("WARN_IMPORT_EXT_GROUP"));
                        }
                    } else {
                        if (!s.equals(settings.getGroup()))
                            settings.setGroup(s);
                    }
                }
                // Panel name and key are read only when the firmware has a panel, and an empty
                // panel-key attribute is skipped.
                if (settings.hasPanel()) {
                    if (element.hasAttribute("panel-name")) {
                        s = element.getAttribute("panel-name");
                        if (!s.equals(settings.getPanelName()))
                            settings.setPanelName(s);
                    }
                    if (element.hasAttribute("panel-key")) {
                        s = element.getAttribute("panel-key");
                        if (s != null && !s.equals(""))
                        {
                            s = Capabilities.decodePassword(element.getAttribute("panel-key"));
                            if (!s.equals(settings.getPanelKey()))
                                settings.setPanelKey(s);
                        }
                    }
                }

            }
        } catch (Exception e) {
            callback.reportError(e);
        }
    }

    final boolean enabled;
    final Element element;
    final Firmware settings;
    final ProgressListener callback;
    final Device device;
}
