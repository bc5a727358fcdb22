/*
 * Menu item that, when chosen, builds a RescalePanel for its parameter, shows it in an OK/Cancel
 * dialog over the owner component and applies the rescale only when OK is pressed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.RescalePanel;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Controller class for the rescale menu item and dialog.
 */
public class ParameterRescaleMenuItem extends DMenuItem
{
    private Component owner;
    private Parameter parameter;

    public ParameterRescaleMenuItem(Parameter parameter, Component owner, boolean isEnabled)
    {
        super(Toolbox.getString("MENU_PARM_RESCALE"), owner);
        this.parameter = parameter;
        this.owner = owner;
        setEnabled(isEnabled);
    }

    @Override
    void performAction()
    {
        // A fresh panel is built on each use, so nothing entered in an earlier cancelled dialog
        // carries over; closing the dialog counts as not OK.
        RescalePanel panel = new RescalePanel(parameter);
        int ret = JOptionPane.showOptionDialog(owner, panel,Toolbox.getString("TITLE_PARM_RESCALE"),
                                               JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,
                                               Toolbox.getIcon("wrenchQuery.jpg"),null,null);
        if (ret==JOptionPane.OK_OPTION){
            panel.applyRescale();
        }
    }
}
