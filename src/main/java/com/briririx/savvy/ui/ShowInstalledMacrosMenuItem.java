package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;

import java.util.Iterator;
import java.util.Map;

/**
 * Lists the installed macros that can be used, by category, in the info window.
 */
public class ShowInstalledMacrosMenuItem extends DMenuItem {

    public ShowInstalledMacrosMenuItem() {
        super(Toolbox.getString("MENU_SHOW_INSTALLED_MACROS"));
    }

    @Override
    void performAction() {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = MacroManager.collectMacros().entrySet().iterator(); i.hasNext();) {
            Map.Entry category = (Map.Entry) i.next();
            sb.append(category.getKey()).append("\n");
            for (Iterator j = ((Map) category.getValue()).keySet().iterator(); j.hasNext();)
                sb.append("    ").append(j.next()).append("\n");
        }
        InfoWindow.show(Toolbox.getString("MENU_SHOW_INSTALLED_MACROS"), sb.toString());
    }
}
