/*
 * A single coupon manager window is created once, in a static field, and driven through static
 * methods that load coupons from the preferences, save them back, show the window and rebuild the
 * list. The constructor restores the saved position, places every component at fixed coordinates,
 * and queues the frame's registration as a Directory listener for later on the event thread.
 * Button presses reach actionPerformed and are told apart by their action command. Device events
 * of certain types rebuild the coupon list so it follows changes in the saved coupons.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The coupon manager window, where users enter upgrade coupons
 * and apply them.
 */
public class CouponManagerFrame extends JFrame implements Listener, ActionListener {

    /** Singleton of the frame **/
    private static CouponManagerFrame instance = new CouponManagerFrame();


    /** On-demand loading from the store */
    public static void loadCoupons() {
        // invokeAndWait blocks until LoadCouponsTask has run on the event dispatch thread, so the
        // saved coupons are loaded when this returns; it cannot be called from the event thread
        // itself.
        try {
            javax.swing.SwingUtilities.invokeAndWait(new LoadCouponsTask());
        } catch (Exception x) {
            // Interruption or a failure inside the task is only logged, so startup continues with
            // whatever coupons were loaded.
            Toolbox.logException(x);
        }
    }

    /**
     * Writes the position first, then the serialized coupons under the same key that
     * LoadCouponsTask reads back.
     */
    public static void saveCoupons() {
        instance.saveWindowPosition();
        Toolbox.prefs.putByteArray("CouponManager-contents",
                                   ECommerce.serializeSaved());
    }

    public static void showWindow() {
        instance.setVisible(true);
    }

    public static void refresh() {
        instance.refreshCoupons();
    }


    /** Area in which coupon codes are entered */
    private JTextArea couponInput;
    private JScrollPane couponInputPane;
    /** Button to add the content of couponInput to our list */
    private JButton addButton;
    /** The list of collected coupons */
    private CouponListPanel couponList;
    /** Scroller for the couponList */
    private JScrollPane couponListPane;
    /** Warning text shown next to the apply button */
    private JTextArea warningArea;
    /** Button to apply our upgrade coupons */
    private JButton applyButton;
    /** Button to read info about the feature */
    private JButton infoButton;

    private CouponManagerFrame() {
        super(Toolbox.getString("TITLE_COUPON_MANAGER"));
        // With nothing stored yet, the window opens at 50, 80.
        setLocation(Toolbox.prefs.getInt("CouponManager-x", 50),
                    Toolbox.prefs.getInt("CouponManager-y", 80));
        setSize(720, 380);
        // Runs after the location and size are set, so it works on the final bounds of the frame.
        WindowManager.ensureOnScreen(this);
        setResizable(false);
        setBackground(Palette.WHITE);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        Toolbox.setWindowIcon(this);
        // Registration is queued rather than done here, so Directory receives the frame only after
        // this constructor has finished.
        SwingUtilities.invokeLater(new FrameRegistrationTask(this));

        this.infoButton = new JButton(Toolbox.getIcon("info.png"));
        infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
        infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
        infoButton.setBorderPainted(false);
        infoButton.setContentAreaFilled(false);
        infoButton.setActionCommand("info");
        infoButton.addActionListener(this);

        this.couponInput = new JTextArea();
        couponInput.setLineWrap(true);
        couponInput.setWrapStyleWord(true);
        couponInputPane = new JScrollPane(couponInput);

        this.addButton = new JButton(Toolbox.getString("BUTTON_ADD"));
        addButton.setActionCommand("add");
        addButton.addActionListener(this);

        this.couponList = new CouponListPanel(this);
        couponListPane = new JScrollPane(couponList);

        this.warningArea = new JTextArea(Toolbox.getString("WARNING_COUPON_APPLY"));
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        warningArea.setEditable(false);
        warningArea.setBorder(new RedBorder());

        this.applyButton = new JButton(Toolbox.getString("BUTTON_APPLY"));
        applyButton.setActionCommand("apply");
        applyButton.addActionListener(this);

        JPanel contentPane = (JPanel) getContentPane();
        // With no layout manager, every component below needs explicit bounds; they stack at y 10,
        // 110 and 300 inside the 720 by 380 frame.
        contentPane.setLayout(null);



        infoButton.setBounds(668, 10, 32, 32);
        contentPane.add(infoButton);

        couponInputPane.setBounds(10, 10, 610, 90);
        addButton.setBounds(630, 72, 80, 28);
        contentPane.add(couponInputPane);
        contentPane.add(addButton);

        // 700 by 180 matches the viewport size that CouponListPanel reports as preferred.
        couponListPane.setBounds(10, 110, 700, 180);
        contentPane.add(couponListPane);

        warningArea.setBounds(10, 300, 610, 40);
        contentPane.add(warningArea);

        applyButton.setBounds(630, 312, 80, 28);
        contentPane.add(applyButton);

    }

    /** Rebuilds the displayed coupon list. */
    public void refreshCoupons() {
        // rebuild removes all rows and recreates them; revalidate makes the scroll pane lay out
        // the new rows again.
        couponList.rebuild();
        couponList.revalidate();
    }

   /** Stores the frame position in the preferences. */
    public void saveWindowPosition() {
        // instance is the same object as this, because the constructor is private and only the
        // static field calls it.
        Toolbox.prefs.putInt("CouponManager-x", instance.getX());
        Toolbox.prefs.putInt("CouponManager-y", instance.getY());
    }


    // ********************
    // * Action Listener *
    // ********************

    @Override
    public void actionPerformed(ActionEvent e) {
            // The commands compared here are the ones set on the info, add and apply buttons in
            // the constructor.
            String command = e.getActionCommand();
            if(command.equals("add")) {
                try {
                    ECommerce.addCouponCodes(couponInput.getText());
                    // The input is cleared only if addCouponCodes did not throw, so rejected text
                    // stays in the box for correction.
                    couponInput.setText("");
                } catch (Exception x) {
                    Toolbox.showErrorDialog(x, this);
                }
            } else if(command.equals("apply")) {
                // removeRedeemed runs on the event thread between these two cursor changes, so the
                // wait cursor shows for as long as it takes.
                instance.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ECommerce.removeRedeemed();
                instance.setCursor(Cursor.getDefaultCursor());
            } else if(command.equals("info")) {
                try {
                    ManualGenerator.openPage("start_savvy#upgrades");
                } catch (Exception x) {
                    Toolbox.showErrorDialog(x, this);
                }
            } else {
                throw new RuntimeException("unexpected action command " + command);
            }
    }



    // ***********************
    // * Events from Savvy *
    // ***********************

    /** Listener callback */
    @Override
    public boolean handleEvent(DeviceEvent e) {
        // Only event types 4, 5 and 6 rebuild the list and return true; every other type returns
        // false without touching the window.
        switch(e.getType()) {
        case 4:
        case 5:
        case 6:
            refreshCoupons();
            return true;
        default:
            return false;
        }
    }

    @Override
    public EventType2 getEventType() {
        return DeviceEvent.dispatcher;
    }

}
