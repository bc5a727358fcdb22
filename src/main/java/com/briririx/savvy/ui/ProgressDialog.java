/*
 * Progress window for long tasks that run off the event thread. The task calls setMaximum,
 * beginStep and updateProgress to move the bar, setStatus for a line of text, and appendLog or
 * reportError to collect messages, then calls finish to close the window and show what was
 * collected. Each update runs directly on the event thread or is queued there as a small task
 * object. Trying to close the window does not close it but sets a cancelled flag, which
 * updateProgress, beginStep and isCancelled return so the task can stop.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog extends JFrame
    implements ProgressListener, WindowListener {
    /**
     * Number of steps; a negative value makes the bar indeterminate and suppresses value updates.
     */
    private int maximum;
    /**
     * Index of the current step, set by beginStep.
     */
    private int offset = 0;
    private double stepFraction = 0.0;
    JProgressBar progressBar = null;
    JLabel statusLabel = null;
    private JPanel extraPanel;

    // Set when the user tries to close the window
    private boolean cancelled = false;

    /**
     * Created by the first appendLog; it stays null when nothing was logged, which tells finish to
     * show no result window.
     */
    StringBuffer log = null;
    
    public ProgressDialog(int maximum) {
        this(maximum, null, null, true);
    }        

    public ProgressDialog(int maximum, String title) {
        this(maximum, null, title, true);
    }        

    public ProgressDialog(int maximum, String title, boolean visible) {
        this(maximum, null, title, visible);
    }        

    public ProgressDialog(int maximum, JPanel panel, String title) {
        this(maximum, panel, title, true);
    }        
    
    public ProgressDialog(int maximum,
                          JPanel extraPanel,
                          String title,
                          boolean visible) {
        this.extraPanel = extraPanel;

        if (title == null) {
            title = Toolbox.getString("TITLE_PROGRESS");
        }
        setTitle(title);

        // Don't allow closing by clicking on the close widget.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        setAlwaysOnTop(true);
        addWindowListener(this);

        int width = 300;
        int height = 100;

        progressBar = new JProgressBar(0, 100);
        // Must follow creation of the bar, because setMaximum updates it.
        setMaximum(maximum);

        statusLabel = new JLabel();

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridx = 0;
        gbc.gridy = 0;

        // Add a custom panel, if any
        if (extraPanel != null) {
            gbc.fill = GridBagConstraints.BOTH;
            pane.add(extraPanel, gbc);
            Dimension d = extraPanel.getPreferredSize();
            height += d.height;
            // A panel wider than 300 sets the width to its own width plus a 50 margin; its height
            // is always added to the 100 base.
            if (d.width > width) {
                width = d.width + 50;
            }
        }

        // Status label
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.NONE;
        // Rows come from gridy, not from add order: extra panel in row 0, bar in row 1, label in
        // row 2.
        pane.add(statusLabel, gbc);

        // Progress bar
        gbc.insets = new Insets(5, 30, 5, 30);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        pane.add(progressBar, gbc);
        
        setSize(width, height);

        Rectangle screen =
            GraphicsEnvironment.getLocalGraphicsEnvironment().
            getMaximumWindowBounds();
        // Centers the window in the usable screen area.
        setLocation((screen.width - width) / 2, (screen.height - height) / 2);
        // Tasks build this window on their own threads; shown there, it raced with the windows
        // that the event thread opens and closes, and the task stopped.
        if (SwingUtilities.isEventDispatchThread()) {
            setVisible(visible);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> setVisible(visible));
            } catch (Exception e) {
                Toolbox.logException(e);
            }
        }
    }

    public JPanel getExtraPanel() {
        return extraPanel;
    }

    public void finish() {
        finish((String) null);
    }
    
    public void finish(final String title) {
        // A window that is not showing, including one built with visible false, is neither
        // disposed nor followed by the log window.
        if (isShowing()) {
            if (SwingUtilities.isEventDispatchThread()) {
                dispose();
                if (log != null) {
                    InfoWindow.show(title == null ?
                                   Toolbox.getString("TITLE_GENERIC_RESULT") :
                                   title,
                                   log.toString());
                }
            } else {
                // Off the event thread, the same dispose-and-show steps run later through
                // FinishProgressTask.
                SwingUtilities.invokeLater(new FinishProgressTask(this, title));
            }
        }
    }
    
    public void setMaximum(int max) {
        this.maximum = max;
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setIndeterminate(max < 0);
        } else {
            SwingUtilities.invokeLater(new SetIndeterminateTask(this, max));
        }
    }
    
    public boolean beginStep(int nextOffset) {
        this.offset = nextOffset;
        return updateProgress(0.0);
    }
    
    public boolean updateProgress(double step) {
        this.stepFraction = step;
        if (maximum >= 0) {
            // Percent of all steps: with maximum 4, beginStep(1) then updateProgress(0.5) gives
            // round(100 * 1.5 / 4) = 38.
            int completionPosition =
                (int) Math.round(100 * (offset + step) / maximum);
            
            if (SwingUtilities.isEventDispatchThread()) {
                progressBar.setValue(completionPosition);
            } else {
                SwingUtilities.invokeLater(new SetProgressTask(this, completionPosition));
            }
        }
        return cancelled;
    }

    /**
     * Converts an iteration count into the step fraction, e.g. 3 of 4 becomes 0.75.
     */
    public boolean updateProgress(int step, int outOf) {
        return updateProgress((double) step / (double) outOf);
    }

    public void setStatus(final String message) {
        if (SwingUtilities.isEventDispatchThread()) {
            statusLabel.setText(message);
        } else {
            SwingUtilities.invokeLater(new SetStatusTask(this, message));
        }
    }
    
    // Strings to keep around and display at the end
    public void appendLog(String entry) {
        if (Capabilities.isDebugEnabled()) {
            System.err.println(entry);
        }
        
        if (log == null) {
            log = new StringBuffer();
        }
        // Entries are newline-terminated so the final log shows one per line.
        log.append(entry);
        log.append("\n");
    }

    public void reportError(Exception e) {
        if (Capabilities.isDebugEnabled()) {
            e.printStackTrace();
        }
        String message = e.getMessage();
        // Exceptions without a message are logged by their class name.
        if (message == null) {
            message = e.getClass().getName();
        }
        appendLog(message);
    }

    /**
     * Unlike the one-argument form, this never prints a stack trace.
     */
    public void reportError(String prefix, Exception e) {
        String message = e.getMessage();
        if (message == null) {
            message = e.getClass().getName();
        }
        appendLog(prefix + ": " + message);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // WindowListener implementation
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /**
     * With DO_NOTHING_ON_CLOSE the window stays open, and the request only marks the task
     * cancelled.
     */
    public void windowClosing(WindowEvent e) {
        this.cancelled = true;
    }

}
