/*
 * Startup runnable that creates the main window, either forced maximized or in its saved state. It
 * then shows the preload splash, which waits on the loader thread, and sets Toolbox.documentReady.
 * Any exception is shown and ends the process with status -1.
 */
package com.briririx.savvy;

import com.briririx.savvy.ui.WindowFrame;

import javax.swing.JFrame;

class PlainStartupTask implements Runnable {
    final Thread loader;

    PlainStartupTask(Thread loader) {
        this.loader = loader;
    }

    public void run() {
        try {
            int initialize = 0;
            int initialState;
            {if (Toolbox.prefs.getBoolean("panel-force-maximized", false))
            {
                initialState = JFrame.MAXIMIZED_BOTH;
            } else {
                // The iconified bit is cleared, so a window saved minimized opens normal or
                // maximized.
                initialState = Toolbox.prefs.getInt("UserFrame-state",
                    JFrame.NORMAL) & ~JFrame.ICONIFIED;
            }

            WindowFrame mainWindow = new WindowFrame(initialState);

            new PreloadSplash(mainWindow, loader);

            Toolbox.documentReady = true; }

        } catch (Exception ex) {
            Toolbox.showError(ex);
            System.exit(-1);
        }
    }
}
