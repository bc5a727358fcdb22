/*
 * Abstract base for device settings panels: each subclass gets a GridBagLayout, a panel border and
 * the owning dialog, plus a shared set of section borders. Subclasses carry data both ways between
 * their widgets and a Device$Model through the two abstract methods.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class DevicePanelBase extends JPanel
{
    /**
     * Outer 15-pixel gap placed around each titled section border below.
     */
    public static final Border emptyPadding = BorderFactory.createEmptyBorder(15, 15, 15, 15);
    /**
     * Inner 5-pixel gap between a section's titled frame and its contents.
     */
    public static final Border innerPadding = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    /**
     * Each section border nests outer padding, a frame titled with a localized string, and inner
     * padding. All of them are built once when the class loads, so Toolbox.getString must already
     * work at that point, and the same instances are shared by every panel that uses them.
     */
    public static final Border voltageBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_ARMATURE_VOLTAGE")), innerPadding));
    public static final Border inputBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_INPUT")), innerPadding));
    public static final Border unitsBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_UNITS")), innerPadding));
    public static final Border motorBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_MOTOR")), innerPadding));
    public static final Border nameplateBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_MOTOR_NAMEPLATE")), innerPadding));
    public static final Border supplyBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_SUPPLY")), innerPadding));
    public static final Border loadBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_LOAD")), innerPadding));
    public static final Border resultsBorder = BorderFactory.createCompoundBorder(emptyPadding, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DIALOG_RESULTS")), innerPadding));
    /**
     * Owning dialog, kept for subclasses.
     */
    protected JDialog dialog;

    public DevicePanelBase(JDialog dialog)
    {
        super(new GridBagLayout());
        this.dialog = dialog;
        setBorder(EmptyBorders.panel);
    }

    /**
     * Together with setDeviceModel this is the whole contract a subclass adds: one hands a
     * Device$Model out, the other takes one in.
     */
    public abstract Device$Model getDeviceModel();

    public abstract void setDeviceModel(Device$Model model);

}
