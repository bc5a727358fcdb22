package com.briririx.savvy;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceRecord;

/**
 * Posting helper class to create individual portions of the online manual.
 */
class PageBuildTask implements Runnable {

    final DeviceRecord fbe;

    /**
     * Phantom drive used to render the page images.
     */
    final Device device;

    final ManualBuildTask owner;

    PageBuildTask(ManualBuildTask owner, DeviceRecord fbe, Device device) {
        this.owner = owner;
        this.fbe = fbe;
        this.device = device;
    }

    public void run() {
        try {
            // Failures are handled per page, so one bad function block type doesn't stop the
            // build.
            ManualBuilder.writeFbePage(fbe, device);
        }
        catch (Exception e) {
            Toolbox.handleException(e);
        }
    }
}
