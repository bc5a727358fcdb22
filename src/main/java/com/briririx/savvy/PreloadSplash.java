/*
 * Small undecorated splash dialog driven by a Swing timer whose ticks run on the event thread. The
 * first tick stops the timer, waits for the loader thread, loads address settings and restarts the
 * timer as repeating. Each later tick checks how long discovery has run. Once the time passes, it
 * closes the splash, opens panel.dvg in the frame and, if a preference asks, selects a saved panel
 * and page.
 */
package com.briririx.savvy;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PanelPresenceThread;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

class PreloadSplash extends Timer implements ActionListener
{
    private AbstractFrame frame;
    private Thread loader;
    private JDialog dialog;
    private long startTime;
    private JLabel statusLabel;
    
    PreloadSplash(AbstractFrame frame, Thread loader)
    {
        // Ticks every 100 ms. No listener is passed here; this object adds itself below.
        super(100, null);
        this.frame = frame;
        this.loader = loader;
        dialog = new JDialog();
        dialog.setSize(300,100);
        dialog.setResizable(false);
        dialog.setUndecorated(true);
        dialog.setBackground(ViewUtils.WHITE);
        dialog.getContentPane().setLayout(null);
        statusLabel = new JLabel(Toolbox.getString("NOTE_PRELOAD"));
        statusLabel.setBounds(90, 40, 140, 20);
        dialog.getContentPane().add(statusLabel);
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation(
            (dimension.width - 200) / 2,
            (dimension.height - 100) / 2);
        dialog.setVisible(true);
            
        addActionListener(this);
        // Starts as a one-shot, so the loader wait happens once before repeating ticks begin.
        setRepeats(false);
        start();
    }
        
    public void actionPerformed(ActionEvent e)
    {
        // loader is non-null only until the first successful join clears it.
        if (loader != null)
        {
            // During the very first step, wait for the loader to finish.
            this.stop();
            try {
                // While this join waits, the event thread handles no other events.
                loader.join();
                loader = null;
                statusLabel.setText(Toolbox.getString("NOTE_INITIALIZING"));
                // Discovery time is measured from here, not from construction.
                startTime = System.currentTimeMillis();
                AddressUtils.loadSettings();
                AddressUtils.setupForOperatorPanel();
                this.setRepeats(true);
                this.start();
                PanelPresenceThread.ensureStarted();

            } catch (InterruptedException ex) {
                // loader is still set, so the next single tick retries the join.
                this.start();
            }
        }
        else if (((System.currentTimeMillis() - startTime) >= Toolbox.panelDiscoveryDelay && !Directory.hasFactoryDevices()) ||
                 ((System.currentTimeMillis() - startTime) > Toolbox.panelDiscoveryTimeout) )
        {
            // Reached at the first tick after the delay when no factory devices exist, or after
            // the timeout otherwise. For example, with a delay of 2000 ms and a timeout of 10000
            // ms and factory devices present, this waits about 10 s.
            dialog.dispose();
            
            frame.openNamedFile("panel.dvg", (DeviceContext)null);
            
            RenderContext docR = frame.getCurrentView();
            
            if (Toolbox.prefs.getBoolean("force-panel", false)
                && docR instanceof OperatorPanel) { // the current view is not necessarily a panel
                  OperatorPanel panel = (OperatorPanel)docR;
                  // Uses an empty name and page 0 when no preference is stored.
                  panel.setPanel(Toolbox.prefs.get("panel-initial-name", ""), Toolbox.prefs.getInt("panel-initial-page", 0));
            }
            
            // Stops the repeating timer, so the panel is opened only once.
            this.stop();
        }
    }
}
