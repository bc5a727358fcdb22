/*
 * Toggle menu item tied to the demo-mode flag in Capabilities. It starts from the current flag,
 * inverts the flag when run, and refresh re-reads the flag so the check mark follows changes made
 * elsewhere.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

public class DemoSfdAction extends ToggleMenuItem
{
    public DemoSfdAction()
    {
        super(Toolbox.getString("MENU_DEMO_SFD"),Capabilities.isDemoMode());
    }
    @Override
    void runAction()
    {
        Capabilities.setDemoMode(!Capabilities.isDemoMode());
    }
    @Override
    public void refresh()
    {
        setState(Capabilities.isDemoMode());
    }
}
