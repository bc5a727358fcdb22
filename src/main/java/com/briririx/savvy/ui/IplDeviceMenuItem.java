/*
 * Factory menu item, bound to the shortcut mask plus 2, that starts an IplRunner on a new thread.
 * The IPL work therefore runs off the thread that dispatched the click.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class IplDeviceMenuItem extends DMenuItem {
    
	public IplDeviceMenuItem() {
		super("IPL Device");
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, AbstractFrame.shortcutMask));
        setIcon(Toolbox.getIcon("factory.gif"));
	}

	/** Run the IPL in a background thread.
     */
    @Override
	void performAction() {
        IplRunner runner = new IplRunner(this);
        Thread thread = new Thread(runner);
        thread.setName("IPL runner");
        thread.start();
    }
    
}
