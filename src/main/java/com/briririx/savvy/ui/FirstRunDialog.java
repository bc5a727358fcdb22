/*
 * Shows a modal, fixed-size setup dialog in which the user sets passwords, and reports through
 * runFirstRun whether setup was accepted. The constructor sizes the window from the screen, adds a
 * logo and a scrolling FirstRunPanel, and blocks in setVisible until the dialog is disposed.
 * FirstRunPanel creates the five password fields and wires its buttons to actionPerformed. On a
 * mismatch actionPerformed keeps the dialog open; otherwise it stores the passwords through
 * Capabilities. The outcome is kept in a static flag that runFirstRun reads after the constructor
 * returns.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * This class runs the "first-run" setup dialog.
 */

public class FirstRunDialog extends JDialog implements ActionListener {

    static final Color headerColor = Color.RED;
    static final Color accentColor = Color.BLUE;
    static final Font headerFont = new Font("sansserif", Font.BOLD, 16);
    static final Font bodyFont = new Font("serif", Font.PLAIN, 14);
    static final Color textColor = Color.black;
    static final Font descriptionFont = bodyFont;

    /**
     * Shared by all instances; actionPerformed writes it and runFirstRun reads it once the modal
     * dialog has closed.
     */
    private static boolean accepted = false;

    /**
     * Assigned by FirstRunPanel while the dialog is being built; null before that.
     */
    JPasswordField adminConfirmField;
    JPasswordField adminField;
    JPasswordField engineerField;
    JPasswordField operateField;
    JPasswordField viewField;

    /**
     * The constructor makes the modal dialog visible, so it does not return until accept or cancel
     * disposes it. If the usable screen is below 600 by 400, the constructor throws instead and
     * runFirstRun never reads the flag.
     */
    public static boolean runFirstRun() {
        Toolbox.warnCapsLock();
        new FirstRunDialog();
        return accepted;
    }

    private FirstRunDialog() {
        super();
        setModal(true);
        setResizable(false);
        // The window's close button is ignored, so only the accept and cancel buttons end the
        // dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Toolbox.getString("FIRST_RUN"));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = ge.getMaximumWindowBounds();
        if (bounds.width < 600 || bounds.height < 400) {
            throw FirstRunDialog.<RuntimeException>sneakyThrow(new Exception(Toolbox.getString("ERROR_SCREEN_TOO_SMALL")));
        } else if (bounds.width > 600) {
            // Example: maximum window bounds of 1280 by 800 at the origin give x = 340 and width
            // 600. The next two adjustments make the dialog 600 by 780 at y = 10.
            bounds.x = (bounds.width - 600) / 2;
            bounds.width = 600;
        }
        bounds.height -= 20;
        bounds.y += 10;
        setBounds(bounds);
        // From here bounds describes the content area in the dialog's own coordinates, shrunk for
        // the frame. On the example above, off Mac, that is 594 by 758, so the scroll pane below
        // is 574 by 598 at (10, 150).
        bounds.x = 0;
        bounds.y = 0;
        bounds.width -= (Platform.isMac() ? 0 : 6);
        bounds.height -= 22;

        JPanel panel = (JPanel) getContentPane();
        panel.setBackground(ViewUtils.WHITE);
        panel.setOpaque(true);
        panel.setLayout(null);
        JLabel logo = new JLabel(Toolbox.getIcon("logotype-savvy.jpg"));
        logo.setBounds(bounds.x + 20, bounds.y + 10, 600, 128);
        panel.add(logo);

        FirstRunPanel scrollPanel = new FirstRunPanel(this);
        JScrollPane scrollPane = new JScrollPane(scrollPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setBounds(
                bounds.x+10, bounds.y+150, bounds.width-20, bounds.height-160);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        panel.add(scrollPane);

        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        // If the two admin entries differ, the dialog stays open for another try. Only matching
        // entries store all four passwords and close it.
        if (action.equals("accept")) {
            String adminPass = new String(adminField.getPassword());
            if (!adminPass.equals(new String(adminConfirmField.getPassword()))) {
                accepted = false;
                Toolbox.showMessage((Object) Toolbox.getString("PASSWORD_MISMATCH"), (Component) this);
            } else {
                String engineerPass = new String(engineerField.getPassword());
                String operatePass = new String(operateField.getPassword());
                String viewPass = new String(viewField.getPassword());
                Capabilities.setPasswords(adminPass, engineerPass, operatePass, viewPass);
                accepted = true;
                FirstRunDialog.this.dispose();
            }
        } else if (action.equals("cancel")) {
            accepted = false;
            FirstRunDialog.this.dispose();
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception leaves the constructor
        // unwrapped even though nothing declares it.
        throw (T) thrown;
    }
}
