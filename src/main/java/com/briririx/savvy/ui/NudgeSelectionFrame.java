/*
 * Shows one always-on-top, non-resizable window of eight icon buttons that nudge the selection,
 * each wired to its own action object that receives this frame. The buttons sit in a five-by-five
 * GridBagLayout cross: plain moves next to the centre, snap moves at the outer ends. showFrame
 * creates the frame on first use and afterwards only makes it visible again. savePosition writes
 * the current location to preferences, and the constructor reads it back as the starting position
 * the next time the frame is created.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Window with 8 buttons Up, Down, Left, Right, UpSnap, DownSnap, LeftSnap, RightSnap
 */
public class NudgeSelectionFrame extends JFrame {

    /**
     * Stays null until the first showFrame call and is then reused; savePosition does nothing
     * while it is null.
     */
    private static NudgeSelectionFrame instance = null;

    private NudgeSelectionFrame() {
        super(Toolbox.getString("MOVE_SELECTION"));

        this.setBackground(Palette.WHITE);
        // Closing disposes the window but leaves instance pointing to it, so a later showFrame
        // makes the same frame visible again rather than building a new one.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setResizable(false);
        this.setAlwaysOnTop(true);

        JButton upButton = new JButton(Toolbox.getIcon("move/up.png"));
        // Border and content-area painting are turned off so only the icon is drawn; the same five
        // settings repeat for every button below.
        upButton.setBorderPainted(false);
        upButton.setContentAreaFilled(false);
        upButton.setMargin(Palette.NO_INSETS);
        upButton.setBackground(Palette.CREAM);
        upButton.setToolTipText(Toolbox.getString("TTT_NUDGE_UP"));
        upButton.addActionListener(new NudgeUpAction(this));

        JButton downButton = new JButton(Toolbox.getIcon("move/down.png"));
        downButton.setBorderPainted(false);
        downButton.setContentAreaFilled(false);
        downButton.setMargin(Palette.NO_INSETS);
        downButton.setBackground(Palette.CREAM);
        downButton.setToolTipText(Toolbox.getString("TTT_NUDGE_DOWN"));
        downButton.addActionListener(new NudgeDownAction(this));

        JButton leftButton = new JButton(Toolbox.getIcon("move/left.png"));
        leftButton.setBorderPainted(false);
        leftButton.setContentAreaFilled(false);
        leftButton.setMargin(Palette.NO_INSETS);
        leftButton.setBackground(Palette.CREAM);
        leftButton.setToolTipText(Toolbox.getString("TTT_NUDGE_LEFT"));
        leftButton.addActionListener(new NudgeLeftAction(this));

        JButton rightButton = new JButton(Toolbox.getIcon("move/right.png"));
        rightButton.setBorderPainted(false);
        rightButton.setContentAreaFilled(false);
        rightButton.setMargin(Palette.NO_INSETS);
        rightButton.setBackground(Palette.CREAM);
        rightButton.setToolTipText(Toolbox.getString("TTT_NUDGE_RIGHT"));
        rightButton.addActionListener(new NudgeRightAction(this));

        JButton upSnapButton = new JButton(Toolbox.getIcon("move/upSnap.png"));
        upSnapButton.setBorderPainted(false);
        upSnapButton.setContentAreaFilled(false);
        upSnapButton.setMargin(Palette.NO_INSETS);
        upSnapButton.setBackground(Palette.CREAM);
        upSnapButton.setToolTipText(Toolbox.getString("TTT_NUDGE_UP_SNAP"));
        upSnapButton.addActionListener(new NudgeUpSnapAction(this));

        JButton downSnapButton = new JButton(Toolbox.getIcon("move/downSnap.png"));
        downSnapButton.setBorderPainted(false);
        downSnapButton.setContentAreaFilled(false);
        downSnapButton.setMargin(Palette.NO_INSETS);
        downSnapButton.setBackground(Palette.CREAM);
        downSnapButton.setToolTipText(Toolbox.getString("TTT_NUDGE_DOWN_SNAP"));
        downSnapButton.addActionListener(new NudgeDownSnapAction(this));

        JButton leftSnapButton = new JButton(Toolbox.getIcon("move/leftSnap.png"));
        leftSnapButton.setBorderPainted(false);
        leftSnapButton.setContentAreaFilled(false);
        leftSnapButton.setMargin(Palette.NO_INSETS);
        leftSnapButton.setBackground(Palette.CREAM);
        leftSnapButton.setToolTipText(Toolbox.getString("TTT_NUDGE_LEFT_SNAP"));
        leftSnapButton.addActionListener(new NudgeLeftSnapAction(this));

        JButton rightSnapButton = new JButton(Toolbox.getIcon("move/rightSnap.png"));
        rightSnapButton.setBorderPainted(false);
        rightSnapButton.setContentAreaFilled(false);
        rightSnapButton.setMargin(Palette.NO_INSETS);
        rightSnapButton.setBackground(Palette.CREAM);
        rightSnapButton.setToolTipText(Toolbox.getString("TTT_NUDGE_RIGHT_SNAP"));
        rightSnapButton.addActionListener(new NudgeRightSnapAction(this));

        // Cells form a cross around the empty centre cell (2,2): up at (2,1), down (2,3), left
        // (1,2), right (3,2), and each snap button one cell further out, in row 0 or 4 or column 0
        // or 4.
        JPanel panel = new JPanel(new GridBagLayout());
        // One constraints object is reused for all eight buttons; only gridx and gridy change
        // before each add, which is enough because GridBagLayout keeps its own copy of the
        // constraints passed with each component.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        panel.add(upButton, c);
        c.gridx = 2;
        c.gridy = 3;
        panel.add(downButton, c);
        c.gridx = 1;
        c.gridy = 2;
        panel.add(leftButton, c);
        c.gridx = 3;
        c.gridy = 2;
        panel.add(rightButton, c);

        c.gridx = 2;
        c.gridy = 0;
        panel.add(upSnapButton, c);
        c.gridx = 2;
        c.gridy = 4;
        panel.add(downSnapButton, c);
        c.gridx = 0;
        c.gridy = 2;
        panel.add(leftSnapButton, c);
        c.gridx = 4;
        c.gridy = 2;
        panel.add(rightSnapButton, c);

        this.getContentPane().add(panel);
        // Sizes the frame to its buttons before the location is applied, so the frame already has
        // its real size when it is positioned.
        this.pack();

        // Defaults 20 and 30 apply when no position has been saved; the keys are the ones
        // savePosition writes.
        this.setLocation(Toolbox.prefs.getInt("NudgeSelection-x", 20), Toolbox.prefs.getInt("NudgeSelection-y", 30));

        // make sure the frame is on screen:
        WindowManager.ensureOnScreen(this);
    }

    /**
     * Empty body: calling it only causes the class to be loaded and creates no frame.
     */
    public static void ensureLoaded() {
    }

    public static void showFrame() {
        if (instance == null) instance = new NudgeSelectionFrame();
        instance.setVisible(true);
    }

    /**
     * Stores the frame's top-left corner under the keys the constructor reads; nothing is written
     * if showFrame has never run.
     */
    public static void savePosition() {
        if (instance != null) {
            Toolbox.prefs.putInt("NudgeSelection-x", instance.getX());
            Toolbox.prefs.putInt("NudgeSelection-y", instance.getY());
        }
    }
}
