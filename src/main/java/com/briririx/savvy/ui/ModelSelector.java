/*
 * Serves as the abstract base for panels that edit one device model inside a dialog. The
 * constructor sets a GridBagLayout and the shared etched border and keeps the owning dialog for
 * subclasses, which implement getModel and setModel to report and accept the current Device$Model.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device$Model;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** Panel in a dialog for editing the settings of a device model. */
public abstract class ModelSelector extends JPanel {

    /**
     * Each of the four section borders wraps a titled border in an outer empty margin (15 on top
     * and left, 5 on bottom and right) and 5 pixels of inner padding. They are static, so their
     * titles are looked up once when the class loads and every panel shares the same instances.
     */
    public static final Border armatureBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(15, 15, 5, 5),
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                    Toolbox.getString("DIALOG_ARMATURE_VOLTAGE")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    public static final Border inputBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(15, 15, 5, 5),
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                    Toolbox.getString("DIALOG_INPUT")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    public static final Border unitsBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(15, 15, 5, 5),
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                    Toolbox.getString("DIALOG_UNITS")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    public static final Border motorBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(15, 15, 5, 5),
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                    Toolbox.getString("DIALOG_MOTOR")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    /**
     * The owning dialog, kept for subclasses.
     */
    protected JDialog dialog;

    public ModelSelector(JDialog dialog) {
        super(new GridBagLayout());
        this.dialog = dialog;
        this.setBorder(DeviceDialog.etchedPanelBorder);
    }

    /** Returns the current model. */
    public abstract Device$Model getModel();

    /** Sets the current model. */
    public abstract void setModel(Device$Model model);
}
