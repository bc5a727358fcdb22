/*
 * Draws the bottom bar that holds navigation buttons, a message label, a caller-supplied accessory
 * and an alarm indicator, and polls for alarms. Every button forwards its click to the
 * AbstractFrame passed in, told apart by action command, and the enable setters let that frame
 * reflect its navigation state. An 800 ms Swing timer started by the constructor calls
 * actionPerformed, which asks the frame for its current view and sounds, highlights and flashes
 * the alarm button while that view reports an alarm. Kiosk mode changes which buttons are placed
 * and how the up and alarm buttons look.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Navigation toolbar and status bar.
 */

public class StatusBar extends JPanel implements ActionListener {

    /**
     * Fixed 200x25 preferred size; width is only a hint, since the grid stretches the message
     * cell.
     */
    private static final Dimension preferredSize = new Dimension(200, 25);
    /**
     * Returned from getInsets for every layout pass: 1 pixel above and below, 10 at each side.
     */
    private static final Insets padding = new Insets(1, 10, 1, 10);
    /**
     * Applied only in kiosk mode, to the up and alarm buttons.
     */
    private static final Dimension buttonSize = new Dimension(64, 25);

    /**
     * Receives every button action and is also polled by the timer for the current view.
     */
    private AbstractFrame navigationListener;
    /**
     * The two alarm frames that actionPerformed alternates between.
     */
    private ImageIcon alarmIcon0 = null;
    private ImageIcon alarmIcon1 = null;
    private JButton backButton = new JButton();
    private JButton upButton = new JButton();
    private JButton forwardButton = new JButton();
    private JButton escapeButton = new JButton();
    private JButton logoButton = new JButton();
    private JButton alarmButton = new JButton();
    private JLabel messageLabel = new JLabel("");
    private JComponent accessory = null;
    /**
     * True while the previous tick saw an alarm, so the sound and orange background fire only on
     * the tick an alarm begins.
     */
    private boolean alarmActive = false;
    private boolean alarmFlashOn = false;
    /**
     * Fires on the Swing event thread every 800 ms with this object as listener; it is started at
     * the end of the constructor.
     */
    private Timer flashTimer = new Timer(800, this);

    /**
     * Stops the timer outright, so alarm polling, sound and flashing all stop; nothing here starts
     * it again.
     */
    public void stopFlashing() {
        this.flashTimer.stop();
    }

    void setBackForwardEnabled(boolean backEnabled, boolean forwardEnabled) {
        this.backButton.setEnabled(backEnabled);
        this.forwardButton.setEnabled(forwardEnabled);
    }

    void setUpEnabled(boolean isEnabled) {
        this.upButton.setEnabled(isEnabled);
    }

    public void setEscapeEnabled(boolean isEnabled) {
        this.escapeButton.setEnabled(isEnabled);
    }

