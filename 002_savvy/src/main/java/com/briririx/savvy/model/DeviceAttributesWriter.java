/*
 * Runnable that appends a device's firmware settings to a PrintWriter as XML attributes: name,
 * password, password mode, aux image, group and, when the firmware has a panel, panel name and
 * panel key. An attribute is skipped when its value is null, or for the aux image when it is 0.
 * Every value goes through RecentFilesStore.writeEscaped, and the password and panel key are first
 * passed through Capabilities.encodePassword.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.RecentFilesStore;
import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

class DeviceAttributesWriter implements Runnable {
    final PrintWriter writer;
    final Device device;

    DeviceAttributesWriter(final Device device, final PrintWriter handler) {
        this.device = device;
        this.writer = handler;
    }

    public void run() {
        try {
            String name = this.device.firmware.getName();
            if (name != null) {
                // Each fragment opens with a closing quote, so run expects the writer to be inside
                // an open attribute value and leaves the last value it writes unclosed for the
                // caller.
                this.writer.print("\" name=\"");
                RecentFilesStore.writeEscaped(this.writer, name);
            }
            String password = this.device.firmware.getPassword();
            if (password != null) {
                this.writer.print("\" password=\"");
                RecentFilesStore.writeEscaped(this.writer, Capabilities.encodePassword(password));
                // password-mode is written only together with a password, and only when the
                // firmware is in access mode.
                if (this.device.firmware.isAccessMode()) {
                    this.writer.print("\" password-mode=\"");
                    RecentFilesStore.writeEscaped(this.writer, "access");
                }
            }
            int auxImage = this.device.firmware.getAuxImage();
            // Zero counts as absent; a value of 7 is written as aux-image="7.
            if (auxImage != 0) {
                this.writer.print("\" aux-image=\"");
                RecentFilesStore.writeEscaped(this.writer, Integer.toString(auxImage));
            }
            String group = this.device.firmware.getGroup();
            if (group != null) {
                this.writer.print("\" group=\"");
                RecentFilesStore.writeEscaped(this.writer, group);
            }
            // Persist panel name and key if any.
            if (this.device.firmware.hasPanel()) {
                if (this.device.firmware.getPanelName() != null) {
                    this.writer.print("\" panel-name=\"");
                    RecentFilesStore.writeEscaped(this.writer, this.device.firmware.getPanelName());
                }
                String panelKey = this.device.firmware.getPanelKey();
                if (panelKey != null) {
                    this.writer.print("\" panel-key=\"");
                    RecentFilesStore.writeEscaped(this.writer, Capabilities.encodePassword(panelKey));
                }
            }
        } catch (Exception e) {
            // An exception stops the remaining attributes, and those already printed stay in the
            // writer.
            Toolbox.logException(e);
        }
    }
}
