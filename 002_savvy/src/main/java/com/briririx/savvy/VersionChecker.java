package com.briririx.savvy;

final class VersionChecker implements Runnable {


    public final void run() {
        try {
            VersionInfo current, remote;

            current = VersionInfo.current();
            remote = VersionInfo.fetchRemote();

            // Betas compare build serials and releases compare build numbers. The remote file is
            // chosen by the same beta flag, so both sides use the same field.
            if (current.isBeta()) {
                if (remote.buildSerial > current.buildSerial) {
                    VersionInfo.promptUpdate(remote);
                }
            } else {
                if (remote.buildNumber > current.buildNumber) {
                    VersionInfo.promptUpdate(remote);
                }
            }
        } catch (Exception e) {
            if (Capabilities.isDebugEnabled()) {
                Toolbox.logException(e);
            }
        }
    }
}