    /**
     * Buttons are configured first and laid out afterward, and the timer starts last so its first
     * tick finds the alarm button and icons in place.
     */
    public StatusBar(AbstractFrame navigationListener, JComponent accessory, boolean accessAtRight) {
        super();

        this.navigationListener = navigationListener;
        this.accessory = accessory;

        this.setPreferredSize(preferredSize);
        this.setBackground(Palette.PANEL_BACKGROUND);
        this.setOpaque(true);
        this.setLayout(new GridBagLayout());

        this.backButton.setIcon(Toolbox.getIcon("statusBar/Back.gif"));
        this.backButton.setDisabledIcon(Toolbox.getIcon("statusBar/BackDisabled.gif"));
        this.backButton.setPressedIcon(Toolbox.getIcon("statusBar/BackPressed.gif"));
        this.backButton.setBorderPainted(false);
        this.backButton.setContentAreaFilled(false);
        this.backButton.setMargin(Palette.NO_INSETS);
        // Back, up, forward and escape all start disabled until the frame enables them through the
        // setters above.
        this.backButton.setEnabled(false);
        this.backButton.setActionCommand("back");
        this.backButton.addActionListener(navigationListener);

        this.upButton.setIcon(Toolbox.getIcon("statusBar/Up.gif"));
        this.upButton.setDisabledIcon(Toolbox.getIcon("statusBar/UpDisabled.gif"));
        this.upButton.setPressedIcon(Toolbox.getIcon("statusBar/UpPressed.gif"));
        // In kiosk mode the button keeps its normal border and fill at a fixed 64x25; otherwise it
        // shows as a bare icon.
        if (Capabilities.isKioskMode())
            this.upButton.setPreferredSize(StatusBar.buttonSize);
        else {
            this.upButton.setBorderPainted(false);
            this.upButton.setContentAreaFilled(false);
            this.upButton.setMargin(Palette.NO_INSETS);
        }
        this.upButton.setEnabled(false);
        this.upButton.setActionCommand("up");
        this.upButton.addActionListener(navigationListener);

        this.forwardButton.setIcon(Toolbox.getIcon("statusBar/Forward.gif"));
        this.forwardButton.setDisabledIcon(Toolbox.getIcon("statusBar/ForwardDisabled.gif"));
        this.forwardButton.setPressedIcon(Toolbox.getIcon("statusBar/ForwardPressed.gif"));
        this.forwardButton.setBorderPainted(false);
        this.forwardButton.setContentAreaFilled(false);
        this.forwardButton.setMargin(Palette.NO_INSETS);
        this.forwardButton.setEnabled(false);
        this.forwardButton.setActionCommand("forward");
        this.forwardButton.addActionListener(navigationListener);

        this.escapeButton.setIcon(Toolbox.getIcon("statusBar/Escape.gif"));
        this.escapeButton.setDisabledIcon(Toolbox.getIcon("statusBar/EscapeDisabled.gif"));
        this.escapeButton.setPressedIcon(Toolbox.getIcon("statusBar/EscapePressed.gif"));
        this.escapeButton.setBorderPainted(false);
        this.escapeButton.setContentAreaFilled(false);
        this.escapeButton.setMargin(Palette.NO_INSETS);
        this.escapeButton.setEnabled(false);
        this.escapeButton.setActionCommand("escape");
        this.escapeButton.addActionListener(navigationListener);

        // The logo icon comes from the current vendor, and the button is placed only in kiosk
        // layouts.
        this.logoButton.setIcon(Toolbox.getIcon(Capabilities.getCurrentVendor().logoIconPath));
        this.logoButton.setActionCommand("logo");
        this.logoButton.addActionListener(navigationListener);

        this.alarmIcon0 = Toolbox.getIcon("statusBar/Alarm0.gif");
        this.alarmIcon1 = Toolbox.getIcon("statusBar/Alarm1.gif");
        this.alarmButton.setIcon(alarmIcon0);
        if (Capabilities.isKioskMode())
            this.alarmButton.setPreferredSize(StatusBar.buttonSize);
        else {
            this.alarmButton.setBorderPainted(false);
            this.alarmButton.setContentAreaFilled(false);
            this.alarmButton.setMargin(Palette.NO_INSETS);
        }
        // Hidden until a timer tick sees an alarm.
        this.alarmButton.setVisible(false);
        this.alarmButton.setActionCommand("alarm-button");
        this.alarmButton.addActionListener(navigationListener);

        this.messageLabel.setHorizontalTextPosition(JLabel.CENTER);
        this.messageLabel.setForeground(Palette.TEXT_DARK);

        this.layoutButtons(accessAtRight);
        this.flashTimer.start();
    }

    /**
     * One GridBagConstraints object is reused for every cell; GridBagLayout copies constraints
     * when a component is added, so changing gridx afterward does not move earlier components.
     * Only the message label gets weightx 1.0, so it absorbs all spare width, and weightx goes
     * back to 0 right after it so later cells stay at their preferred widths.
     */
    private void layoutButtons(boolean accessAtRight) {
        Insets i = new Insets(0, 5, 0, 5);
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, i, 0, 0);

