/*
 * Menu item that starts an IPL run. It is bound to the platform shortcut mask plus 2.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class IplDeviceItem extends DMenuItem
{
  public IplDeviceItem()
  {
    super("IPL Device");
    this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, MainWindow.shortcutMask));
    this.setIcon(Toolbox.getIcon("factory.gif"));
  }

  @Override
  void perform()
  {
    // The run goes to a new thread named "IPL runner", so perform returns at once.
    Runnable r = new IplRunner(this);
    Thread t = new Thread(r);
    t.setName("IPL runner");
    t.start();
  }
}
