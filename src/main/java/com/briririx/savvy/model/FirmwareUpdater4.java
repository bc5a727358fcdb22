/*
 * Rereads changed cached pages of a DeviceSettings on a low-priority daemon thread that its
 * constructor starts. Page 0 and page 16 are each reread only when their identity byte differs
 * from the cached copy, and the old copy is kept to report what changed.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Thread used to reread changed configuration pages of a
 * <code>DeviceSettings</code> and report the changes.
 */
class FirmwareUpdater4
        extends Thread {
    @Override
    public void run() {
        try {
            if (owner.info[0] != owner.pages[0][256]) {
                // The old array survives the replacement so isNameChanged, isPasswordChanged and
                // isGroupChanged can compare it with the new cache, each firing its own
                // DeviceEvent.
                byte[] curr = owner.pages[0];
                owner.pages[0] =
                        owner.readRange(0, 0, 256);
                if (owner.isNameChanged(curr))
                    owner.device.fireEvent(new DeviceEvent(owner, 9));
                if (owner.isPasswordChanged(curr))
                    owner.device.fireEvent(new DeviceEvent(owner, 10));
                if (owner.isGroupChanged(curr))
                    owner.device.fireEvent(new DeviceEvent(owner, 11));
            }
            if (owner.info[16] !=
                    owner.pages[16][256]) {
                byte[] curr = owner.pages[16];
                owner.pages[16] =
                        owner.readRange(16, 0, 256);
                // For each changed record, the parameters of both the old and the new route are
                // notified, so one losing and one gaining a connection are both told.
                for (int i = 0; i < owner.getPageCount(); i++) {
                    if (owner.isOutgoingChanged(i, curr)) {
                        Route old = owner.parseOutgoing(curr, i);
                        if (old != null)
                            owner.notifyParameterOfConnectionChange(old.parameter);
                        Route fresh = owner.parseOutgoing(owner.pages[16], i);
                        if (fresh != null)
                            owner.notifyParameterOfConnectionChange(fresh.parameter);
                    }
                }
                for (int i = 0; i < owner.getParamCount(); i++) {
                    if (owner.isIncomingChanged(i, curr)) {
                        Link old = owner.parseIncoming(curr, i);
                        if (old != null)
                            owner.notifyParameterOfConnectionChange(old.code);
                        Link fresh = owner.parseIncoming(owner.pages[16], i);
                        if (fresh != null)
                            owner.notifyParameterOfConnectionChange(fresh.code);
                    }
                }
                // One event for the whole page follows the per-record notifications.
                Connection.fireEvent
                        (new DeviceEvent(owner, 1));
            }
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
        // Runs after any exception too; without clearing, receive would never start another
        // updater.
        synchronized (owner.info) {
            owner.updater = null;
        }
    }

    /**
     * The firmware to which the updater belongs
     */
    final DeviceSettings owner;

    FirmwareUpdater4(DeviceSettings owner) {
        super();
        this.owner = owner;
        setName(owner.device.getDisplayName() + " firmware updater");
        // Two below normal, that is 3.
        setPriority(Thread.NORM_PRIORITY - 2);
        setDaemon(true);
        // owner is assigned before start() because run reads it at once.
        start();
    }
}