        // With accessAtRight the message and accessory come first and the navigation buttons
        // follow; otherwise the navigation buttons lead and the message, accessory, alarm and logo
        // follow.
        if (accessAtRight) {
            c.weightx = 1.0;
            c.gridx = 0;
            this.add(this.messageLabel, c);

            c.weightx = 0.0;
            c.gridx = 1;
            this.add(this.accessory, c);
            
            c.gridx = 2;
            // Kiosk mode leaves out back, forward and escape and adds the logo in column 7, while
            // up and alarm are placed in both modes.
            if (!Capabilities.isKioskMode())
                this.add(this.backButton, c);

            c.gridx = 3;
            this.add(this.upButton, c);

            c.gridx = 4;
            if (!Capabilities.isKioskMode())
                this.add(this.forwardButton, c);

            c.gridx = 5;
            if (!Capabilities.isKioskMode())
                this.add(this.escapeButton, c);

            c.gridx = 6;
            this.add(this.alarmButton, c);

            c.gridx = 7;
            if (Capabilities.isKioskMode())
                this.add(this.logoButton, c);
        } else {
            c.gridx = 0;
            if (!Capabilities.isKioskMode())
                this.add(this.backButton, c);

            c.gridx = 1;
            this.add(this.upButton, c);

            c.gridx = 2;
            if (!Capabilities.isKioskMode())
                this.add(this.forwardButton, c);

            c.gridx = 3;
            if (!Capabilities.isKioskMode())
                this.add(this.escapeButton, c);
            
            c.weightx = 1.0;
            c.gridx = 4;
            this.add(this.messageLabel, c);
            
            c.weightx = 0.0;
            c.gridx = 5;
            this.add(this.accessory, c);

            c.gridx = 6;
            this.add(this.alarmButton, c);

            c.gridx = 7;
            if (Capabilities.isKioskMode())
                this.add(this.logoButton, c);
        }
    }

    /**
     * The same components are added again by layoutButtons, so everything is removed first, and
     * validate lays the bar out anew.
     */
    void rebuildLayout(boolean accessAtRight) {
        this.removeAll();
        this.layoutButtons(accessAtRight);
        this.validate();
    }
    
    @Override
    public Insets getInsets() {
        return StatusBar.padding;
    }

    public void setMessage(String msg) {
        this.messageLabel.setText(msg);
    }

    public void resetUpIcon() {
        this.upButton.setIcon(Toolbox.getIcon("statusBar/Up.gif"));
        this.upButton.setDisabledIcon(Toolbox.getIcon("statusBar/UpDisabled.gif"));
        this.upButton.setPressedIcon(Toolbox.getIcon("statusBar/UpPressed.gif"));
    }

    /**
     * Chooses one of four icon sets: goHome selects the System icons and otherwise the Home icons,
     * and passworded selects each set's Locked variant; normal, disabled and pressed icons are
     * always replaced together.
     */
    public void setUpIconState(final boolean goHome, boolean passworded) {
        if (goHome) {
            if (passworded) {
                this.upButton.setIcon(Toolbox.getIcon("statusBar/SystemLocked.gif"));
                this.upButton.setDisabledIcon(Toolbox.getIcon("statusBar/SystemLockedDisabled.gif"));
                this.upButton.setPressedIcon(Toolbox.getIcon("statusBar/SystemLockedPressed.gif"));
            } else {
                this.upButton.setIcon(Toolbox.getIcon("statusBar/System.gif"));
                this.upButton.setDisabledIcon(Toolbox.getIcon("statusBar/SystemDisabled.gif"));
                this.upButton.setPressedIcon(Toolbox.getIcon("statusBar/SystemPressed.gif"));
            }
        } else {
            if (passworded) {
                this.upButton.setIcon(Toolbox.getIcon("statusBar/HomeLocked.gif"));
                this.upButton.setDisabledIcon(Toolbox.getIcon("statusBar/HomeLockedDisabled.gif"));
                this.upButton.setPressedIcon(Toolbox.getIcon("statusBar/HomeLockedPressed.gif"));
            } else {
                this.upButton.setIcon(Toolbox.getIcon("statusBar/Home.gif"));
                this.upButton.setDisabledIcon(Toolbox.getIcon("statusBar/HomeDisabled.gif"));
                this.upButton.setPressedIcon(Toolbox.getIcon("statusBar/HomePressed.gif"));
            }
        }
    }

    /**
     * Timer tick. The background is reset each tick, so the orange accent set on a new alarm shows
     * for only one 800 ms period.
     */
    public void actionPerformed(java.awt.event.ActionEvent ev) {
        this.setBackground(Palette.PANEL_BACKGROUND);
        // A null current view counts as no alarm.
        RenderContext rc = this.navigationListener.getCurrentView();
        boolean inAlarm = ((rc != null) && rc.hasAlarm());
        if (inAlarm) {
            // inAlarm is true here, so a mismatch means the previous tick had no alarm; the sound
            // and orange background happen once per alarm episode.
            if (inAlarm != this.alarmActive) {
                this.setBackground(Palette.ALARM_ORANGE);
                Toolbox.playSound("ahooga.aiff");
                this.alarmActive = true;
            }
            this.alarmButton.setVisible(true);
            // The flag flips every tick, so the two icons alternate every 800 ms, a full cycle
            // taking 1.6 s.
            this.alarmFlashOn = !this.alarmFlashOn;
            this.alarmButton.setIcon(this.alarmFlashOn ? this.alarmIcon0 : this.alarmIcon1);
        } else {
            // Clearing the flag lets the next alarm sound and highlight again.
            this.alarmActive = false;
            this.alarmButton.setVisible(false);
        }
    }

}
