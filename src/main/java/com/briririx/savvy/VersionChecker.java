package com.briririx.savvy;

import javax.swing.SwingUtilities;

/**
 * Background check for a newer release (kept apart from VersionInfo so that the version data
 * does not depend on the update prompt's window code).
 */
final class VersionChecker implements Runnable {

    public static void startUpdateChecker() {
        Thread t = new Thread(new VersionChecker());

        t.setName("application version checker");
        // Daemon thread, so a slow network fetch never keeps the JVM alive.
        t.setPriority(Thread.MIN_PRIORITY);
        t.setDaemon(true);
        t.start();
    }

    static void promptUpdate(VersionInfo version) {
        SwingUtilities.invokeLater(new UpdatePrompt(version));
    }



    public final void run() {
        try {
            VersionInfo current, remote;

            current = VersionInfo.current();
            remote = VersionInfo.fetchRemote();

            // Betas compare build serials and releases compare build numbers. The remote file is
            // chosen by the same beta flag, so both sides use the same field.
            if (current.isBeta()) {
                if (remote.buildSerial > current.buildSerial) {
                    promptUpdate(remote);
                }
            } else {
                if (remote.buildNumber > current.buildNumber) {
                    promptUpdate(remote);
                }
            }
        } catch (Exception e) {
            if (Capabilities.isDebugEnabled()) {
                Toolbox.logException(e);
            }
        }
    }
}
