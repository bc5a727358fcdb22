/*
 * Compares the name, password and group entries of an old and a new property set and fires one
 * device event, each with its own code, for every entry that differs. FirmwareUpdater2 runs it on
 * the Swing event thread and waits for it to finish.
 */
package com.briririx.savvy.model;

import java.util.Properties;

class ChangeNotifier implements Runnable {
    final Properties newProperties;
    final Properties oldProperties;
    final FirmwareUpdater2 updater;

    /**
     * Both sets are stored as given, and nothing is compared until run is called.
     */
    ChangeNotifier(FirmwareUpdater2 updater, Properties oldProperties, Properties newProperties) {
        this.updater = updater;
        this.newProperties = newProperties;
        this.oldProperties = oldProperties;
    }

    public void run() {

        // fire changed events if anything changed
        if (!oldProperties.getProperty("name").equals(newProperties.getProperty("name")))
            updater.owner.device.fireEvent(new DeviceEvent(updater.owner, 9));
        // The checks are independent, so several changed keys fire several events, always in the
        // order name, password, group.
        if (!oldProperties.getProperty("password").equals(newProperties.getProperty("password")))
            updater.owner.device.fireEvent(new DeviceEvent(updater.owner, 10));
        if (!oldProperties.getProperty("group").equals(newProperties.getProperty("group")))
            updater.owner.device.fireEvent(new DeviceEvent(updater.owner, 11));
    }
}
