/*
 * Menu item that puts one parameter on the system clipboard. The parameter acts as both the
 * transferable data and the clipboard owner.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

public class CopyParameterAction extends DMenuItem
{
    private Parameter parm;

    public CopyParameterAction(Parameter p)
    {
        super(Toolbox.getString("MENU_COPY_PARM"));
        parm=p;
    }

    @Override
    void performAction()
    {
        Clipboard c=Toolkit.getDefaultToolkit().getSystemClipboard();
        c.setContents(parm,parm);
    }
}
