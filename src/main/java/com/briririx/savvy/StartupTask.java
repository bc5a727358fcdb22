/*
 * Startup runnable that creates the main window in its saved state and chooses what to open first.
 * In panel-only mode it hands off to PreloadSplash. Otherwise it loads address settings, starts
 * the presence thread and opens the startup-document preference: panel.dvg after discovery, a
 * readable file path, or directory.dvg as the fallback. It then marks documents ready and opens
 * any document requested earlier. Any exception is shown and exits the process with status -1.
 */
package com.briririx.savvy;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PanelPresenceThread;
import com.briririx.savvy.ui.WindowFrame;

import java.io.File;

import javax.swing.JFrame;

class StartupTask implements Runnable {
    final Thread loader;

    StartupTask(Thread loader) {
        this.loader = loader;
    }

    public void run() {
        try {
            WindowFrame mainWindow = new WindowFrame();
            mainWindow.setExtendedState(
                Toolbox.prefs.getInt("UserFrame-state", JFrame.NORMAL) & ~JFrame.ICONIFIED);

            {
                if (Capabilities.isLimitedToPanel()) {
                    new PreloadSplash(mainWindow, loader);

                } else {
                    AddressUtils.loadSettings();

                    PanelPresenceThread.ensureStarted();

                    // Defaults to directory.dvg. An empty preference opens nothing at this point.
                    String startupDocument = Toolbox.prefs.get("startup-document", "directory.dvg");

                    if (startupDocument.equals("panel.dvg")) {
                        // Without panel permission, the directory opens even though the panel was
                        // requested.
                        if (Capabilities.isPanelAllowed()) {
                            if (AddressUtils.isDiscovering()) {
                                // Same exit rule as PreloadSplash. For example, with a delay of
                                // 3000 ms and a timeout of 15000 ms, the wait ends after about 3 s
                                // with no factory devices and after 15 s otherwise.
                                long startTime = System.currentTimeMillis();

                                // Poll the discovery state in 100 ms steps.
                                while (!((((System.currentTimeMillis() - startTime) >=
                                        Toolbox.panelDiscoveryDelay) &&
                                        !Directory.hasFactoryDevices()) ||
                                        ((System.currentTimeMillis() - startTime) >
                                                Toolbox.panelDiscoveryTimeout)))
                                {
                                    // Sleeps on whatever thread runs this task, holding it for up
                                    // to the timeout.
                                    Thread.sleep(100);
                                }
                            }
                            mainWindow.openNamedFile("panel.dvg", (DeviceContext) null);
                        } else {
                            mainWindow.openNamedFile(
                                "directory.dvg",
                                (DeviceContext) null);
                        }
                    } else if (!startupDocument.equals("")) {
                        // A path that is not a readable file falls back to directory.dvg instead
                        // of failing.
                        if (Toolbox.isReadableFile(startupDocument)) {
                            try {
                                mainWindow.openUrl(new File(startupDocument)
                                    .toURI().toURL(), null);
                            } catch (Exception ex) {
                                // Errors while opening are logged, and the directory is opened
                                // instead.
                                Toolbox.logException(ex);
                                mainWindow.openNamedFile(
                                    "directory.dvg",
                                    (DeviceContext) null);
                            }
                        } else {
                            mainWindow.openNamedFile("directory.dvg", (DeviceContext) null);
                        }
                    }
                }
            }

            // Open a document that was requested before the window was ready.
            Toolbox.documentReady = true;

            // The pending document is opened only when one is set, and it is not cleared here.
            if (Toolbox.pendingDocument != null) {
                if (Capabilities.isDebugEnabled()) System.out.println("initialDocument set to : " + Toolbox.pendingDocument);
                Toolbox.openDocument(Toolbox.pendingDocument);
            }

        } catch (Exception ex) {
            Toolbox.showError(ex);
            System.exit(-1);
        }
    }
}
