/*
 * A check menu item that flips the global demo mode in Capabilities on every click, with any
 * modifiers, and on refresh sets its check mark from that mode.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

public class DemoSfdMenuItem extends AbstractCheckMenuItem {

    public DemoSfdMenuItem() {
        super(Toolbox.getString("MENU_DEMO_SFD"),
              Capabilities.isDemoMode());
    }

    void onPlainClick() {
        Capabilities.setDemoMode(!Capabilities.isDemoMode());
    }

    public void refresh() {
        setState(Capabilities.isDemoMode());
    }

}
