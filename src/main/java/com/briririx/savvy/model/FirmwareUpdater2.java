/*
 * Daemon thread at low priority that starts itself once constructed. It reads fresh properties
 * from the owning firmware device, swaps them into the owner, and waits on the Swing thread while
 * ChangeNotifier fires change events. It then records the target version as the owner's firmware
 * version.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.Properties;

import javax.swing.SwingUtilities;

class FirmwareUpdater2 extends Thread {

    final FirmwareDevice owner;
    private int targetVersion; // the version to update to

    FirmwareUpdater2(FirmwareDevice owner, int newVersion) {
        super();
        this.owner = owner;
        this.targetVersion = newVersion;
        setName(owner.device.address + " firmware updater");
        setPriority(3);
        setDaemon(true);
        start();
    }

    public void run() {
        try {
            // load properties
            Properties currentProperties = owner.readProperties();
            Properties previousProperties = owner.properties;
            // The owner holds the new set before any change event fires.
            owner.properties = currentProperties;

            // notify interested listeners
            SwingUtilities.invokeAndWait(new ChangeNotifier(this, previousProperties, currentProperties));

            // mark versions equal
            owner.firmwareVersion = targetVersion;

        } catch (Exception e) {
            // Any failure, including an interrupted invokeAndWait, skips the version update.
            Toolbox.logException(e);
        }
    }
}
