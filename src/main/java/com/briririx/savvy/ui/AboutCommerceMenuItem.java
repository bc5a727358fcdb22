package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.JOptionPane;

/**
 * Explains how purchases and coupons work.
 */
public class AboutCommerceMenuItem extends DMenuItem {

    public AboutCommerceMenuItem() {
        super(Toolbox.getString("MENU_ABOUT_COMMERCE"));
    }

    @Override
    void performAction() {
        JOptionPane.showMessageDialog(parentComponent, Toolbox.getString("MSG_ABOUT_COMMERCE"),
            Toolbox.getString("MENU_ABOUT_COMMERCE"), JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }
}
