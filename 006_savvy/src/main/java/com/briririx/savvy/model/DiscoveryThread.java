package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Broadcasts a discovery request about every 3 s while discovery is on; AddressUtils clears
 * its field and interrupts the thread to stop it.
 */
class DiscoveryThread extends Thread {

    DiscoveryThread() {
        setName("Discovery");
        setPriority(Thread.MIN_PRIORITY + 1);
        setDaemon(true);
    }

    @Override
    public void run() {
        while (AddressUtils.discoveryThread == this) {
            try {
                AddressUtils.sendBroadcastRequest();
                sleep(3000);
            } catch (InterruptedException e) {
            } catch (Exception e) {
                Toolbox.logException(e);
            }
        }
    }
}
